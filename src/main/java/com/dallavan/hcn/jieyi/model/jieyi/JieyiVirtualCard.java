/*
 * Virtual card details: a valid code and issuer with the holder's name, gender, identity number,
 * birthday, phone, address and username.
 */
package com.dallavan.hcn.jieyi.model.jieyi;

import com.dallavan.hcn.jieyi.model.BaseVo;

public class JieyiVirtualCard extends BaseVo {
    public String validCode;
    public String issuer;
    public String patientName;
    public String gender;
    public String identifyNo;
    public String birthday;
    public String phone;
    public String address;
    public String username;
}
