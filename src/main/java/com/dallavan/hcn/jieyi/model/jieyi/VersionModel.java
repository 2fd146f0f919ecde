package com.dallavan.hcn.jieyi.model.jieyi;

/**
 * The user's app style (appStyle/queryAppStyle, appStyle/saveAppStyle): "1" is the elder version
 * (an H5 site), "0" the standard one; empty when never chosen.
 */
public class VersionModel {

    public String style;

    public String getStyle() {
        return style;
    }
}
