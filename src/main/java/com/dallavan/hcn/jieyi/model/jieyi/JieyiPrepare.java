/*
 * Prepared payment summary: nullable Float totals, itemised values, the payment order id and the
 * precalculation id.
 */
package com.dallavan.hcn.jieyi.model.jieyi;

import com.dallavan.hcn.jieyi.model.BaseVo;

import java.util.List;

public class JieyiPrepare extends BaseVo {
    public Float totalFee;              //合计金额
    public Float selfPay;               //个人自费
    public List<JieyiPrepareItem> result;    //费用列表 （收费查询查看详情）
    public String payOrderID;           //支付订单ID
    public String precalId;             //预结算ID（社保返回）
}
