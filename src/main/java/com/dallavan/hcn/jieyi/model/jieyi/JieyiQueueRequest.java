/*
 * Queue lookup by hospital, identifying the patient by a card list or an identity number.
 */
package com.dallavan.hcn.jieyi.model.jieyi;

import com.dallavan.hcn.jieyi.model.BaseVo;

import java.util.List;

public class JieyiQueueRequest extends BaseVo {
    public List<JieyiCardRequest> cards;    //就诊卡
    public String identityNo;               //身份证号，就诊卡传一个即可
    public String hospitalCode;             //机构编码
}
