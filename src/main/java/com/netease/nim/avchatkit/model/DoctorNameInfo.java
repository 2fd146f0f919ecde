/*
 * Holds a doctor's department code and name, personal name, title and work number as a
 * Serializable value. Each getter returns an empty string when its field is null or has length
 * zero, so callers can display or join values without null checks. Setters store whatever they are
 * given, null included.
 */
package com.netease.nim.avchatkit.model;

import android.text.TextUtils;

import java.io.Serializable;

public class DoctorNameInfo implements Serializable {
    /**
     * Kept fixed so that serialized instances stay readable while the fields keep the same shape.
     * Changing it makes older serialized data fail to deserialize.
     */
    public static final long serialVersionUID = 1L;
    public String departmentCode;// 部门code
    public String departmentName;//部门name
    public String doctorName;//姓名
    public String title;//头衔
    public String workNumber;//工号

    public String getDepartmentCode() {
        if (TextUtils.isEmpty(departmentCode))
            return "";
        else
            return departmentCode;
    }

    public void setDepartmentCode(String departmentCode) {
        this.departmentCode = departmentCode;
    }

    public String getDepartmentName() {
        if (TextUtils.isEmpty(departmentName))
            return "";
        else
            return departmentName;
    }

    public void setDepartmentName(String departmentName) {
        this.departmentName = departmentName;
    }

    public String getDoctorName() {
        if (TextUtils.isEmpty(doctorName))
            return "";
        else
            return doctorName;
    }

    public void setDoctorName(String doctorName) {
        this.doctorName = doctorName;
    }

    public String getTitle() {
        if (TextUtils.isEmpty(title))
            return "";
        else
            return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getWorkNumber() {
        if (TextUtils.isEmpty(workNumber))
            return "";
        else
            return workNumber;
    }

    public void setWorkNumber(String workNumber) {
        this.workNumber = workNumber;
    }
}
