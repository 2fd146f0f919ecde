package com.app.tanklib.util;

import java.util.regex.Pattern;

public class StringUtil {
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
    private static final Pattern NUMERIC = Pattern.compile("^[-+]?\\d+(\\.\\d+)?$");

    /**
     * null, "" and blank text count as empty.
     */
    public static boolean isEmpty(String str) {
        return str == null || str.trim().length() == 0;
    }

    /**
     * 11-digit mainland mobile number starting with 13 to 19.
     */
    public static boolean isMobilPhoneNumber(String str) {
        return str != null && MOBILE.matcher(str.trim()).matches();
    }

    /**
     * A signed integer or decimal, such as "-12" or "36.5".
     */
    public static boolean isNumeric(String str) {
        return str != null && NUMERIC.matcher(str.trim()).matches();
    }

    /**
     * Cuts text longer than limit to its first limit characters followed by "...".
     */
    public static String getTextLimit(String str, int limit) {
        if (str == null) {
            return "";
        }
        if (str.length() <= limit) {
            return str;
        }
        return str.substring(0, limit) + "...";
    }
}
