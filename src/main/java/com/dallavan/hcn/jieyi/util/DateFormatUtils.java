package com.dallavan.hcn.jieyi.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class DateFormatUtils {

    /**
     * Reads date in fromPattern and writes it in toPattern, e.g. "2020-01-02 08:00:00" from
     * "yyyy-MM-dd HH:mm:ss" to "yyyy-MM-dd" gives "2020-01-02". A date that does not parse is
     * returned unchanged.
     */
    public static String reformat(String date, String fromPattern, String toPattern) {
        try {
            return new SimpleDateFormat(toPattern, Locale.CHINA)
                    .format(new SimpleDateFormat(fromPattern, Locale.CHINA).parse(date));
        } catch (ParseException e) {
            return date;
        }
    }
}
