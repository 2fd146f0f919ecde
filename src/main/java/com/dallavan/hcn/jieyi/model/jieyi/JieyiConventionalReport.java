/*
 * Wraps the detail rows of a regular report; the list stays null until assigned.
 */
package com.dallavan.hcn.jieyi.model.jieyi;

import com.dallavan.hcn.jieyi.model.BaseVo;

import java.util.List;

// CV =conventional 普通版

public class JieyiConventionalReport extends BaseVo {
    public List<JieyiReportDetail> details; // 报告细节
}
