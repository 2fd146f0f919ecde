/*
 * Request that pairs a user account and notification token with a nested device description.
 */
package com.dallavan.hcn.jieyi.model.jieyi;

import com.dallavan.hcn.jieyi.model.BaseVo;

/**
 * 绑定设备
 */
public class JieyiBindDeviceRequest extends BaseVo {
    public String appID;                //appID
    public JieyiDevice device;          //设备信息
    public String username;             //用户账号(wxp_open_id),
    public String codeForNotiyPush;     //通知需要的Token
}
