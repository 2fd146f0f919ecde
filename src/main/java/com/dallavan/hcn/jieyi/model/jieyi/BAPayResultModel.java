package com.dallavan.hcn.jieyi.model.jieyi;

/**
 * Answer of medical-record/order/query: code 200 means the medical-record copy order is paid.
 */
public class BAPayResultModel {

    public int code;

    public int getCode() {
        return code;
    }
}
