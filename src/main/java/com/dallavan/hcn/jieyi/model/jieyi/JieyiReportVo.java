/*
 * Report payload with slots for a lis report and a ris report, plus display fields; examName,
 * diagnose, diagnoseOpinion, examView, comment and pacs repeat names in JieyiRisReport, and
 * nothing here copies values between them.
 */
package com.dallavan.hcn.jieyi.model.jieyi;

import com.dallavan.hcn.jieyi.model.BaseVo;

public class JieyiReportVo extends BaseVo {
    public String reportViewType;
    public JieyiLisReport lisReport;
    public JieyiRisReport risReport;
    public String orgName;
    public String rpOrgName;
    public String labName;
    public String examName;
    public String diagnose;
    public String diagnoseOpinion;
    public String[] pacs;
    public String comment;

    public String examView;
    public String reportDt;
    public String createDt;
}
