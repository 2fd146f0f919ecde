/*
 * One site record with hospital and site codes, names and an address, all strings.
 */
package com.dallavan.hcn.jieyi.model.jieyi;

import com.dallavan.hcn.jieyi.model.BaseVo;

public class Distribution extends BaseVo {

    public String zfbj;
    public String hosCode;
    public String hosName;
    public String address;
    public String siteCode;
    public String siteName;


}
