/*
 * Patient section of a report, with identity fields and the patient's cards as JieyiReportCard
 * entries.
 */
package com.dallavan.hcn.jieyi.model.jieyi;

import com.dallavan.hcn.jieyi.model.BaseVo;

import java.util.List;

public class JieyiReportPatient extends BaseVo {
    public String name;
    public String gender;
    public String birthday;
    public String certificateType;
    public String certificateNo;
    public List<JieyiReportCard> cards;
}
