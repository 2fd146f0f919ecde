/*
 * Minimal card identifier sent when binding: type, number and issuing domain, all strings.
 */
package com.dallavan.hcn.jieyi.model.jieyi;

import com.dallavan.hcn.jieyi.model.BaseVo;

// 绑定就诊卡

public class JieyiCardRequest extends BaseVo {
    public String cardType;     // 卡类型
    public String cardNo;       // 卡号
    public String domain;       // 签发单位
}
