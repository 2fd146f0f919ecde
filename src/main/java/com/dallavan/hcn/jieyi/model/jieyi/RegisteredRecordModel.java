/*
 * Record list response: a code string and a list of BodyBean rows, each holding a registration's
 * number, dates, department, card, doctor and patient fields. Field names are upper case, so the
 * accessors are too (getREGISTERNO and so on), and renaming a field changes the name any
 * name-based mapping expects.
 */
package com.dallavan.hcn.jieyi.model.jieyi;

import java.util.List;

public class RegisteredRecordModel {
    public String code;
    /**
     * body has no default, so it is null until assigned and must be checked before iterating.
     */
    public List<BodyBean> body;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public List<BodyBean> getBody() {
        return body;
    }

    public void setBody(List<BodyBean> body) {
        this.body = body;
    }


    /**
     * Static nested row type that needs no enclosing RegisteredRecordModel; its getters and
     * setters only read and write the public fields.
     */
    public static class BodyBean {

        public String REGISTERNO;
        /**
         * CLINICDATE and REGISTERDATE are Strings; nothing here parses or compares them.
         */
        public String CLINICDATE;
        public String REGISTERDEPTCODE;
        /**
         * CARDNO and CARDTYPE come as a pair, unlike RegisterInfoModel.BodyBean, which has
         * neither.
         */
        public String CARDNO;
        public String DOCTORNAME;
        public String CARDTYPE;
        /**
         * DOCTORID sits beside DOCTORNAME; no code here keeps the two in step.
         */
        public String DOCTORID;
        public String REGISTERDATE;
        public String DEPTNAME;
        public String PATIENTNAME;

        public String getREGISTERNO() {
            return REGISTERNO;
        }

        public void setREGISTERNO(String REGISTERNO) {
            this.REGISTERNO = REGISTERNO;
        }

        public String getCLINICDATE() {
            return CLINICDATE;
        }

        public void setCLINICDATE(String CLINICDATE) {
            this.CLINICDATE = CLINICDATE;
        }

        public String getREGISTERDEPTCODE() {
            return REGISTERDEPTCODE;
        }

        public void setREGISTERDEPTCODE(String REGISTERDEPTCODE) {
            this.REGISTERDEPTCODE = REGISTERDEPTCODE;
        }

        public String getCARDNO() {
            return CARDNO;
        }

        public void setCARDNO(String CARDNO) {
            this.CARDNO = CARDNO;
        }

        public String getDOCTORNAME() {
            return DOCTORNAME;
        }

        public void setDOCTORNAME(String DOCTORNAME) {
            this.DOCTORNAME = DOCTORNAME;
        }

        public String getCARDTYPE() {
            return CARDTYPE;
        }

        public void setCARDTYPE(String CARDTYPE) {
            this.CARDTYPE = CARDTYPE;
        }

        public String getDOCTORID() {
            return DOCTORID;
        }

        public void setDOCTORID(String DOCTORID) {
            this.DOCTORID = DOCTORID;
        }

        public String getREGISTERDATE() {
            return REGISTERDATE;
        }

        public void setREGISTERDATE(String REGISTERDATE) {
            this.REGISTERDATE = REGISTERDATE;
        }

        public String getDEPTNAME() {
            return DEPTNAME;
        }

        public void setDEPTNAME(String DEPTNAME) {
            this.DEPTNAME = DEPTNAME;
        }

        public String getPATIENTNAME() {
            return PATIENTNAME;
        }

        public void setPATIENTNAME(String PATIENTNAME) {
            this.PATIENTNAME = PATIENTNAME;
        }
    }
}
