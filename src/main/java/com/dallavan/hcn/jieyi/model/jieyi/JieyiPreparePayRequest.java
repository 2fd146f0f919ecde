/*
 * Request that submits fee records for one patient, hospital and card; attach carries an earlier
 * response as a string.
 */
package com.dallavan.hcn.jieyi.model.jieyi;

import com.dallavan.hcn.jieyi.model.BaseVo;

import java.util.List;

public class JieyiPreparePayRequest extends BaseVo {
    public String patientId;    //病例号

    public String hospitalCode; //医院编码

    public String cardNo;       //就诊卡号

    public String cardType;     //就诊卡类型

    public List<JieyiFeeRecord> feeRecords; //费用列表

    public String attach;       //预结算或结算的响应
}
