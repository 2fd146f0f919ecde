/*
 * Records one payment order with a nested card, trade identifiers, vendor fields, status and fees;
 * amounts and dates are strings, so any arithmetic or comparison needs parsing first.
 */
package com.dallavan.hcn.jieyi.model.jieyi;

import com.dallavan.hcn.jieyi.model.BaseVo;

public class H5VaccinumPayData extends BaseVo {

    public JieyiCard card;
    public String createDate;
    public String hospitalCode;
    public String items;
    public String lastModify;
    public String orderID;
    public String outTradeNo;
    public String partnerCode;
    public String payVendorCode;
    public String payVendorExt6;
    public String status;
    public String subject;
    public String totalFee;
    public String tradeFee;

}
