/*
 * Holds an order reply: an integer status code plus a nested result object with order, payment and
 * timestamp fields. Both levels expose public fields and also getter/setter pairs, so values can
 * be read or written either way. Each setter only assigns the value and does no checking or
 * conversion.
 */
package com.dallavan.hcn.jieyi.model.jieyi;

public class JCOrderModel {

    public int code;
    /**
     * Null until set, so callers must check getResult() before reading any nested order field.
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

    /**
     * Static nested class, so instances can be built without an outer JCOrderModel. Timestamps
     * stay raw strings and are never parsed here.
     */
    public static class ResultDTO {

        public String applyId;
        public String createTime;
        /**
         * orderId, outTradeNo, payTime and payWay are declared Object, so any value type can be
         * stored in them and callers must check the runtime type before casting.
         */
        public Object orderId;
        public String orderNo;
        public Object outTradeNo;
        public String payStatus;
        public Object payTime;
        public Object payWay;
        public String subject;
        /**
         * Primitive double, so an unset fee reads as 0.0 and cannot be told apart from a real zero
         * amount.
         */
        public double tradeFee;
        public String updateTime;

        public String getApplyId() {
            return applyId;
        }

        public String getCreateTime() {
            return createTime;
        }

        public Object getOrderId() {
            return orderId;
        }

        public String getOrderNo() {
            return orderNo;
        }

        public Object getOutTradeNo() {
            return outTradeNo;
        }

        public String getPayStatus() {
            return payStatus;
        }

        public Object getPayTime() {
            return payTime;
        }

        public Object getPayWay() {
            return payWay;
        }

        public String getSubject() {
            return subject;
        }

        public double getTradeFee() {
            return tradeFee;
        }

        public String getUpdateTime() {
            return updateTime;
        }

        public void setApplyId(String applyId) {
            this.applyId = applyId;
        }

        public void setCreateTime(String createTime) {
            this.createTime = createTime;
        }

        public void setOrderId(Object orderId) {
            this.orderId = orderId;
        }

        public void setOrderNo(String orderNo) {
            this.orderNo = orderNo;
        }

        public void setOutTradeNo(Object outTradeNo) {
            this.outTradeNo = outTradeNo;
        }

        public void setPayStatus(String payStatus) {
            this.payStatus = payStatus;
        }

        public void setPayTime(Object payTime) {
            this.payTime = payTime;
        }

        public void setPayWay(Object payWay) {
            this.payWay = payWay;
        }

        public void setSubject(String subject) {
            this.subject = subject;
        }

        public void setTradeFee(double tradeFee) {
            this.tradeFee = tradeFee;
        }

        public void setUpdateTime(String updateTime) {
            this.updateTime = updateTime;
        }
    }
}
