/*
 * Plain data holder whose public string fields each start as an empty string, so any field the
 * caller never fills reads as empty rather than null.
 */
package com.dallavan.hcn.jieyi.model.app.appoint;

import com.dallavan.hcn.jieyi.model.BaseVo;

/**
 * 预约成功信息
 */
public class AppointSuccessVo extends BaseVo {
    /**
     * 医院名称
     */
    public String hospital = "";
    /**
     * 预约科室
     */
    public String dept = "";
    /**
     * 预约医生
     */
    public String doctor = "";
    /**
     * 预约费用
     */
    public String price = "";
    /**
     * 预约时间
     */
    public String time = "";
    /**
     * 挂号人姓名
     */
    public String name = "";
    /**
     * 支付方式
     */
    public String payType = "";
    /**
     * Defaults to empty like every other field; nothing in this class reads or checks it.
     */
    public String appointCard = "";
    /**
     * 取号地址
     */
    public String address = "";
    /**
     * 支付订单id
     */
    public String payOrderId = "";
}
