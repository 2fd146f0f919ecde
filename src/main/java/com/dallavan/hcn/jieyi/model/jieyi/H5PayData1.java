/*
 * Same shape as H5PayData minus token, with unPay typed differently, so the two are not
 * interchangeable.
 */
package com.dallavan.hcn.jieyi.model.jieyi;

import com.dallavan.hcn.jieyi.model.BaseVo;

public class H5PayData1 extends BaseVo {

    public String cardNo;
    public String cardType;
    public JieyiPrepare prepare;
    public JieyiUnpay unPay;
    public JieyiScheduleRecord json;
    public String appointmentType;
    public String hospitalCode;

}
