/*
 * Bare reply: an int status code, defaulting to 0, and a message.
 */
package com.dallavan.hcn.jieyi.model.jieyi;

public class AuthorizeModel {

    public int code;
    public String msg;

}
