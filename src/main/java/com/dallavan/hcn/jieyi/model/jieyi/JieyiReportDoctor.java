/*
 * Doctor reference in a report: a localCode and localText pair plus a display name.
 */
package com.dallavan.hcn.jieyi.model.jieyi;

import com.dallavan.hcn.jieyi.model.BaseVo;

public class JieyiReportDoctor extends BaseVo {
    public String localCode;
    public String localText;
    public String doctorName;
}
