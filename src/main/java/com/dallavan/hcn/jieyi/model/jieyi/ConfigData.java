/*
 * Holds four configuration values as strings; even the enable flag is text, not a boolean.
 */
package com.dallavan.hcn.jieyi.model.jieyi;

import com.dallavan.hcn.jieyi.model.BaseVo;

public class ConfigData extends BaseVo {

    public String mourningMode;
    public String indexModalEnable;
    public String indexModalUrl;
    public String indexModalContext;
}
