/*
 * Holds a partner and domain with accessToken and refreashToken strings.
 */
package com.dallavan.hcn.jieyi.model.jieyi;

import com.dallavan.hcn.jieyi.model.BaseVo;

public class JieyiToken extends BaseVo {
    public String partner;
    public String domain;
    public String accessToken;
    public String refreashToken;
}
