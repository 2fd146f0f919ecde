package com.dallavan.hcn.jieyi.model.jieyi;

/**
 * A region of DeliverAddr/findRegionByParent. Depending on the level asked for, province, city or
 * district holds the name; regionCode is the code to ask for its children.
 */
public class ProvinceModel {

    public String province;
    public String city;
    public String district;
    public String regionCode;

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public String getRegionCode() {
        return regionCode;
    }
}
