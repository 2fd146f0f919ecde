package com.dallavan.hcn.jieyi.model.jieyi;

import com.dallavan.hcn.jieyi.model.BaseVo;

public class JieyiPayRecordType extends BaseVo {
    public String feeType;  //费用类型
    /**
     * totalFee is a String and must be parsed before summing across types.
     */
    public String totalFee; //总费用
}
