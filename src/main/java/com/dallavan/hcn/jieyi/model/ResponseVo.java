/*
 * Holds a response code, message, error message and raw response JSON text, with no parsing of its
 * own.
 */
package com.dallavan.hcn.jieyi.model;

public class ResponseVo extends BaseVo {
    public int code;
    public String msg;
    public String errorMsg;
    public String responseJson;

    public ResponseVo() {

    }

}
