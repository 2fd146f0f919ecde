/*
 * Holds one result line of a lab report, tied to a JieyiReportDetailTitle, with reference bounds
 * and flags kept as strings.
 */
package com.dallavan.hcn.jieyi.model.jieyi;

import com.dallavan.hcn.jieyi.model.BaseVo;

public class JieyiReportDetail extends BaseVo {
    public JieyiReportDetailTitle _title;
    public String localCode;
    public String localText;
    /**
     * result, referLower and referUpper are all Strings, so any range check must parse them first.
     */
    public String result;
    public String resultUnit;
    public String resultClear;
    public String resultPrompt;
    public String referLower;
    public String referUpper;
    public String unusualFlag;
    public String crisisFlag;
    public String crisisDesc;
    public String dealFlag;
    public String needDealFlag;
    public String labDevice;
}
