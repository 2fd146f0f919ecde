/*
 * Describes one patient record in a code/msg/body envelope: BodyBean holds the name, id, sex,
 * phone and addresses plus two lists, one of cards and one of certificates. The outer class
 * extends BaseVo while BodyBean and its two nested types implement Serializable, so the body part
 * can pass through Java serialization on its own. All fields are public, with getters and setters
 * that read or assign them directly.
 */
package com.dallavan.hcn.jieyi.model.jieyi;

import com.dallavan.hcn.jieyi.model.BaseVo;

import java.io.Serializable;
import java.util.List;

public class CardsModel extends BaseVo {

    /**
     * Null until set; callers reading patient fields must check it first.
     */
    public BodyBean body;
    /**
     * Status code held as a string; nothing here parses it.
     */
    public String code;
    public String msg;

    public BodyBean getBody() {
        return body;
    }

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public void setBody(BodyBean body) {
        this.body = body;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    /**
     * Implements Serializable without a serialVersionUID, so the JVM derives one from the class
     * shape and any field change makes previously serialized bodies fail to read.
     */
    public static class BodyBean implements Serializable {

        /**
         * brithday is a plain string; no format is parsed or checked, and its getter and setter
         * keep the same spelling.
         */
        public String brithday;
        public String patientName;
        public String patientId;
        public String sex;
        public String tel;
        public String currentAddress;
        public String residenceAddress;
        /**
         * A patient may have several cards; the list may be null or empty, and the getter returns
         * the same list, not a copy.
         */
        public List<CardBean> card;
        /**
         * Same rules as card: possibly null or empty, and returned without copying.
         */
        public List<CertificateBean> certificate;

        public String getBrithday() {
            return brithday;
        }

        public List<CardBean> getCard() {
            return card;
        }

        public List<CertificateBean> getCertificate() {
            return certificate;
        }

        public String getCurrentAddress() {
            return currentAddress;
        }

        public String getPatientId() {
            return patientId;
        }

        public String getPatientName() {
            return patientName;
        }

        public String getResidenceAddress() {
            return residenceAddress;
        }

        public String getSex() {
            return sex;
        }

        public String getTel() {
            return tel;
        }

        public void setBrithday(String brithday) {
            this.brithday = brithday;
        }

        public void setCard(List<CardBean> card) {
            this.card = card;
        }

        public void setCertificate(List<CertificateBean> certificate) {
            this.certificate = certificate;
        }

        public void setCurrentAddress(String currentAddress) {
            this.currentAddress = currentAddress;
        }

        public void setPatientId(String patientId) {
            this.patientId = patientId;
        }

        public void setPatientName(String patientName) {
            this.patientName = patientName;
        }

        public void setResidenceAddress(String residenceAddress) {
            this.residenceAddress = residenceAddress;
        }

        public void setSex(String sex) {
            this.sex = sex;
        }

        public void setTel(String tel) {
            this.tel = tel;
        }

        /**
         * Static nested and Serializable, so each card element is serialized along with the body.
         */
        public static class CardBean implements Serializable {

            public String cardNo;
            public String orgName;
            public String state;
            public String cardType;
            public String createOrg;
            /**
             * Typed as Object, so any value can be stored; Java serialization of the body fails if
             * that value is not itself serializable.
             */
            public Object createDate;

            public String getCardNo() {
                return cardNo;
            }

            public String getCardType() {
                return cardType;
            }

            public Object getCreateDate() {
                return createDate;
            }

            public String getCreateOrg() {
                return createOrg;
            }

            public String getOrgName() {
                return orgName;
            }

            public String getState() {
                return state;
            }

            public void setCardNo(String cardNo) {
                this.cardNo = cardNo;
            }

            public void setCardType(String cardType) {
                this.cardType = cardType;
            }

            public void setCreateDate(Object createDate) {
                this.createDate = createDate;
            }

            public void setCreateOrg(String createOrg) {
                this.createOrg = createOrg;
            }

            public void setOrgName(String orgName) {
                this.orgName = orgName;
            }

            public void setState(String state) {
                this.state = state;
            }
        }

        /**
         * Holds one certificate as a type and a number, both strings with no validation.
         */
        public static class CertificateBean implements Serializable {

            public String certificateNo;
            public String certificateType;

            public String getCertificateNo() {
                return certificateNo;
            }

            public String getCertificateType() {
                return certificateType;
            }

            public void setCertificateNo(String certificateNo) {
                this.certificateNo = certificateNo;
            }

            public void setCertificateType(String certificateType) {
                this.certificateType = certificateType;
            }
        }
    }
}
