package com.dallavan.hcn.jieyi.model.jieyi;

/**
 * Answer of manageCard/bindCard: code "00000" means the cards were bound, otherwise msg says why.
 */
public class BindCardModel {

    public String code;
    public String msg;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
