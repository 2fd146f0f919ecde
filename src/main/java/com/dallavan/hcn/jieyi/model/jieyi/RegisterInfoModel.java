/*
 * Registration response: a code string and a single BodyBean with register date and number,
 * department codes and a health org code. Unlike RegisteredRecordModel, body here is one object
 * rather than a list, and neither class extends BaseVo.
 */
package com.dallavan.hcn.jieyi.model.jieyi;

public class RegisterInfoModel {
    public String code;
    public BodyBean body;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public BodyBean getBody() {
        return body;
    }

    public void setBody(BodyBean body) {
        this.body = body;
    }


    /**
     * Static nested class, so it needs no enclosing RegisterInfoModel; its getters and setters
     * read and write the public fields with no checks.
     */
    public static class BodyBean {

        /**
         * registerDate is a String; nothing here parses its format.
         */
        public String registerDate;
        public String registerNo;
        public String registerDeptCode;
        public String cityDeptCode;

        public String healthOrgCode;


        public String getRegisterDate() {
            return registerDate;
        }

        public void setRegisterDate(String registerDate) {
            this.registerDate = registerDate;
        }

        public String getRegisterNo() {
            return registerNo;
        }

        public void setRegisterNo(String registerNo) {
            this.registerNo = registerNo;
        }

        public String getRegisterDeptCode() {
            return registerDeptCode;
        }

        public void setRegisterDeptCode(String registerDeptCode) {
            this.registerDeptCode = registerDeptCode;
        }

        public String getCityDeptCode() {
            return cityDeptCode;
        }

        public void setCityDeptCode(String cityDeptCode) {
            this.cityDeptCode = cityDeptCode;
        }

        public String getHealthOrgCode() {
            return healthOrgCode;
        }

        public void setHealthOrgCode(String healthOrgCode) {
            this.healthOrgCode = healthOrgCode;
        }
    }
}
