/*
 * Pairs a JieyiCard and a hospitalCode with one JieyiUnpay entry.
 */
package com.dallavan.hcn.jieyi.model.jieyi;

import com.dallavan.hcn.jieyi.model.BaseVo;

public class JieyiUnpayVo extends BaseVo {
    public JieyiCard card;
    public String hospitalCode;
    public JieyiUnpay unpay;
}
