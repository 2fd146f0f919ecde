package com.dallavan.hcn.jieyi.util;

import android.text.TextUtils;

public class PwdCheckUtil {

    /**
     * Checks a new password: 8 to 20 characters, letters and digits only, with at least one of
     * each. Returns the message to show, or "" when the password is valid.
     */
    public static String checkPassword(String password) {
        if (TextUtils.isEmpty(password)) {
            return "密码不能为空，请输入";
        }
        if (password.length() < 8 || password.length() > 20) {
            return "密码长度须为8-20位";
        }
        if (!password.matches("[A-Za-z0-9]+")) {
            return "密码只能由字母和数字组成";
        }
        if (!password.matches(".*[A-Za-z].*") || !password.matches(".*[0-9].*")) {
            return "密码须同时包含字母和数字";
        }
        return "";
    }
}
