/*
 * Logistics tracking number and company name, both as Strings.
 */
package com.dallavan.hcn.jieyi.model.jieyi;

import com.dallavan.hcn.jieyi.model.BaseVo;

public class LogisticsInfoModel extends BaseVo {

    public String logisticsNo;
    public String logisticsCompanyName;

}
