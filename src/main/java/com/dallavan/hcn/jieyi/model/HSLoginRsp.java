/*
 * Login response holder with status code, message, error code and the user record in body; no JSON
 * hooks are overridden.
 */
package com.dallavan.hcn.jieyi.model;

import com.dallavan.hcn.jieyi.model.jieyi.JieyiUser;

public class HSLoginRsp extends BaseVo {

    public Integer code;
    public String message;
    public String errorCode;
    public JieyiUser body;
}
