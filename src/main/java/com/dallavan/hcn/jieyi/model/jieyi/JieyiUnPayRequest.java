/*
 * Request body carrying a begin and end date, a hospital code, and lists of JieyiPayCard and
 * JieyiPayCertificate entries.
 */
package com.dallavan.hcn.jieyi.model.jieyi;

import com.dallavan.hcn.jieyi.model.BaseVo;

import java.util.List;

public class JieyiUnPayRequest extends BaseVo {
    public String beginDate;
    public String endDate;
    public String hospitalCode;
    public List<JieyiPayCard> cards;
    public List<JieyiPayCertificate> certificates;
}
