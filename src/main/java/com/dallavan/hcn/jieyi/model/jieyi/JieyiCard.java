/*
 * Visit card record. Coded values such as identifyType, relationship and status are strings that
 * hold the numeric codes listed beside them.
 */
package com.dallavan.hcn.jieyi.model.jieyi;

import com.dallavan.hcn.jieyi.model.BaseVo;

// 认证就诊卡

public class JieyiCard extends BaseVo {
    public String cardNo;               // 卡号
    public String cardType;             // 卡类型
    public String patientName;          // 患者姓名
    /**
     * Boxed Integer that may be null, so unboxing it without a check throws NullPointerException.
     */
    public Integer gender;              // 性别
    public String identifyType;         // 证件类型.0.身份证,1.户口本号,2.其它,3.港澳通行证,4台胞证,5香港永久身份证,6台湾通行证,7护照
    public String identifyNo;           // 证件号码
    public String birthday;             // 生日
    public String relationship;         // 关系.0.本人,1.丈夫,2.妻子,3.父亲,4.母亲,5.儿子,6.女儿,7.兄弟,8.姐妹,99.其它
    public String address;              // 地址
    public String status;               // 审核状态.1.审核通过,2.审核中,3.待提交,4.审核驳回,5.已失效
    public String issuer;               // 签发单位
    public String initOrg;              // 二代医疗保障凭证机构代码
    public String initOrgName;          // 二代医疗保障凭证机构名称
    public String phone;               // 手机号
    public String isShanghaiCard;
}
