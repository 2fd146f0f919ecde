/*
 * Holds one entry of a bookable-department list: department fields, hospital fields and a nested
 * holder of registration URLs. Every field is public and also has a plain getter and setter, so
 * direct access and accessors read and write the same value, with no checks or conversion. Fields
 * declared as Object take any value, so a reader must test the runtime type before casting.
 * Reaching the same-day link takes getRegisterUrls().getOfflineUrl().getRegToday(), and each step
 * returns null while its field is unset.
 */
package com.dallavan.hcn.jieyi.model.jieyi;

/**
 * 可预约科室列表——讯飞
 */
public class XFDeptResultModel {

    public String channel;
    public String deptCoreDesc;
    public String deptCoreId;
    /**
     * A primitive long, so an unset value reads as 0 rather than null; the code fixes no unit for
     * it.
     */
    public long deptCreateTime;
    public String deptDesc;
    public String deptId;
    public String deptName;
    /**
     * Object-typed, like the other loosely typed fields here: nothing limits what is stored, and
     * it stays null until set.
     */
    public Object distance;
    public Object hosAddr;
    public String hosGrade;
    public Object hosGradeDesc;
    public String hosId;
    public Object hosLatitude;
    public Object hosLongitude;
    public String hosName;
    public Object hosPhoto;
    /**
     * A String rather than a boolean, so callers compare its text; an unset value is null, not
     * false.
     */
    public String isToday;
    public String offlineDeptUrl;
    /**
     * An int here but a long in XFDocResultModel, so moving a value from there to here needs an
     * explicit narrowing cast, which keeps only the low 32 bits.
     */
    public int pkId;
    public Object rankOrder;
    public String registerType;
    /**
     * Typed as the nested RegisterUrlsBean, unlike the Object-typed registerUrls in
     * XFDocResultModel; null until set.
     */
    public RegisterUrlsBean registerUrls;
    public String sessionid;
    public Object signifTag;
    public Object specialType;
    /**
     * Primitive long, so 0 stands for both "never set" and an actual zero.
     */
    public long thirdPatientId;
    public Object zlwRegUrl;

    public String getChannel() {
        return channel;
    }

    public String getDeptCoreDesc() {
        return deptCoreDesc;
    }

    public String getDeptCoreId() {
        return deptCoreId;
    }

    public long getDeptCreateTime() {
        return deptCreateTime;
    }

    public String getDeptDesc() {
        return deptDesc;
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

    public Object getHosAddr() {
        return hosAddr;
    }

    public String getHosGrade() {
        return hosGrade;
    }

    public Object getHosGradeDesc() {
        return hosGradeDesc;
    }

    public String getHosId() {
        return hosId;
    }

    public Object getHosLatitude() {
        return hosLatitude;
    }

    public Object getHosLongitude() {
        return hosLongitude;
    }

    public String getHosName() {
        return hosName;
    }

    public Object getHosPhoto() {
        return hosPhoto;
    }

    public String getIsToday() {
        return isToday;
    }

    public String getOfflineDeptUrl() {
        return offlineDeptUrl;
    }

    public int getPkId() {
        return pkId;
    }

    public Object getRankOrder() {
        return rankOrder;
    }

    public String getRegisterType() {
        return registerType;
    }

    public RegisterUrlsBean getRegisterUrls() {
        return registerUrls;
    }

    public String getSessionid() {
        return sessionid;
    }

    public Object getSignifTag() {
        return signifTag;
    }

    public Object getSpecialType() {
        return specialType;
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

    public void setDeptCoreDesc(String deptCoreDesc) {
        this.deptCoreDesc = deptCoreDesc;
    }

    public void setDeptCoreId(String deptCoreId) {
        this.deptCoreId = deptCoreId;
    }

    public void setDeptCreateTime(long deptCreateTime) {
        this.deptCreateTime = deptCreateTime;
    }

    public void setDeptDesc(String deptDesc) {
        this.deptDesc = deptDesc;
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

    public void setHosAddr(Object hosAddr) {
        this.hosAddr = hosAddr;
    }

    public void setHosGrade(String hosGrade) {
        this.hosGrade = hosGrade;
    }

    public void setHosGradeDesc(Object hosGradeDesc) {
        this.hosGradeDesc = hosGradeDesc;
    }

    public void setHosId(String hosId) {
        this.hosId = hosId;
    }

    public void setHosLatitude(Object hosLatitude) {
        this.hosLatitude = hosLatitude;
    }

    public void setHosLongitude(Object hosLongitude) {
        this.hosLongitude = hosLongitude;
    }

    public void setHosName(String hosName) {
        this.hosName = hosName;
    }

    public void setHosPhoto(Object hosPhoto) {
        this.hosPhoto = hosPhoto;
    }

    public void setIsToday(String isToday) {
        this.isToday = isToday;
    }

    public void setOfflineDeptUrl(String offlineDeptUrl) {
        this.offlineDeptUrl = offlineDeptUrl;
    }

    public void setPkId(int pkId) {
        this.pkId = pkId;
    }

    public void setRankOrder(Object rankOrder) {
        this.rankOrder = rankOrder;
    }

    public void setRegisterType(String registerType) {
        this.registerType = registerType;
    }

    /**
     * Keeps the passed reference as is, so later changes to that bean are seen through this
     * record, and passing null clears it.
     */
    public void setRegisterUrls(RegisterUrlsBean registerUrls) {
        this.registerUrls = registerUrls;
    }

    public void setSessionid(String sessionid) {
        this.sessionid = sessionid;
    }

    public void setSignifTag(Object signifTag) {
        this.signifTag = signifTag;
    }

    public void setSpecialType(Object specialType) {
        this.specialType = specialType;
    }

    public void setThirdPatientId(long thirdPatientId) {
        this.thirdPatientId = thirdPatientId;
    }

    public void setZlwRegUrl(Object zlwRegUrl) {
        this.zlwRegUrl = zlwRegUrl;
    }

    /**
     * Static nested class, so it can be created with new XFDeptResultModel.RegisterUrlsBean()
     * without an outer instance; it pairs a typed offline holder with an untyped online value.
     */
    public static class RegisterUrlsBean {

        public OfflineUrlBean offlineUrl;
        public Object onlineUrl;

        public OfflineUrlBean getOfflineUrl() {
            return offlineUrl;
        }

        public Object getOnlineUrl() {
            return onlineUrl;
        }

        public void setOfflineUrl(OfflineUrlBean offlineUrl) {
            this.offlineUrl = offlineUrl;
        }

        public void setOnlineUrl(Object onlineUrl) {
            this.onlineUrl = onlineUrl;
        }

        /**
         * Splits offline links into a String for today and an Object for future dates, so only
         * regToday can be read without a cast.
         */
        public static class OfflineUrlBean {

            public Object regFuture;
            public String regToday;

            public Object getRegFuture() {
                return regFuture;
            }

            public String getRegToday() {
                return regToday;
            }

            public void setRegFuture(Object regFuture) {
                this.regFuture = regFuture;
            }

            public void setRegToday(String regToday) {
                this.regToday = regToday;
            }
        }
    }
}
