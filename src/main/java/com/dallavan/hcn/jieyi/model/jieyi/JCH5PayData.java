/*
 * Minimal payload of a fee, held as a string, and an apply id.
 */
package com.dallavan.hcn.jieyi.model.jieyi;

import com.dallavan.hcn.jieyi.model.BaseVo;

public class JCH5PayData extends BaseVo{

    public String tradeFee;
    public String applyId;

}
