package com.dallavan.hcn.jieyi.util;

import android.util.Base64;

/**
 * Base64 for the DES-encrypted request and response bodies.
 */
public class Base64Util {

    /**
     * One line, no line breaks, so the result can go into a request parameter as it is.
     */
    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static byte[] decode(String text) {
        return Base64.decode(text, Base64.DEFAULT);
    }
}
