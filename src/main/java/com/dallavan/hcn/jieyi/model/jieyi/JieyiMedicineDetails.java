package com.dallavan.hcn.jieyi.model.jieyi;

import com.dallavan.hcn.jieyi.model.BaseVo;

public class JieyiMedicineDetails extends BaseVo {

    public String itemCode;             //费用代码
    public String itemName;             //费用名称
    public String position;             //部位
    public String specification;        //规格
    public String price;                //单价
    public String quantity;             //数量
    /**
     * price, quantity and totalFee are Strings, so the product needs parsing first, e.g. 2.50 × 4
     * = 10.00.
     */
    public String totalFee;             //总费用=数量*单价
    public String usage;                //使用方法
    public String remark;               //备注
    public String groupNo;              //组（1，2，3。。。）
    public String frequencyCode;        //频率代码 BID TID
    public String frequency;            //频率描述 每天三次
    public String usageCode;            //使用方法代码
    /**
     * days is a primitive int and reads 0 when absent.
     */
    public int days;                    //天数
    /**
     * dosage starts as an empty String, so it is non-null unless explicitly set to null.
     */
    public String dosage = "";                 // 剂量
    public String dosageUnit;           //剂量规格（ml/g）
}
