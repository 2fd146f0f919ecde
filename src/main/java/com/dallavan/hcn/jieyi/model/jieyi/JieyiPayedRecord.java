/*
 * Paid bill record with patient, invoice, barcode, collector and execution details, plus fee-type
 * subtotals and guidance entries.
 */
package com.dallavan.hcn.jieyi.model.jieyi;

import com.dallavan.hcn.jieyi.model.BaseVo;

import java.util.List;

//已缴费账单记录

public class JieyiPayedRecord extends BaseVo {

    public String age;

    public String hospitalCode;

    public String executeDesc;

    public String executeFlag;

    public String feeDesc;

    public String sex;

    public String patientName;

    public JieyiCard jieyiCard;

    public String feeTypeCode;

    public String patientId;

    public String payedDate;

    public String invoiceNo;

    public String feeNo;

    public String barCode;

    /**
     * The types and guides lists both stay null until assigned, so check them before iterating.
     */
    public List<JieyiPayRecordType> types;
    public String totalFee;
    public String tollCollector;
    public String tollCollectorName;
    public String feeDate;
    public List<JieyiPayRecordGuide> guides;
    public String feeType;
    public String diagnosisRecordId;
}
