/*
 * Display label paired with a nullable Float amount.
 */
package com.dallavan.hcn.jieyi.model.jieyi;

import com.dallavan.hcn.jieyi.model.BaseVo;

public class JieyiPrepareItem extends BaseVo {
    public String displayName;  //用于前端展示显示
    public Float value;         //合计金额
}
