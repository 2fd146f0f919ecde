/*
 * Request for a clinic payment: a JieyiUnpay holder plus appointment, token, card, name and
 * hospital fields, on top of BaseVo's members.
 */
package com.dallavan.hcn.jieyi.model.jieyi;

import com.dallavan.hcn.jieyi.model.BaseVo;

/**
 * 医保门诊支付接口 用于医保支付的 对象
 */

public class YBClinicPayModel extends BaseVo {

    public JieyiUnpay unPay;
    public String appointmentType;
    public String token;
    public String cardNo;
    public String cardType;
    public String name;
    public String hospitalCode;
}
