/*
 * Identifies one card by number and type; JieyiReportPatient keeps a list of these.
 */
package com.dallavan.hcn.jieyi.model.jieyi;

import com.dallavan.hcn.jieyi.model.BaseVo;

public class JieyiReportCard extends BaseVo {
    public String cardNo;
    public String cardType;
}
