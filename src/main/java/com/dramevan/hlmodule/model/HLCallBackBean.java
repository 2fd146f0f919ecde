/*
 * Serializable result envelope: a string code and message plus a typed data payload.
 */
package com.dramevan.hlmodule.model;

import java.io.Serializable;

public class HLCallBackBean<T> implements Serializable{
    public String code;
    public String msg;
    public T data;
}
