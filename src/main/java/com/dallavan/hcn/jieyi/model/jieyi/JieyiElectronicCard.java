package com.dallavan.hcn.jieyi.model.jieyi;

import com.dallavan.hcn.jieyi.model.BaseVo;

// 电子健康卡

public class JieyiElectronicCard extends BaseVo {
    /**
     * Underscored names such as id_no and mindex_id are kept as they are. Renaming one changes the
     * name a reflection-based serializer matches.
     */
    public String name;                // 姓名
    public String gender;              // 性别
    public String nation;              // 民族
    public String id_type;             // 证件类型
    public String id_no;               // 证件号
    public String telephone;           //固定电话
    public String cellphone;           //移动电话
    public String unit;                //工作单位
    public String birthday;            //出生日期
    public String address;             //居住地址
    public String mindex_id;           //国家卫生计生委的唯一标识
    public String ehealth_card_id;       //健康卡ID
}
