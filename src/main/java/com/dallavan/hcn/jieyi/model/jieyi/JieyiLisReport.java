/*
 * Lab report record combining source metadata, ordering, reporting and checking doctors, patient
 * info, the detail report, and crisis and abnormal flags. The nested objects doctor, patient,
 * reportDoctor, checkDoctor and conventionalReport may each be null, so check them before
 * dereferencing.
 */
package com.dallavan.hcn.jieyi.model.jieyi;

import com.dallavan.hcn.jieyi.model.BaseVo;

public class JieyiLisReport extends BaseVo {
    public String createDate;                           // 创建时间
    public String sourceId;                            // 来源ID
    public String sourceFrom;                           // 来源
    public String labType;                              // 检查类型

    public String labName;                              // 报告名称
    public String dealFlag;                             // 处理标志
    /**
     * doctor, reportDoctor and checkDoctor share one type, so the same fields describe three
     * roles: ordering, analysis and execution.
     */
    public JieyiReportDoctor doctor;                        // 开单医生信息
    public String dept;                                 // 开单科室
    public String clinicNo;                             // 就诊号
    public JieyiReportPatient patient;                // 患者信息

    public JieyiReportDoctor reportDoctor;              // 报告分析医生信息
    public JieyiReportDoctor checkDoctor;               // 执行科室与检查医生信息
    public String checkDate;                            // 执行科室与检查生信息

    public String diagnoseDesc;                        // 临床诊断信息
    public String reportViewType;                     // 报告类型
    /**
     * The report's rows sit in this object's details list, one level deeper than the report
     * itself.
     */
    public JieyiConventionalReport conventionalReport;  // 常规单子报告
    public String labSampleName;                     // 报告简称
    public String reportDate;                       // 报告时间

    /**
     * crisisFlag is a string, so compare it against the codes 1 and 2 as text, not as integers.
     */
    public String crisisFlag;                       // 危急值标志 2 紧急 1 危急
    public String crisisDesc;                       // 危急值标志 就诊资源提示=“危急值”≥临床诊断信息 的数据
    public String crisisContent;                    // 危急值标志 就诊资源提示=“危急值” 的数据

    public String unusualFlag;                          // 异常标记
    public String needDealFlag;                         // 是否待处理
    public String reportSource;                         // 报送来源，暂时定为LIS
    public String rpOrg;
    public String comment;                              // 备注
}
