/*
 * Plain holder of device description fields with no JSON mapping, so the inherited toJsonString
 * returns null.
 */
package com.dallavan.hcn.jieyi.model;

public class DeviceVo extends BaseVo {

    public String manufacturer;
    public String model;
    public String platform;
    public String imei;
    public String version;
    public String operator;
    public String network;
    public String uuid;
}
