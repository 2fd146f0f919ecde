/*
 * Bundles card data, a token, hospital code, appointment type and three nested objects into one
 * payload.
 */
package com.dallavan.hcn.jieyi.model.jieyi;

import com.dallavan.hcn.jieyi.model.BaseVo;

public class H5PayData extends BaseVo {

    public String cardNo;
    public String cardType;
    public String token;
    public JieyiPrepare prepare;
    public JieyiUnpayVo unPay;
    public JieyiScheduleRecord json;
    public String appointmentType;
    public String hospitalCode;
}
