/*
 * Envelope of a string code, a message and a list of Distribution records.
 */
package com.dallavan.hcn.jieyi.model.jieyi;

import com.dallavan.hcn.jieyi.model.BaseVo;

import java.util.List;

public class DistributionRsp extends BaseVo {

    public String code;
    public String msg;
    public List<Distribution> result;

}
