package com.dallavan.hcn.jieyi.model.jieyi;

import com.dallavan.hcn.jieyi.model.BaseVo;

public class JieyiPayRecordGuide extends BaseVo {
    /**
     * Both fields are plain Strings and may be null.
     */
    public String itemName; //名称
    public String address;  //取药地址
}
