package com.dallavan.hcn.jieyi.model.jieyi;

import com.dallavan.hcn.jieyi.model.BaseVo;

// 科室信息
public class JieyiDepartment extends BaseVo {
    /**
     * All fields are Strings and null until set. Check pictureURL and logoURL before loading an
     * image from them.
     */
    public String parentName;       // 导航科室名称
    public String parentID;         // 导航科室id
    public String code;             // 科室code
    public String title;            // 科室名称
    public String flag;             // 默认无用废弃
    public String hospitalCode;     // 医院id
    public String pictureURL;       // 科室图片地址
    public String telephoneNo;      // 联系方式
    public String address;          // 科室地址
    public String information;      // 科室简要介绍
    public String keyWord;          // 关键字
    public String logoURL;          // 小logo
}
