package com.dallavan.hcn.jieyi.model.jieyi;

/**
 * Answer of echina/signPay (digital-currency signed payment): code 0 means the payment was started, otherwise msg says why.
 */
public class SignPayModel {

    public int code;
    public String msg;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
