/*
 * Single-field holder for the ehealth_code string, with no accessors.
 */
package com.dallavan.hcn.jieyi.model.jieyi;

import com.dallavan.hcn.jieyi.model.BaseVo;

// 电子健康码
public class JieyiElectronicCode extends BaseVo {
    public String ehealth_code;
}
