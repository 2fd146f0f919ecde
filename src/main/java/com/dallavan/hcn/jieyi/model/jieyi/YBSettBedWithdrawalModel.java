/*
 * Request holder for a settlement list: a JCH5PayData payload plus appointment, token and card
 * fields, over BaseVo.
 */
package com.dallavan.hcn.jieyi.model.jieyi;

import com.dallavan.hcn.jieyi.model.BaseVo;

/**
 * 医保结算清单接口的 对象用于存放入参数
 */

public class YBSettBedWithdrawalModel extends BaseVo {
    public JCH5PayData json;
    public String appointmentType;
    public String token;
    public String cardNo;
    public String cardType;
}
