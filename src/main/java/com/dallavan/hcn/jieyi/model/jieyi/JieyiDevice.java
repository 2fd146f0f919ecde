package com.dallavan.hcn.jieyi.model.jieyi;

import com.dallavan.hcn.jieyi.model.BaseVo;

/**
 * 设备绑定
 */

public class JieyiDevice extends BaseVo {
    /**
     * Every field is a String and stays null until assigned.
     */
    public String udid;     //设备编号ID
    public String model;    //设备型号
    public String vendor;   //生产商
    public String osName;   //设备系统
    public String type;     //设备类型
}
