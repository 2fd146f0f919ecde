/*
 * Payment order record with trade number, amount, hospital, items, attached card and status.
 */
package com.dallavan.hcn.jieyi.model.jieyi;

import com.dallavan.hcn.jieyi.model.BaseVo;

public class JieyiPayOrder extends BaseVo {
    public String orderID;                  //订单ID
    public String subject;                  //支付概述
    public String outTradeNo;               //交易流水号
    public String payVendorCode;
    public String partnerCode;
    /**
     * tradeFee is a string while status is a nullable Integer, so parse the one and null-check the
     * other before use.
     */
    public String tradeFee;                 //金额
    public String hospitalCode;             //关联机构
    public String items;                    //收费项目
    public JieyiCard card;
    public Integer status;                  //订单状态
    public String createDate;               //支付时间
}
