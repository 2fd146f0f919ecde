package com.dallavan.hcn.jieyi.model.jieyi;

/**
 * Answer of medical-record/order/pay: with code 200, data is the order text handed to the chosen
 * payment SDK (Alipay order string or WeChat pay JSON).
 */
public class MedicalPayModel {

    public int code;
    public String data;

    public int getCode() {
        return code;
    }

    public String getData() {
        return data;
    }
}
