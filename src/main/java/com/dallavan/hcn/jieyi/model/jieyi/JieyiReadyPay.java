/*
 * Holds a visit awaiting payment: department, doctor, diagnosis and patient identifiers, with its
 * charges as a list of JieyiFeeRecord entries.
 */
package com.dallavan.hcn.jieyi.model.jieyi;

import com.dallavan.hcn.jieyi.model.BaseVo;

import java.util.List;

public class JieyiReadyPay extends BaseVo {
    public String deptId;
    public String deptName;
    public String doctorId;
    public String doctorName;
    public String diagnosisRecordId;
    public String diagnosisDate;
    public String patientId;
    public List<JieyiFeeRecord> feeRecords;
}
