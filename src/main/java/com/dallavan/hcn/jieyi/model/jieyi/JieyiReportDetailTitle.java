/*
 * Header for report detail lines, using the same localCode and localText pair as
 * JieyiReportDetail.
 */
package com.dallavan.hcn.jieyi.model.jieyi;

import com.dallavan.hcn.jieyi.model.BaseVo;

public class JieyiReportDetailTitle extends BaseVo {
    public String title;
    public String localCode;
    public String localText;
}
