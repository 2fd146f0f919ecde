/*
 * Holds one ris report: source, exam and crisis fields, a nested JieyiReportPatient, and three
 * separate JieyiReportDoctor slots (doctor, checkDoctor, reportDoctor) that can each name a
 * different person.
 */
package com.dallavan.hcn.jieyi.model.jieyi;

import com.dallavan.hcn.jieyi.model.BaseVo;

public class JieyiRisReport extends BaseVo {
    public String sourceId;
    public String sourceFrom;
    public JieyiReportPatient patient;
    public String clinicNo;
    public String reportSource;
    public String examType;
    public String examName;
    public String rpOrg;
    public String dept;
    public String equipmentName;
    public String equipmentNameNo;
    public JieyiReportDoctor doctor;
    public String examMethod;
    /**
     * createDate, checkDate and reportDate are plain Strings; nothing here parses or orders them,
     * so any format check is up to the caller.
     */
    public String createDate;
    public String examPurpose;
    public String diagnose;
    public String examView;
    public String diagnoseOpinion;
    public String checkDate;
    public String reportDate;
    public JieyiReportDoctor checkDoctor;
    public JieyiReportDoctor reportDoctor;
    public String crisisFlag;
    public String crisisDesc;
    public String crisisContent;
    public String dealFlag;
    public String needDealFlag;
    public String comment;
    /**
     * pacs is an array rather than a List, so it cannot grow in place.
     */
    public String[] pacs;
}
