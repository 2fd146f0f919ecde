/*
 * Card identifier used in paid-record queries: number, type and issuing domain.
 */
package com.dallavan.hcn.jieyi.model.jieyi;

import com.dallavan.hcn.jieyi.model.BaseVo;

public class JieyiPayCard extends BaseVo {
    public String cardNo;   //卡号

    public String cardType; //卡类型

    public String domain;   //签发单位
}
