/*
 * Plain holder pairing an integer code with a string result, exposed through public fields plus
 * getters and setters.
 */
package com.iflytek.core_lib;

public class ResponseBean {

    public int code;
    public String res;

    public int getCode() {
        return code;
    }

    public String getRes() {
        return res;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setRes(String res) {
        this.res = res;
    }
}
