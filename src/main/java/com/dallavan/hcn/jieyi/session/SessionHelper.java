package com.dallavan.hcn.jieyi.session;

import android.content.Context;

import com.netease.nim.uikit.api.NimUIKit;

/**
 * Opens IM conversations (with a doctor's IM account) in the UI kit.
 */
public class SessionHelper {

    /**
     * Called once the UI kit is started. The app adds no custom message types or session actions
     * to the kit's chat screen, so there is nothing to register.
     */
    public static void init() {
    }

    /**
     * Opens the one-to-one chat with account.
     */
    public static void startP2PSession(Context context, String account) {
        NimUIKit.startP2PSession(context, account);
    }
}
