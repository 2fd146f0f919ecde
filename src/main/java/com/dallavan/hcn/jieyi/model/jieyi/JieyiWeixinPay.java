package com.dallavan.hcn.jieyi.model.jieyi;

/**
 * WeChat pay order as the server returns it; the fields are copied one to one into the WeChat
 * SDK's PayReq.
 */
public class JieyiWeixinPay {

    public String appId;
    public String partnerId;
    public String prepayId;
    public String packageValue;
    public String nonceStr;
    public String timeStamp;
}
