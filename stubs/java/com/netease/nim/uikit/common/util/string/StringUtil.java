// Stand-in for NetEase NIM UIKit: string checks.
package com.netease.nim.uikit.common.util.string;

public final class StringUtil {
    private StringUtil() {
    }

    public static boolean isEmpty(String input) {
        return input == null || input.length() == 0;
    }
}
