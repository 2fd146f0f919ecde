package com.dramevan.hlmodule.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

/**
 * Links of the nursing pages that the app handles itself instead of the web view.
 */
public class HealthyCareUtils {

    /**
     * A "tel:" link opens the dialer with the number. Returns true when the link was handled here,
     * false to let the caller go on with it.
     *
     * @param title title for a page opened from the link ("" for none)
     */
    public static boolean parseHealthyCareUrl(Context context, String url, String title) {
        if (TextUtils.isEmpty(url) || !url.toLowerCase().startsWith("tel:")) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }
}
