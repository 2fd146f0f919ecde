/*
 * Groups access and refresh tokens with partner, user-agent and domain strings; all fields are
 * public and unvalidated.
 */
package com.dallavan.hcn.jieyi.model.jieyi;

import com.dallavan.hcn.jieyi.model.BaseVo;

public class JieyiFamilyDocApplyVo extends BaseVo {
    public String accessToken;  //appToken，签名用到
    public String refreshToken; //refreshToken
    public String partner;      //"healthZJ_android"
    public String userAgent;    //推送名称
    public String domain;       //区域编码
}
