/*
 * Query for paid records by hospital, date range and execution state, identifying the patient
 * through cards and certificates.
 */
package com.dallavan.hcn.jieyi.model.jieyi;

import com.dallavan.hcn.jieyi.model.BaseVo;

import java.util.List;

public class JieyiPayedRequest extends BaseVo {
    public String hospitalCode;                 //机构编码

    /**
     * Dates are plain strings, and their format is not checked here.
     */
    public String beginDate;                    //开始日期

    public String endDate;                      //结束日期

    public String executeFlag;                   //1=未执行，2=已执行

    public List<JieyiPayCard> cards;                //就诊卡
    public List<JieyiPayCertificate> certificates;  //护照、港澳通行证
}
