/*
 * User account fields: login and real name, identity number, contact details, default card, and
 * token and refreashToken strings.
 */
package com.dallavan.hcn.jieyi.model.jieyi;

import com.dallavan.hcn.jieyi.model.BaseVo;

public class JieyiUser extends BaseVo {
    public String loginName;
    public String identifyNo;
    /**
     * Boxed Boolean, so a missing value is null rather than false.
     */
    public Boolean betaAvailable;
    public String realName;
    public String telePhoneNo;
    public String email;
    public String defaultCard;
    public String token;
    public String refreashToken;
    public String address;
}
