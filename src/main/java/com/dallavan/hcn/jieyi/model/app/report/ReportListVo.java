package com.dallavan.hcn.jieyi.model.app.report;

import com.dallavan.hcn.jieyi.model.BaseVo;

/**
 * A row of the report list: the report's id (odsId) and whether it has been read.
 */
public class ReportListVo extends BaseVo {

    public String odsId;
    public String readFlag;
}
