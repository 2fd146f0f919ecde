package com.dallavan.hcn.jieyi;

import android.content.Context;

import com.netease.nimlib.sdk.StatusBarNotificationConfig;

/**
 * Process-wide IM state: the application context, the signed-in IM account (null when none),
 * whether the launcher screen is starting, and the default status-bar notification setting.
 */
public class IMCache {

    public static Context context;

    public static String account;

    public static boolean launching;

    public static StatusBarNotificationConfig notificationConfig;

    public static Context getContext() {
        return context;
    }

    public static void setContext(Context context) {
        IMCache.context = context.getApplicationContext();
    }

    public static String getAccount() {
        return account;
    }

    public static void setAccount(String account) {
        IMCache.account = account;
    }

    public static void setLaunching(boolean launching) {
        IMCache.launching = launching;
    }

    /**
     * The setting used when the user has saved none (see AppApplication.applyNotificationConfig).
     */
    public static StatusBarNotificationConfig getNotificationConfig() {
        if (notificationConfig == null) {
            notificationConfig = new StatusBarNotificationConfig();
        }
        return notificationConfig;
    }
}
