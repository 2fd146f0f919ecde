/*
 * Carries the same visit fields and JieyiFeeRecord list as JieyiReadyPay, plus appointId,
 * transportType and attach.
 */
package com.dallavan.hcn.jieyi.model.jieyi;

import com.dallavan.hcn.jieyi.model.BaseVo;

import java.util.List;

public class JieyiUnpay extends BaseVo {
    public String appointId;
    public String deptId;
    public String deptName;
    public String doctorId;
    public String doctorName;
    public String diagnosisRecordId;
    public String diagnosisDate;
    public String patientId;
    public String transportType;
    public String attach;
    public List<JieyiFeeRecord> feeRecords;
}
