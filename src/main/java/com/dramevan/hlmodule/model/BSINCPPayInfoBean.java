/*
 * Serializable holder of payment parameters: a payType code, signed order fields and an orderInfo
 * string, with no logic.
 */
package com.dramevan.hlmodule.model;

import java.io.Serializable;

public class BSINCPPayInfoBean implements Serializable{
    /**
     *  支付类型
         */
    public int payType;
    public String appid;
    public String partnerid;
    public String prepayid;
    public String timestamp;
    public String noncestr;
    public String sign;
    public String package1;

    public String orderInfo;

}
