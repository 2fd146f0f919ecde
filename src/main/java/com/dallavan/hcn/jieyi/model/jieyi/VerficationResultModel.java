package com.dallavan.hcn.jieyi.model.jieyi;

/**
 * Answer of person/saveIdentifyNo: code "0" means the identity number was saved, otherwise msg says why.
 */
public class VerficationResultModel {

    public String code;
    public String msg;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
