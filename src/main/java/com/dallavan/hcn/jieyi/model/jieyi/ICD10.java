/*
 * One ICD-10 code and title tied to a department and hospital code.
 */
package com.dallavan.hcn.jieyi.model.jieyi;

import com.dallavan.hcn.jieyi.model.BaseVo;

public class ICD10 extends BaseVo {

    public String icd10code;
    public String icd10Title;
    public String deptCode;
    public String hospitalCode;

}
