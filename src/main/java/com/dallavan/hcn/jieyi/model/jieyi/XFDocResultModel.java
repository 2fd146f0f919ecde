/*
 * Holds one entry of a doctor list: doctor details, the department and hospital the doctor belongs
 * to, and registration state. Every field is public with a plain getter and setter over it, so
 * both paths reach the same value without validation. Compared with XFDeptResultModel, the
 * hospital coordinates here are doubles, pkId is a long and registerUrls is an untyped Object, so
 * values cannot be copied between the two records field for field without casts or conversion.
 * Primitive fields read as zero or false when never set, while reference fields read as null.
 */
package com.dallavan.hcn.jieyi.model.jieyi;

/**
 * 医生列表界面——讯飞
 */
public class XFDocResultModel {

    public String channel;
    public String deptCoreId;
    public String deptId;
    public String deptName;
    /**
     * Left as Object, as are docChannel, docDisease, docGenera, docSymptom and the other untyped
     * fields, so the holder accepts whatever value is assigned and readers must check its type.
     */
    public Object distance;
    public Object docChannel;
    public String docDesc;
    public Object docDisease;
    public Object docGenera;
    public String docId;
    /**
     * An int, paired with the String docLevelName; the code does not tie the two together, so
     * setting one leaves the other unchanged.
     */
    public int docLevel;
    public String docLevelName;
    public String docName;
    public String docPhoto;
    public String docRegDeptId;
    /**
     * Primitive int, so it reads 0 until set.
     */
    public int docReges;
    public String docSpecial;
    public Object docSymptom;
    public String doctorTypeName;
    /**
     * A String here, while XFDeptResultModel keeps hosAddr as Object.
     */
    public String hosAddr;
    public String hosGrade;
    public String hosGradeDesc;
    public String hosId;
    /**
     * Primitive double, so an unset latitude or longitude reads as 0.0, which is a valid
     * coordinate rather than a missing one.
     */
    public double hosLatitude;
    public double hosLongitude;
    public String hosName;
    public String isToday;
    /**
     * A long, wider than the int pkId of XFDeptResultModel.
     */
    public long pkId;
    /**
     * Primitive boolean that defaults to false; its getter uses the isX form rather than getX.
     */
    public boolean regExist;
    public Object regFree;
    public Object regLeaveCount;
    public String registerType;
    /**
     * Untyped here, unlike the RegisterUrlsBean field of XFDeptResultModel, so reading nested
     * links needs a type check and a cast first.
     */
    public Object registerUrls;
    public String sessionid;
    public Object signifTag;
    public long thirdPatientId;
    public Object zlwRegUrl;


    public String getChannel() {
        return channel;
    }

    public String getDeptCoreId() {
        return deptCoreId;
    }

    public String getDeptId() {
        return deptId;
    }

    public String getDeptName() {
        return deptName;
    }

    public Object getDistance() {
        return distance;
    }

    public Object getDocChannel() {
        return docChannel;
    }

    public String getDocDesc() {
        return docDesc;
    }

    public Object getDocDisease() {
        return docDisease;
    }

    public Object getDocGenera() {
        return docGenera;
    }

    public String getDocId() {
        return docId;
    }

    public int getDocLevel() {
        return docLevel;
    }

    public String getDocLevelName() {
        return docLevelName;
    }

    public String getDocName() {
        return docName;
    }

    public String getDocPhoto() {
        return docPhoto;
    }

    public String getDocRegDeptId() {
        return docRegDeptId;
    }

    public int getDocReges() {
        return docReges;
    }

    public String getDocSpecial() {
        return docSpecial;
    }

    public Object getDocSymptom() {
        return docSymptom;
    }

    public String getDoctorTypeName() {
        return doctorTypeName;
    }

    public String getHosAddr() {
        return hosAddr;
    }

    public String getHosGrade() {
        return hosGrade;
    }

    public String getHosGradeDesc() {
        return hosGradeDesc;
    }

    public String getHosId() {
        return hosId;
    }

    public double getHosLatitude() {
        return hosLatitude;
    }

    public double getHosLongitude() {
        return hosLongitude;
    }

    public String getHosName() {
        return hosName;
    }

    public String getIsToday() {
        return isToday;
    }

    public long getPkId() {
        return pkId;
    }

