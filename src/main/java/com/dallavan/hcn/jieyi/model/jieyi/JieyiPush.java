/*
 * Push payload: business id, jump target and extra flag, all strings.
 */
package com.dallavan.hcn.jieyi.model.jieyi;

import com.dallavan.hcn.jieyi.model.BaseVo;

public class JieyiPush extends BaseVo {
    public String id;       //业务id(推送ID)
    public String action;   //action(跳转地址)
    public String extra;    //是否发送通知（void则发送，有则不发送）
}
