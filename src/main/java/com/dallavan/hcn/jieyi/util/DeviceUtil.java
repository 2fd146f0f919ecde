package com.dallavan.hcn.jieyi.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.dallavan.hcn.jieyi.model.DeviceVo;

import java.util.UUID;

public class DeviceUtil {
    /**
     * The lowest Android release the SDKs started in AppApplication (push, IM, speech) run on.
     */
    public static final int MIN_SDK_FOR_SDKS = Build.VERSION_CODES.LOLLIPOP;

    /**
     * A restricted device runs an Android release older than the SDKs support; AppApplication
     * then starts none of them. Every other device is not restricted.
     */
    public static boolean isRestrictedDevice() {
        return Build.VERSION.SDK_INT < MIN_SDK_FOR_SDKS;
    }

    /**
     * The device facts sent when the device is bound to or unbound from an account. uuid is the
     * ANDROID_ID, or, where there is none, a random id kept in the app's preferences so it stays
     * the same between runs.
     */
    public static DeviceVo getDeviceInfo(Context context) {
        DeviceVo vo = new DeviceVo();
        vo.manufacturer = Build.MANUFACTURER;
        vo.model = Build.MODEL;
        vo.platform = "Android";
        vo.version = Build.VERSION.RELEASE;
        vo.uuid = getUuid(context);
        return vo;
    }

    private static String getUuid(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (!TextUtils.isEmpty(androidId)) {
            return androidId;
        }
        SharedPreferences preferences = context.getSharedPreferences("device_info", Context.MODE_PRIVATE);
        String uuid = preferences.getString("uuid", null);
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
            preferences.edit().putString("uuid", uuid).apply();
        }
        return uuid;
    }
}
