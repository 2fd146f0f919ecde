package com.dallavan.hcn.jieyi.util;

import android.icu.text.Transliterator;

import java.util.Locale;

/**
 * Pinyin of Chinese names, used to sort hospitals, departments and doctors.
 */
public class PingYinUtil {
    private static Transliterator transliterator;

    /**
     * Lower-case pinyin without tones or spaces, e.g. "张三" gives "zhangsan". Other characters
     * are kept; null gives "".
     */
    public static String getPingYin(String text) {
        if (text == null) {
            return "";
        }
        synchronized (PingYinUtil.class) {
            if (transliterator == null) {
                transliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII");
            }
            return transliterator.transliterate(text).replace(" ", "").toLowerCase(Locale.ROOT);
        }
    }
}
