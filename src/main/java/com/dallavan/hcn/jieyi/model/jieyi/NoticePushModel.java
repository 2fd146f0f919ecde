/*
 * Models a push notice: an appId, a DataDTO with appointment details, and a sign, signType and
 * timestamp carried beside it. No method here computes or verifies sign, and all fields are
 * public, so the getters and setters only mirror direct field access.
 */
package com.dallavan.hcn.jieyi.model.jieyi;

public class NoticePushModel  {


    /**
     * appId : 无实际意义
     * data : {"appointmentDate":"2023-08-29 8:00:00","appointmentDept":"泌尿外科门诊","doctorNo":"","orgCode":"9","patientName":"..."}
     * sign : f6c3806e70982fc71b9f03dfc0142a8dbd40f9a5e2ce8bacaa8990370af960a3
     * signType : SM3
     * timestamp : 1692840016629
     */

    public String appId;
    /**
     * data is held as a parsed DataDTO, not as raw text.
     */
    public DataDTO data;
    public String sign;
    public String signType;
    /**
     * timestamp is a String, so numeric comparison needs parsing first.
     */
    public String timestamp;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public DataDTO getData() {
        return data;
    }

    public void setData(DataDTO data) {
        this.data = data;
    }

    public String getSign() {
        return sign;
    }

    /**
     * Setting sign leaves signType and timestamp untouched; the three are independent fields.
     */
    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getSignType() {
        return signType;
    }

    public void setSignType(String signType) {
        this.signType = signType;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }


    /**
     * Static nested class, so it needs no enclosing NoticePushModel; all its fields are Strings,
     * including the appointment date, which nothing here parses.
     */
    public static class DataDTO{
        /**
         * appointmentDate : 预约日期（人性化风格）2023-08-29 8:00:00
         * appointmentDept : 预约科室名称泌尿外科门诊
         * doctorNo : 预约医生id 可为空
         * orgCode : HIS机构编码9
         * patientName : 预约患者姓名
         */

        public String appointmentDate;
        public String appointmentDept;
        public String doctorNo;
        public String orgCode;
        public String patientName;

        public String getAppointmentDate() {
            return appointmentDate;
        }

        public void setAppointmentDate(String appointmentDate) {
            this.appointmentDate = appointmentDate;
        }

        public String getAppointmentDept() {
            return appointmentDept;
        }

        public void setAppointmentDept(String appointmentDept) {
            this.appointmentDept = appointmentDept;
        }

        public String getDoctorNo() {
            return doctorNo;
        }

        public void setDoctorNo(String doctorNo) {
            this.doctorNo = doctorNo;
        }

        public String getOrgCode() {
            return orgCode;
        }

        public void setOrgCode(String orgCode) {
            this.orgCode = orgCode;
        }

        public String getPatientName() {
            return patientName;
        }

        public void setPatientName(String patientName) {
            this.patientName = patientName;
        }
    }
}
