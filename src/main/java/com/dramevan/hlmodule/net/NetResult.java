package com.dramevan.hlmodule.net;

/**
 * The envelope of a nursing server answer: {"code":..,"msg":..,"data":..}.
 */
public class NetResult {
    public int code;
    public String msg;
    /** The data member as text (a JSON object or array stays JSON text). */
    public Object resultData;

    public NetResult(int code, String msg, Object resultData) {
        this.code = code;
        this.msg = msg;
        this.resultData = resultData;
    }

    public Object getResultData() {
        return resultData;
    }
}
