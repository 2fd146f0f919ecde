// Stand-in for NetEase NIM UIKit: the pinyin table the contact search sorts by; here only whether it was set up.
package com.netease.nim.uikit.business.contact.core.query;

import android.content.Context;

public final class PinYin {
    private static Context context;

    private PinYin() {
    }

    public static void init(Context context) {
        PinYin.context = context.getApplicationContext();
    }

    public static boolean validate() {
        return context != null;
    }
}
