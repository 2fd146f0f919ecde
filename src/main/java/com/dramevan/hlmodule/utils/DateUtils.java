package com.dramevan.hlmodule.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class DateUtils {

    /**
     * Rewrites a date from one pattern to another, e.g. ("20010701", "yyyyMMdd", "yyyy-MM-dd") gives
     * "2001-07-01". A value that doesn't fit the first pattern gives "".
     */
    public static String formatDateTime(String value, String fromPattern, String toPattern) {
        try {
            SimpleDateFormat from = new SimpleDateFormat(fromPattern, Locale.CHINA);
            from.setLenient(false);
            return new SimpleDateFormat(toPattern, Locale.CHINA).format(from.parse(value));
        } catch (ParseException e) {
            return "";
        }
    }
}
