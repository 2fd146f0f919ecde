package com.dallavan.hcn.jieyi.model.jieyi;

import com.dallavan.hcn.jieyi.model.BaseVo;

public class JieyiFeeRecord extends BaseVo {
    public String feeNo;            //就诊单号
    public String feeDate;          //就诊时间
    public String feeType;          //费用类型
    public String feeTypeCode;      //费用类型
    public String feeDesc;          //费用类别描述
    /**
     * totalFee is a Double and may be null. Unboxing a null throws NullPointerException.
     */
    public Double totalFee;         //就诊总费用
    public String required;         //是否必选 1 必选 0其它
}
