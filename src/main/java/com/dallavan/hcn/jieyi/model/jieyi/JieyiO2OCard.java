package com.dallavan.hcn.jieyi.model.jieyi;

import com.dallavan.hcn.jieyi.model.BaseVo;

// 线上线下绑卡

public class JieyiO2OCard extends BaseVo {
    public String cardNo;       // 卡号
    public String cardType;     // 卡类型
    public String issuer;       // 签发单位
    public String patientName;  // 患者姓名
    public String identifyNo;   // 证件号码
    public String address;      // 地址
    public String phone;        // 手机号码
    /**
     * gender is a String here, while JieyiCard holds gender as an Integer.
     */
    public String gender;       // 性别
}