    /**
     * Named isRegExist instead of getRegExist, the accessor form the JavaBeans convention uses for
     * a primitive boolean property.
     */
    public boolean isRegExist() {
        return regExist;
    }

    public Object getRegFree() {
        return regFree;
    }

    public Object getRegLeaveCount() {
        return regLeaveCount;
    }

    public String getRegisterType() {
        return registerType;
    }

    public Object getRegisterUrls() {
        return registerUrls;
    }

    public String getSessionid() {
        return sessionid;
    }

    public Object getSignifTag() {
        return signifTag;
    }

    public long getThirdPatientId() {
        return thirdPatientId;
    }

    public Object getZlwRegUrl() {
        return zlwRegUrl;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setDeptCoreId(String deptCoreId) {
        this.deptCoreId = deptCoreId;
    }

    public void setDeptId(String deptId) {
        this.deptId = deptId;
    }

    public void setDeptName(String deptName) {
        this.deptName = deptName;
    }

    public void setDistance(Object distance) {
        this.distance = distance;
    }

    public void setDocChannel(Object docChannel) {
        this.docChannel = docChannel;
    }

    public void setDocDesc(String docDesc) {
        this.docDesc = docDesc;
    }

    public void setDocDisease(Object docDisease) {
        this.docDisease = docDisease;
    }

    public void setDocGenera(Object docGenera) {
        this.docGenera = docGenera;
    }

    public void setDocId(String docId) {
        this.docId = docId;
    }

    public void setDocLevel(int docLevel) {
        this.docLevel = docLevel;
    }

    public void setDocLevelName(String docLevelName) {
        this.docLevelName = docLevelName;
    }

    public void setDocName(String docName) {
        this.docName = docName;
    }

    public void setDocPhoto(String docPhoto) {
        this.docPhoto = docPhoto;
    }

    public void setDocRegDeptId(String docRegDeptId) {
        this.docRegDeptId = docRegDeptId;
    }

    public void setDocReges(int docReges) {
        this.docReges = docReges;
    }

    public void setDocSpecial(String docSpecial) {
        this.docSpecial = docSpecial;
    }

    public void setDocSymptom(Object docSymptom) {
        this.docSymptom = docSymptom;
    }

    public void setDoctorTypeName(String doctorTypeName) {
        this.doctorTypeName = doctorTypeName;
    }

    public void setHosAddr(String hosAddr) {
        this.hosAddr = hosAddr;
    }

    public void setHosGrade(String hosGrade) {
        this.hosGrade = hosGrade;
    }

    public void setHosGradeDesc(String hosGradeDesc) {
        this.hosGradeDesc = hosGradeDesc;
    }

    public void setHosId(String hosId) {
        this.hosId = hosId;
    }

    /**
     * Takes a double directly, so a coordinate held as text must be parsed by the caller first.
     */
    public void setHosLatitude(double hosLatitude) {
        this.hosLatitude = hosLatitude;
    }

    public void setHosLongitude(double hosLongitude) {
        this.hosLongitude = hosLongitude;
    }

    public void setHosName(String hosName) {
        this.hosName = hosName;
    }

    public void setIsToday(String isToday) {
        this.isToday = isToday;
    }

    public void setPkId(long pkId) {
        this.pkId = pkId;
    }

    public void setRegExist(boolean regExist) {
        this.regExist = regExist;
    }

    public void setRegFree(Object regFree) {
        this.regFree = regFree;
    }

    public void setRegLeaveCount(Object regLeaveCount) {
        this.regLeaveCount = regLeaveCount;
    }

    public void setRegisterType(String registerType) {
        this.registerType = registerType;
    }

    /**
     * Accepts any object, including a RegisterUrlsBean, and stores the reference without copying
     * it.
     */
    public void setRegisterUrls(Object registerUrls) {
        this.registerUrls = registerUrls;
    }

    public void setSessionid(String sessionid) {
        this.sessionid = sessionid;
    }

    public void setSignifTag(Object signifTag) {
        this.signifTag = signifTag;
    }

    public void setThirdPatientId(long thirdPatientId) {
        this.thirdPatientId = thirdPatientId;
    }

    public void setZlwRegUrl(Object zlwRegUrl) {
        this.zlwRegUrl = zlwRegUrl;
    }

}
