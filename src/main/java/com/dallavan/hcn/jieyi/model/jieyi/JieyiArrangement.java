package com.dallavan.hcn.jieyi.model.jieyi;

import com.dallavan.hcn.jieyi.model.BaseVo;

// 预约信息
public class JieyiArrangement extends BaseVo {
    public String arrangementCode;          // 预约编号
    public String departmentCode;           // 科室编号
    public String departmentName;           // 科室名称
    public String hospitalCode;             // 医院编号
    public String doctorNo;                 // 医生编号
    public String doctorName;               // 医生名称
    public String date;                     // 时间（格式yyyy-MM-dd）
    public String timeDesc;                 // 时间描述
    public String startTime;                // 开始时间
    public String endTime;                 // 结束时间
    public String outpatientLocation;       // 就诊位置
    /**
     * price is a String and must be parsed before any arithmetic.
     */
    public String price;                    // 预约价格
    /**
     * total and available are Integer, so either may be null. Unboxing a null, as in available >
     * 0, throws NullPointerException.
     */
    public Integer total;                   // 号源总量
    public Integer available;               // 可预约数量
    public Integer type;                    // 预留字段 1->主任 2->副主任 3->专家 4->普通
    public String catalog;                  // 预约目录
}
