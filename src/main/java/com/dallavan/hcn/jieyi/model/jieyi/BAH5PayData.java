/*
 * Holds one fee record: an apply number, an amount, its description and type, a hospital code and
 * a source. Each field is public with a plain getter and setter, and nothing checks values or ties
 * fields to one another.
 */
package com.dallavan.hcn.jieyi.model.jieyi;

import com.dallavan.hcn.jieyi.model.BaseVo;

public class BAH5PayData extends BaseVo {

    public String applyNo;
    /**
     * An int, so it cannot hold fractions; its unit is not fixed by this class.
     */
    public int fee;
    public String feeDesc;
    public String feeType;
    public String hospitalCode;
    public String source;

    public String getApplyNo() {
        return applyNo;
    }

    public int getFee() {
        return fee;
    }

    public String getFeeDesc() {
        return feeDesc;
    }

    public String getFeeType() {
        return feeType;
    }

    public String getHospitalCode() {
        return hospitalCode;
    }

    public String getSource() {
        return source;
    }

    public void setApplyNo(String applyNo) {
        this.applyNo = applyNo;
    }

    public void setFee(int fee) {
        this.fee = fee;
    }

    public void setFeeDesc(String feeDesc) {
        this.feeDesc = feeDesc;
    }

    public void setFeeType(String feeType) {
        this.feeType = feeType;
    }

    public void setHospitalCode(String hospitalCode) {
        this.hospitalCode = hospitalCode;
    }

    public void setSource(String source) {
        this.source = source;
    }
}
