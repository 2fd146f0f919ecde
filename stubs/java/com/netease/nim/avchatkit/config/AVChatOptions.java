// Stand-in for NetEase AVChatKit: what the app tells the call kit (screen to open from a call notification, its icon, how to sign out).
package com.netease.nim.avchatkit.config;

import android.app.Activity;
import android.content.Context;

public abstract class AVChatOptions {
    public Class<? extends Activity> entranceActivity;
    public int notificationIconRes;

    /** Called when the account is signed out while a call screen is open. */
    public abstract void logout(Context context);
}
