package com.dallavan.hcn.jieyi.model.app.report;

import com.dallavan.hcn.jieyi.model.BaseVo;

/**
 * An explanation of a report: its title, text (remark) and the picture's file name on the upload
 * server.
 */
public class ReportExplainVo extends BaseVo {

    public String instructionTitle;
    public String remark;
    public String instructionPicture;
}
