package com.app.tanklib.util;

import java.util.Calendar;
import java.util.Date;

public class TimeUtil {
    private static final String[] WEEK_TEXT = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};

    /**
     * 周日 to 周六 for the given date.
     */
    public static String getWeekOfDateText(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return WEEK_TEXT[cal.get(Calendar.DAY_OF_WEEK) - 1];
    }

    /**
     * The week day text of the day offset days after date.
     */
    public static String getWeekOfDateText(Date date, int offset) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.add(Calendar.DATE, offset);
        return WEEK_TEXT[cal.get(Calendar.DAY_OF_WEEK) - 1];
    }
}
