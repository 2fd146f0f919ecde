/*
 * Response envelope whose result is a list of plain strings, not department objects.
 */
package com.dallavan.hcn.jieyi.model.jieyi;

import com.dallavan.hcn.jieyi.model.BaseVo;

import java.util.List;

public class CloudDepartmentRsp extends BaseVo {

    public String code;

    public String msg;

    public List<String> result;

}
