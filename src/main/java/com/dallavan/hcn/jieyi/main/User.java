package com.dallavan.hcn.jieyi.main;

/**
 * The user's IM account as the backend hands it out (yxim/get, yxim/register): uid and token.
 */
public class User {

    public String uid;
    public String token;
}
