/*
 * Keeps the IM account and token as strings in the private "im_user" preferences file, one key
 * each, through the shared saveString and getString helpers. Writes use apply, so they reach disk
 * in the background, while a read made right after still sees the new value in memory.
 */
package com.dallavan.hcn.jieyi.main.config.preference;

import android.content.Context;
import android.content.SharedPreferences;

import com.dallavan.hcn.jieyi.AppApplication;

/**
 * The saved IM account and token, read at start to sign in again.
 */
public class Preferences {

    public static final String KEY_USER_ACCOUNT = "account";
    public static final String KEY_USER_TOKEN = "token";

    public static void saveUserAccount(String account) {
        saveString(KEY_USER_ACCOUNT, account);
    }

    public static String getUserAccount() {
        return getString(KEY_USER_ACCOUNT);
    }

    public static void saveUserToken(String token) {
        saveString(KEY_USER_TOKEN, token);
    }

    public static String getUserToken() {
        return getString(KEY_USER_TOKEN);
    }

    public static void saveString(String key, String value) {
        getSharedPreferences().edit().putString(key, value).apply();
    }

    public static String getString(String key) {
        // Returns null for a key that was never saved.
        return getSharedPreferences().getString(key, null);
    }

    public static SharedPreferences getSharedPreferences() {
        return AppApplication.getAppContext().getSharedPreferences("im_user", Context.MODE_PRIVATE);
    }
}
