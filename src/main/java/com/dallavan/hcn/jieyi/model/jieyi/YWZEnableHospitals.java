/*
 * Request holder that adds only a hospital code to BaseVo's members.
 */
package com.dallavan.hcn.jieyi.model.jieyi;

import com.dallavan.hcn.jieyi.model.BaseVo;

/**
 * 网络请求的入参对象
 */

public class YWZEnableHospitals extends BaseVo {

    public String hospitalCode;
}
