/*
 * Keeps the IM notification settings in the private "im_user_settings" preferences file, which is
 * separate from the account file. The toggle is a plain boolean. The status-bar config is stored
 * as a fastjson string, written on save and parsed back on each read.
 */
package com.dallavan.hcn.jieyi.main.config.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.dallavan.hcn.jieyi.AppApplication;
import com.netease.nimlib.sdk.StatusBarNotificationConfig;

/**
 * The user's IM notification settings: whether IM notifications are on (on until switched off),
 * and the status-bar notification setting (null until one is saved).
 */
public class UserPreferences {

    public static final String KEY_NOTIFICATION_TOGGLE = "notification_toggle";
    public static final String KEY_STATUS_BAR_NOTIFICATION_CONFIG = "status_bar_notification_config";

    public static boolean getNotificationToggle() {
        return getSharedPreferences().getBoolean(KEY_NOTIFICATION_TOGGLE, true);
    }

    public static StatusBarNotificationConfig getStatusConfig() {
        String json = getSharedPreferences().getString(KEY_STATUS_BAR_NOTIFICATION_CONFIG, null);
        // A missing or empty string means no config was ever saved, so null is returned without
        // parsing.
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return JSON.parseObject(json, StatusBarNotificationConfig.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void saveStatusConfig(StatusBarNotificationConfig config) {
        getSharedPreferences().edit()
                .putString(KEY_STATUS_BAR_NOTIFICATION_CONFIG, JSON.toJSONString(config))
                .apply();
    }

    public static SharedPreferences getSharedPreferences() {
        return AppApplication.getAppContext().getSharedPreferences("im_user_settings", Context.MODE_PRIVATE);
    }
}
