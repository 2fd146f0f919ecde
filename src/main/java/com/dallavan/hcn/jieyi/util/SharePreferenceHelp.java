/*
 * Reads and writes string values in one private preferences file named by FILE_NAME, so a value
 * saved by putDefaultString is what getDefaultString returns for the same key.
 */
package com.dallavan.hcn.jieyi.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 默认 SharedPreferences 的读写
 */
public class SharePreferenceHelp {
  private static final String FILE_NAME = "default_sp";

  public static String getDefaultString(Context context, String key, String defaultValue) {
    SharedPreferences pref = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    // Returns defaultValue when the key has never been written.
    return pref.getString(key, defaultValue);
  }

  public static void putDefaultString(Context context, String key, String value) {
    SharedPreferences pref = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = pref.edit();
    editor.putString(key, value);
    editor.commit();
  }
}
