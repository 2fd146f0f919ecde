/*
 * Saves and reads one URL string in a private SharedPreferences file whose name equals its key;
 * commit writes synchronously, and getHLUrl returns an empty string rather than null when nothing
 * is saved.
 */
package com.dramevan.hlmodule.utils;

import android.content.Context;

public class SPUtils {
    public static final String HL_URL = "hl_url";

    public static void saveHLUrl(Context context,String url){
        context.getSharedPreferences(HL_URL, Context.MODE_PRIVATE).edit().putString(HL_URL, url).commit();
    }

    public static String getHLUrl(Context context){
        return context.getSharedPreferences(HL_URL, Context.MODE_PRIVATE).getString(HL_URL, "");
    }
}
