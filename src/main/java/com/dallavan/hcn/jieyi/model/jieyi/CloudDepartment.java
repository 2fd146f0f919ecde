/*
 * Describes one department of a hospital with several codes, names and a describe text, plus a
 * list of related ICD10 entries that carry their own dept and hospital codes.
 */
package com.dallavan.hcn.jieyi.model.jieyi;

import com.dallavan.hcn.jieyi.model.BaseVo;

import java.util.List;

public class CloudDepartment extends BaseVo {

    public String departmentCode;

    public String departmentName;

    public String isHos;

    public String describe;

    public String hospitalCode;

    public String onlineDeptCode;

    public String hospitalName;

    public String onlineHospitalName;

    public String yibaoDeptCode;

    public String standardDeptCode;

    public List<ICD10> relIcd10;
}
