/*
 * Holds a userName, path and appId triple as plain Strings.
 */
package com.dallavan.hcn.jieyi.model.jieyi;

import com.dallavan.hcn.jieyi.model.BaseVo;

public class MiniAppVo extends BaseVo {
    public String userName;
    public String path;
    public String appId;
}
