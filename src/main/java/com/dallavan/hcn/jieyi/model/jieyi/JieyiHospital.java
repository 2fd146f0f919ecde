package com.dallavan.hcn.jieyi.model.jieyi;

import com.dallavan.hcn.jieyi.model.BaseVo;

// 医院信息

public class JieyiHospital extends BaseVo {
    public String code;                 // 机构ID
    public String title;                // 机构名称
    public String address;              // 机构地址
    public String pictureURL;           // 机构图片地址
    public String telephoneNo;          // 机构联系方式
    public String information;          // 机构详情介绍
    public String level;                // 机构等级(三甲，三乙，……)
    /**
     * sort is an Integer. A null breaks any comparison that unboxes it.
     */
    public Integer sort;                // 机构序号
    /**
     * enable is a Boolean and may be null. archives, enableYWZ and enableNumberWallet are
     * primitives that read false when absent.
     */
    public Boolean enable;              // 机构是否启用
    public boolean archives;            // 是否启用掌上保
    public String logoURL;              // 机构Logo
    public String wxAppId;              // 机构对应的小程序appid
    public String orgCode;              // 机构Code

    public boolean enableYWZ;       //是否开通就诊助手

    public boolean enableNumberWallet;       //是否开通“就了么”明细
    public String xfCode;       // 讯飞APPID
    public String xfSecretKey;  // 讯飞API KEY
}
