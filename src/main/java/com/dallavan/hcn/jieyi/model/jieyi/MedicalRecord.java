package com.dallavan.hcn.jieyi.model.jieyi;

import com.dallavan.hcn.jieyi.model.BaseVo;

/**
 * Record of one visit. Every field is a string, so dates and codes keep whatever format the sender
 * used, and nothing here checks them.
 */
public class MedicalRecord extends BaseVo {
    public String recordId;//病历Id
    public String hospitalCode;//医院代码
    public String patientName;//患者姓名
    public String patientIdentityNo;//患者证件号
    public String patientBirthday;//患者出生日期
    public String patientGender;//F or M or U
    public String mainComplaint;//主诉
    public String currentHistory;//现病史
    public String physicalExam;//检查结果
    public String deptCode;//就诊科室代码
    public String deptName;//就诊科室名称
    public String clinicStartTime;//就诊时间
    public String clinicEndTime;//就诊结束时间(输入未知)
    public String doctorName;//医生姓名（输入未知）
    public String doctorNo;//医生代码（输入未知）
    public String yibaoDeptCode;//医保部门代码 ****** 必填（输入未知）
    public String cardNo;//就诊卡号
    public String icd10Code;//ICD10诊断编码
}
