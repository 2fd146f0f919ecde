/*
 * A person's name, identity number and mobile phone.
 */
package com.dallavan.hcn.jieyi.model.jieyi;

import com.dallavan.hcn.jieyi.model.BaseVo;

public class MedicalPersonInfoModel extends BaseVo {
    public String name;
    public String identifyNo;
    public String mobilePhone;

}
