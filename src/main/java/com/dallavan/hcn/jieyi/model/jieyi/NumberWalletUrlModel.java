package com.dallavan.hcn.jieyi.model.jieyi;

/**
 * Answer of echina/subWalletAppSignature: with code 0, startAppUrl opens the digital-currency app
 * to sign the wallet contract; otherwise msg says why.
 */
public class NumberWalletUrlModel {

    public int code;
    public String msg;
    public String startAppUrl;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public String getStartAppUrl() {
        return startAppUrl;
    }
}
