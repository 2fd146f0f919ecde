/*
 * Flat record combining patient identity and contact, card and hospital data, doctor and
 * diagnosis, care needs, payment amounts, status fields and timestamps. Every field is public and
 * also has a getter and setter that read or assign it directly with no validation, so both access
 * routes are equivalent. Types are mixed: hisId, patientAge, advancePayment and applyStatus are
 * ints, tradeFee and all times are strings, and two fields are plain Object.
 */
package com.dallavan.hcn.jieyi.model.jieyi;

import com.dallavan.hcn.jieyi.model.BaseVo;

public class JCH5RemoveBedPayData extends BaseVo {

    /**
     * Primitive int, so an unset id reads as 0 and cannot be told apart from a real 0.
     */
    public int hisId;
    public String patientName;
    public String identityCard;
    /**
     * No range check; zero or negative ages are stored as given.
     */
    public int patientAge;
    public String mobilePhone;
    public String fwId;
    public String address;
    public String homeBedCode;
    public String startTime;
    public String cardType;
    public String cardNo;
    public String hospitalCode;
    public String hospitalName;
    public String doctorCode;
    public String diagnosis;
    /**
     * Typed as Object, so any value can be stored; readers must check its runtime type before
     * casting or a ClassCastException follows.
     */
    public Object buildBedDiagnosis;
    public String relationship;
    public String relationshipMobilePhone;
    public String selfCareAbility;
    public String demands;
    public String demandSupplement;
    /**
     * An int amount beside the string tradeFee below; combining the two needs tradeFee parsed
     * first, and this int cannot carry fractions.
     */
    public int advancePayment;
    public String updateStatusTime;
    /**
     * Object like buildBedDiagnosis and null until assigned; cast only after an instanceof check.
     */
    public Object refusalRationale;
    /**
     * actionStatus is a string while applyStatus below is an int; nothing here keeps the two
     * consistent.
     */
    public String actionStatus;
    public int applyStatus;
    /**
     * Held as text, so a value like "12.50" keeps its digits but must be parsed before any sum or
     * comparison.
     */
    public String tradeFee;
    /**
     * Like startTime and updateStatusTime, a plain string; sorting by time needs parsing, since
     * string order matches time order only for fixed-width, year-first formats.
     */
    public String createTime;

    public int getHisId() {
        return hisId;
    }

    public String getPatientName() {
        return patientName;
    }

    public String getIdentityCard() {
        return identityCard;
    }

    public int getPatientAge() {
        return patientAge;
    }

    public String getMobilePhone() {
        return mobilePhone;
    }

    public String getFwId() {
        return fwId;
    }

    public String getAddress() {
        return address;
    }

    public String getHomeBedCode() {
        return homeBedCode;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getCardType() {
        return cardType;
    }

    public String getCardNo() {
        return cardNo;
    }

    public String getHospitalCode() {
        return hospitalCode;
    }

    public String getHospitalName() {
        return hospitalName;
    }

    public String getDoctorCode() {
        return doctorCode;
    }

    public String getDiagnosis() {
        return diagnosis;
    }

    /**
     * Returns the stored Object as is; callers cast it to whatever type they expect.
     */
    public Object getBuildBedDiagnosis() {
        return buildBedDiagnosis;
    }

    public String getRelationship() {
        return relationship;
    }

    public String getRelationshipMobilePhone() {
        return relationshipMobilePhone;
    }

    public String getSelfCareAbility() {
        return selfCareAbility;
    }

    public String getDemands() {
        return demands;
    }

    public String getDemandSupplement() {
        return demandSupplement;
    }

    public int getAdvancePayment() {
        return advancePayment;
    }

    public String getUpdateStatusTime() {
        return updateStatusTime;
    }

    public Object getRefusalRationale() {
        return refusalRationale;
    }

    public String getActionStatus() {
        return actionStatus;
    }

    public int getApplyStatus() {
        return applyStatus;
    }

    public String getTradeFee() {
        return tradeFee;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setHisId(int hisId) {
        this.hisId = hisId;
    }

    public void setPatientName(String patientName) {
        this.patientName = patientName;
    }

    public void setIdentityCard(String identityCard) {
        this.identityCard = identityCard;
    }

    public void setPatientAge(int patientAge) {
        this.patientAge = patientAge;
    }

    public void setMobilePhone(String mobilePhone) {
        this.mobilePhone = mobilePhone;
    }

    public void setFwId(String fwId) {
        this.fwId = fwId;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setHomeBedCode(String homeBedCode) {
        this.homeBedCode = homeBedCode;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public void setHospitalCode(String hospitalCode) {
        this.hospitalCode = hospitalCode;
    }

    public void setHospitalName(String hospitalName) {
        this.hospitalName = hospitalName;
    }

    public void setDoctorCode(String doctorCode) {
        this.doctorCode = doctorCode;
    }

    public void setDiagnosis(String diagnosis) {
        this.diagnosis = diagnosis;
    }

    /**
     * Accepts any object, including null, with no type check.
     */
    public void setBuildBedDiagnosis(Object buildBedDiagnosis) {
        this.buildBedDiagnosis = buildBedDiagnosis;
    }

    public void setRelationship(String relationship) {
        this.relationship = relationship;
    }

    public void setRelationshipMobilePhone(String relationshipMobilePhone) {
        this.relationshipMobilePhone = relationshipMobilePhone;
    }

    public void setSelfCareAbility(String selfCareAbility) {
        this.selfCareAbility = selfCareAbility;
    }

    public void setDemands(String demands) {
        this.demands = demands;
    }

    public void setDemandSupplement(String demandSupplement) {
        this.demandSupplement = demandSupplement;
    }

    /**
     * Stores the int as given, negatives included.
     */
    public void setAdvancePayment(int advancePayment) {
        this.advancePayment = advancePayment;
    }

    public void setUpdateStatusTime(String updateStatusTime) {
        this.updateStatusTime = updateStatusTime;
    }

    /**
     * Same as setBuildBedDiagnosis: any object or null is stored unchanged.
     */
    public void setRefusalRationale(Object refusalRationale) {
        this.refusalRationale = refusalRationale;
    }

    public void setActionStatus(String actionStatus) {
        this.actionStatus = actionStatus;
    }

    public void setApplyStatus(int applyStatus) {
        this.applyStatus = applyStatus;
    }

    public void setTradeFee(String tradeFee) {
        this.tradeFee = tradeFee;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }
}
