/*
 * Identity document entry carried in the certificates list of paid-record queries.
 */
package com.dallavan.hcn.jieyi.model.jieyi;

import com.dallavan.hcn.jieyi.model.BaseVo;

public class JieyiPayCertificate extends BaseVo {
    public String certificateType;  //证件类型

    public String certificateNo;    //证件号码

    public String nationality;      //国籍
}
