/*
 * Pairs a standard department code and name with a registration department id and name, plus
 * hospital, payment and patient limit fields.
 */
package com.dallavan.hcn.jieyi.model.jieyi;

import com.dallavan.hcn.jieyi.model.BaseVo;

public class JieyiStandardDept extends BaseVo {
    public String standardCode;
    public String standardName;
    public String fullName;
    /**
     * payable is a boxed Integer; unboxing a null value throws.
     */
    public Integer payable;
    public String regDeptId;
    public String regDeptName;
    public String hospitalCode;
    public String denyPayCard;
    public String denyCardType;
    public String address;
    public String ageRange;
    public String genderLimit;
    public String level;
    public String levelText;
}
