package com.dallavan.hcn.jieyi.model.jieyi;

import com.dallavan.hcn.jieyi.model.BaseVo;

public class JieyiDoctor extends BaseVo {
    public String doctorNo;             // 医生编号
    public String hospitalCode;         // 医院编号
    public String departmentCode;       // 科室编号
    public String doctorName;           // 医生名称
    public String doctorGender;         // 医生性别 A -> 男 B -> 女
    public String telephoneNo;          // 电话号码
    public String information;          // 简介
    public String pictureURL;           // 头像地址
    public String keyWord;              //  关键字,
    /**
     * doctorRank is a String code, so compare it with equals, not ==.
     */
    public String doctorRank;           // 医生排名 0 -- 普通； 1 -> 主任；2->副主任; 3->专家
    public String departmentName;       // 科室名称
    public FamilyDoctor patient;
    /**
     * available is a Boolean and may be null. Use Boolean.TRUE.equals(available) rather than
     * unboxing.
     */
    public Boolean available;          // 是否可取号
}
