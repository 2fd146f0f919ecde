/*
 * Produces a lowercase hex digest of a string with a named MessageDigest algorithm, and masks the
 * middle of a number string for display.
 */
package com.dallavan.hcn.jieyi.util;

import android.text.TextUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Encrypt {
    public static String digest2(String strSrc, String encName) {
        StringBuilder sb = new StringBuilder();
        // Uses the platform default charset, so for non-ASCII text the digest depends on that
        // charset.
        byte[] bt = strSrc.getBytes();
        MessageDigest md = null;
        try {
            md = MessageDigest.getInstance(encName);
            byte[] btMd5 = md.digest(bt);
            for (byte b : btMd5) {
                // Two hex digits per byte, so a 16-byte MD5 digest gives 32 characters; an unknown
                // algorithm name returns null.
                sb.append(String.format("%02x", b));
            }
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
        return sb.toString();
    }


    /**
     * 显示带*的号：保留前3位和后4位，中间用*代替
     */
    public static String maskMiddle(String numStr) {
        String result = "";
        if (!TextUtils.isEmpty(numStr)) {
            char[] numArray = numStr.toCharArray();
            final int len = numArray.length;
            // Keeps indexes 0 to 2 and the last four: 11 characters become 3 kept, 4 stars and 4
            // kept. With 7 or fewer characters the kept ranges cover everything and nothing is
            // masked; null or empty input gives "".
            for (int i = 0; i < len; i++) {
                if (i < 3) {
                    result += numArray[i];
                } else if (i >= 3 && i < len - 4) {
                    result += "*";
                } else if (i >= len - 4) {
                    result += numArray[i];
                }
            }

        }
        return result;
    }


}
