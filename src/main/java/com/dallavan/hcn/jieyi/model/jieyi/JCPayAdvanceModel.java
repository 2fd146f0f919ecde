/*
 * Carries a payment-advance reply: an integer code and a nested result with fee, order id, vendor,
 * status and a string value. The accessors copy fields in and out with no checks.
 */
package com.dallavan.hcn.jieyi.model.jieyi;

public class JCPayAdvanceModel {

    public int code;
    /**
     * Defaults to null, so check getResult() before reading the nested fields.
     */
    public ResultDTO result;

    public int getCode() {
        return code;
    }

    public ResultDTO getResult() {
        return result;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setResult(ResultDTO result) {
        this.result = result;
    }

    public static class ResultDTO {

        /**
         * fee and status are primitives, so values that were never set read as 0 rather than null.
         */
        public double fee;
        public String orderID;
        public String payVendor;
        public int status;
        public String value;

        public double getFee() {
            return fee;
        }

        public String getOrderID() {
            return orderID;
        }

        public String getPayVendor() {
            return payVendor;
        }

        public int getStatus() {
            return status;
        }

        public String getValue() {
            return value;
        }

        public void setFee(double fee) {
            this.fee = fee;
        }

        public void setOrderID(String orderID) {
            this.orderID = orderID;
        }

        public void setPayVendor(String payVendor) {
            this.payVendor = payVendor;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }
}
