/*
 * Reply holding an integer code and a plain string result, with no accessors.
 */
package com.dallavan.hcn.jieyi.model.jieyi;

public class JCPayResultModel {

    public int code;
    public String result;
}
