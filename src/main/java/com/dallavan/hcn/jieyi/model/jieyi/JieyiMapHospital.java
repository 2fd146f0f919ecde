/*
 * Map marker for a hospital. Its coordinates are nullable boxed Doubles, so check them before
 * unboxing for display.
 */
package com.dallavan.hcn.jieyi.model.jieyi;

import com.dallavan.hcn.jieyi.model.BaseVo;

public class JieyiMapHospital extends BaseVo {
    public Double latitude;         //纬度，地图经纬度起始值，纬度为正表示北纬
    public Double longitude;        //经度，地图经纬度起始值，经度为负表示西经
    public String address;          //地址
    public String hospitalCode;     //机构代码
    public String name;             //机构名字
    public String deptCode;         //机构所属科室代码
}
