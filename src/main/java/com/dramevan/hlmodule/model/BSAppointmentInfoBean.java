package com.dramevan.hlmodule.model;

import java.io.Serializable;
import java.util.List;

/**
 * 日程参数
 */

public class BSAppointmentInfoBean implements Serializable{
    public String orgCode;//机构id

    public String province;//省
    public String provinceCode;//省code

    public String city;//市
    public String cityCode;//市code

    public String district;//区
    public String districtCode;//区Code

    public String street;//街道
    public String streetCode;//街道code

    public String address;//详细地址

    public String diagnoseImages;//图片
    /**
     * A list of images, separate from the string field above; nothing here keeps the two in step.
     */
    public List<String>diagnoseImages1;//图片
    public String patientCondition;//患者病情描述
    public List<String> serviceCodes;//服务id
    public List<String> serviceDes;//服务描述
}
