package com.iflytek.core_lib.util;

public final class StringUtils2 {

    /**
     * 判断字符串是否为null或""
     *
     * @param str 字符串
     * @return true = null or ""
     */

    public static boolean isEmpty(String str) {
        // Whitespace-only strings count as non-empty.
        return str == null || str.length() == 0;
    }


}
