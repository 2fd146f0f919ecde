package com.dallavan.hcn.jieyi.model.jieyi;

/**
 * Answer of manageCard/cms/generateCard: code "00000" means the card was made, otherwise msg says why.
 */
public class NewCardModel {

    public String code;
    public String msg;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
