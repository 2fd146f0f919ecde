/*
 * Signs a joined parameter string by hashing it the same way Md5Utils does: MD5 over the UTF-8
 * bytes, written as hex.
 */
package com.iflytek.core_lib.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class SignUtil {

    /** The signature of a joined parameter string: its MD5 (UTF-8) as 32 lowercase hex digits. */
    public static String sign(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // Masking gives the unsigned value, so byte -128 prints as 80; two digits per byte
                // keep the result 32 characters long.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
