/*
 * Map marker for a sub-institution: boxed coordinates plus codes, contact details and timestamps
 * as strings.
 */
package com.dallavan.hcn.jieyi.model.jieyi;

import com.dallavan.hcn.jieyi.model.BaseVo;

public class JieyiMapChild extends BaseVo {
    /**
     * latitude and longitude are boxed Doubles and may be null, so unboxing them without a check
     * throws NullPointerException.
     */
    public Double latitude;         //纬度，地图经纬度起始值，纬度为正表示北纬
    public Double longitude;        //经度，地图经纬度起始值，经度为负表示西经
    public String orgCode;          //子机构编码
    public String orgStreet;        //所属街镇编码
    public String childOrgName;     //子机构名字
    public String orgProperty;      //机构性质，"04" 卫生室，"10" 卫生站，"11" 社区卫生服务中心",
    public String address;          //地址
    public String contactInfo;      //联系电话
    public String range;            //数据范围
    public String orgUrl;
    public String createTime;
    public String updateTime;
    public String price;
}
