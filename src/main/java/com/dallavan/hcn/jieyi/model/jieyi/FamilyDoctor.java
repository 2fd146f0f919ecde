/*
 * Flat record of one family doctor entry: doctor name and numbers, identity and card numbers,
 * phones, address, status and dates, plus three level code and name pairs. Every field, dates
 * included, is a public string with no parsing.
 */
package com.dallavan.hcn.jieyi.model.jieyi;

import com.dallavan.hcn.jieyi.model.BaseVo;

public class FamilyDoctor extends BaseVo {

    public String doctorNo;
    public String identityNo;
    public String mobilePhone;
    public String cardNo;
    public String doctorName;
    public String statues;
    public String level1Nme;
    public String createDate;
    public String applyDate;
    public String level2Nme;
    public String doctorMobilePhone;
    public String address;
    public String telephone;
    public String level1Code;
    public String level2Code;
    public String level3Code;
    public String level3Nme;
}
