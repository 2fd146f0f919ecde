/*
 * Request for registration: top-level appointment type, card and token fields, plus a nested
 * JsonBean with arrangement, patient, card and hospital details. All fields are public with plain
 * getters and setters, and the class extends BaseVo, so it also carries that base's members.
 */
package com.dallavan.hcn.jieyi.model.jieyi;

import com.dallavan.hcn.jieyi.model.BaseVo;

/**
 * 医保挂号接口的请求对象
 */

public class YBRegisteredModel extends BaseVo {

    public String appointmentType;
    public String cardNo;
    public String cardType;
    /**
     * Null until set; callers fill a JsonBean and attach it here, and since only the reference is
     * kept, later changes to that bean show through this request.
     */
    public JsonBean json;
    public String token;

    public String getAppointmentType() {
        return appointmentType;
    }

    public String getCardNo() {
        return cardNo;
    }

    public String getCardType() {
        return cardType;
    }

    public JsonBean getJson() {
        return json;
    }

    public String getToken() {
        return token;
    }

    public void setAppointmentType(String appointmentType) {
        this.appointmentType = appointmentType;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public void setJson(JsonBean json) {
        this.json = json;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * Static nested, so it is built on its own with new YBRegisteredModel.JsonBean() and then
     * passed to setJson.
     */
    public static class JsonBean {

        public String arrangementCode;
        /**
         * Separate from the outer cardNo and cardType: setting either pair leaves the other
         * untouched, so a caller wanting both filled must set both.
         */
        public String cardNo;
        public String cardType;
        public String hospitalCode;
        public String identifyNo;
        public String patientName;
        public String phone;

        public String getArrangementCode() {
            return arrangementCode;
        }

        public String getCardNo() {
            return cardNo;
        }

        public String getCardType() {
            return cardType;
        }

        public String getHospitalCode() {
            return hospitalCode;
        }

        public String getIdentifyNo() {
            return identifyNo;
        }

        public String getPatientName() {
            return patientName;
        }

        public String getPhone() {
            return phone;
        }

        public void setArrangementCode(String arrangementCode) {
            this.arrangementCode = arrangementCode;
        }

        public void setCardNo(String cardNo) {
            this.cardNo = cardNo;
        }

        public void setCardType(String cardType) {
            this.cardType = cardType;
        }

        public void setHospitalCode(String hospitalCode) {
            this.hospitalCode = hospitalCode;
        }

        public void setIdentifyNo(String identifyNo) {
            this.identifyNo = identifyNo;
        }

        public void setPatientName(String patientName) {
            this.patientName = patientName;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }
    }
}
