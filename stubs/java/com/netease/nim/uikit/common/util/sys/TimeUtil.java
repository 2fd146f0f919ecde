// Stand-in for NetEase NIM UIKit: how a message time is shown in a list (time today, 昨天 yesterday, else the date).
package com.netease.nim.uikit.common.util.sys;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public final class TimeUtil {
    private TimeUtil() {
    }

    /** With abbreviate, yesterday and older days are shown without the time of day. */
    public static String getTimeShowString(long milliseconds, boolean abbreviate) {
        Date date = new Date(milliseconds);
        String time = new SimpleDateFormat("HH:mm", Locale.CHINA).format(date);

        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        long startOfToday = today.getTimeInMillis();
        long startOfYesterday = startOfToday - 24L * 60 * 60 * 1000;

        if (milliseconds >= startOfToday) {
            return time;
        }
        if (milliseconds >= startOfYesterday) {
            return abbreviate ? "昨天" : "昨天 " + time;
        }
        String day = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(date);
        return abbreviate ? day : day + " " + time;
    }
}
