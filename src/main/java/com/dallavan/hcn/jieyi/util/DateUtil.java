/*
 * Date helpers built on SimpleDateFormat and Calendar: parsing strings to Date or millis,
 * formatting with fixed or caller-given patterns, calendar arithmetic, ages and month differences,
 * and a relative "time ago" label in Chinese. The static formats below are single shared
 * instances, reused by parseDateTimeToMillis, formatDateOnly and formatRelativeDate; most other
 * methods build a new SimpleDateFormat on each call. Parse failures are mostly swallowed and
 * reported through a sentinel value: 0 millis, null, -1 or the original string, depending on the
 * method.
 */
package com.dallavan.hcn.jieyi.util;

import com.app.tanklib.util.StringUtil;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class DateUtil {
    /**
     * yyyy-MM-dd HH:mm:ss
     */
    public static DateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * yyyy年MM月dd日
     */
    public static  DateFormat chineseDateFormat = new SimpleDateFormat("yyyy年MM月dd日");
    /**
     * yyyy年MM月
     */
    public static DateFormat yearMonthFormat = new SimpleDateFormat("yyyy年MM月");
    /**
     * yyyy-MM-dd
     */
    public static DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * MM.dd
     */
    public static DateFormat monthDayFormat = new SimpleDateFormat("MM.dd");

    /**
     * Captures the current time once, at class load, and is never refreshed.
     */
    public static Calendar calendar = Calendar.getInstance();


    public static long parseDateTimeToMillis(String dateTime) {
        long templong = 0L;
        try {
            // Uses the shared yyyy-MM-dd HH:mm:ss format; a string that fails to parse gives 0.
            templong = dateTimeFormat.parse(dateTime).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return templong;
    }

    public static String formatRelativeTime(long createTime) {
        // Zero or negative timestamps yield an empty string.
        return createTime > 0L ? formatRelativeDate(new Date(createTime)) : "";
    }

    /**
     * 判断正负天数
     */
    public static int getDaysAgo(Date currentDate) {
        Calendar today = Calendar.getInstance();
        Calendar oldCalendar = Calendar.getInstance();
        oldCalendar.setTime(currentDate);
        long arg = today.getTimeInMillis() - oldCalendar.getTimeInMillis();
        // Integer division truncates toward zero: 36 hours ago gives 1 and 36 hours ahead gives
        // -1, so future dates come out negative.
        long day = arg / (1000 * 60 * 60 * 24);
        return Integer.parseInt(String.valueOf(day));
    }

    /*
     * 判断时间格式是否有效
     * yyyy-MM-dd
     *
     * */
    public static boolean isValidDate(String str, String formatStyle) {
        if (!StringUtil.isEmpty(str)) {
            boolean convertSuccess = true;
            // 指定日期格式为四位年/两位月份/两位日期，注意yyyy-MM-dd中的格式关系──小写的mm表示的是分钟
            SimpleDateFormat format = new SimpleDateFormat(formatStyle);
            try {
                // Non-lenient parsing rejects out-of-range fields such as day 30 in month 02,
                // which lenient parsing would roll into the next month; any exception, including
                // one from a null pattern, turns into false.
                format.setLenient(false);
                format.format(format.parse(str));
            } catch (Exception e) {
                // 如果throw java.text.ParseException或者NullPointerException，就说明格式不对
                convertSuccess = false;
            }
            return convertSuccess;
        }
        return false;
    }

    /**
     * 格式化显示日期
     * 返回多少天前or日期？
     */
    public static String formatRelativeDate(Date date) {
        long now = System.currentTimeMillis();
        long delta = (now - date.getTime()) / 1000;
        // delta is in whole seconds; one day or more switches the label to day counting.
        if (delta >= 24 * 60 * 60) {
            Calendar calendarToday = new GregorianCalendar();
            calendarToday.setTime(new Date(now));
            calendarToday.set(Calendar.HOUR_OF_DAY, 23);
            calendarToday.set(Calendar.MINUTE, 59);
            calendarToday.set(Calendar.SECOND, 59);
            calendarToday.set(Calendar.MILLISECOND, 999);
            // Days are counted up to the end of today, not from now. At 10:00, a time from 09:00
            // the previous day (25 hours back) is 38 hours 59 minutes before midnight, so it shows
            // "1天前".
            long day = (calendarToday.getTimeInMillis() - date.getTime()) / 86400000;
            if (day <= 30) {
                return day + "天前";
            } else {
                // getYear is the year minus 1900 on both sides, so equal values mean the same
                // calendar year, and the short MM.dd form is used.
                if (date.getYear() == new Date().getYear()) {
                    return monthDayFormat.format(date);
                } else {
                    return formatDateOnly(date.getTime());
                }
            }
        } else {
            // Future times (negative delta) and anything under a minute both show "刚刚"; 7200
            // seconds gives "2小时前".
            if (delta < 0) {
                return "刚刚";
            } else if (delta < 60) {
                return "刚刚";
            } else if (delta < 3600) {
                return delta / 60 + "分钟前";
            } else if (delta < 24 * 3600) {
                return delta / 3600 + "小时前";
            } else if (delta < 24 * 3600) {
                return delta / 3600 + "小时前";
            }
        }
        return "...";
    }

    public static Date parseDateWithPattern(String pattern, String text) {
        // The text is first checked with non-lenient parsing; the second parse uses a fresh,
        // lenient format, and null comes back for empty or invalid text.
        if (isValidDate(text, pattern)) {
            SimpleDateFormat format;
            try {
                format = new SimpleDateFormat(pattern);
                return format.parse(text);
            } catch (java.text.ParseException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 给日期加上小时数/天数/月数/年数，返回加后的日期
     *
     * @param format (y-年/M-月/d-日/H-小时)
     * @return Date
     */
    public static Date addToDate(Date date, String format, int amount) {
        Calendar gc = Calendar.getInstance();
        gc.setTime(date);
        // The calendar is prepared before this check; a null or empty unit returns null, and an
        // unrecognised unit returns the date unchanged.
        if (format == null || format.equals("")) {
            return null;
        } else if (format.equals("y")) {
            // Field numbers 1, 2, 5 and 10 are Calendar.YEAR, MONTH, DATE and HOUR; negative
            // amounts subtract.
            gc.add(1, amount);
        } else if (format.equals("M")) {
            gc.add(2, amount);
        } else if (format.equals("d")) {
            gc.add(5, amount);
        } else if (format.equals("H")) {
            gc.add(10, amount);
        }
        return gc.getTime();

    }


    /**
     * 按指定格式将日期字符串转换为毫秒，格式为空串时使用yyyy-MM-dd HH:mm
     */
    public static long parseToMillis(String dateStr, String pattern) {
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        // Only the empty string selects the default yyyy-MM-dd HH:mm pattern; unparsable input
        // gives 0.
        if (!"".equals(pattern)) {
            dateFormat = new SimpleDateFormat(pattern);
        }
        long mils = 0;
        try {
            mils = dateFormat.parse(dateStr).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return mils;
    }


    public static int getMonthsAgo(Date date) {
        Calendar now = Calendar.getInstance();
        Calendar calendar2 = Calendar.getInstance();
        calendar2.setTime(date);
        int iYear = now.get(Calendar.YEAR) - calendar2.get(Calendar.YEAR);
        int iMonth = now.get(Calendar.MONTH) - calendar2.get(Calendar.MONTH);
        // Counts month boundaries and ignores days: from month index 10 of last year to month
        // index 1 of this year gives 12 + (1 - 10) = 3.
        return iYear * 12 + iMonth;
    }


    // Use Calendar class
    public static int getAge(Date birthDateTime) throws Exception {

        // [1]
        Calendar currentCal = Calendar.getInstance();
        // A birth time later than now throws, which getAgeFromString turns into -1.
        if (currentCal.getTime().before(birthDateTime)) {
            throw new IllegalArgumentException(
                    "The birthDay is before Now.It's unbelievable!");
        }

        int currYear = currentCal.get(Calendar.YEAR);
        int currMt = currentCal.get(Calendar.MONTH);
        int currDay = currentCal.get(Calendar.DAY_OF_MONTH);

        // [2]
        Calendar birthDateCal = Calendar.getInstance();
        birthDateCal.setTime(birthDateTime);
        int birthYear = birthDateCal.get(Calendar.YEAR);
        int birthMt = birthDateCal.get(Calendar.MONTH);
        int birthDay = birthDateCal.get(Calendar.DAY_OF_MONTH);

        // [3]
        int calc = currYear - birthYear;

        // Subtracts a year unless this year's birthday has been reached; Calendar months are
        // zero-based on both sides. Birth month 5 day 15 against current month 5 day 14, with the
        // years 24 apart, gives 23.
        if (currMt <= birthMt) {
            if (currMt == birthMt && currDay >= birthDay) {
                // do nothing
            } else {
                // 今年生日还没到
                calc--;
            }
        }

        return calc;
    }

    // build the friendly date
    public static String addAndFormat(Date theDate, String dataType, int flag,
                                      String pa) {
        theDate = addToDate(theDate, dataType, flag);
        // A null pattern falls back to yyyy-MM-dd HH:mm:ss; with a pattern given, a null date from
        // addToDate yields null.
        if (pa != null) {
            return formatWithPattern(theDate, pa);
        }
        return formatDateTime(theDate);
    }

    // time to string
    public static String formatMillis(DateFormat fm, long curtMils) {
        return fm.format(new Date(curtMils));
    }

    // format to string
    public static String formatDateTime(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sdf.format(date);
    }

    /**
     * 0表示AM，1表示PM
     */
    public static int getAmPmFlag(String dateTime, String format) {
        // Only the text before the first colon is read as the hour: "13:30" gives 1, "09:05" gives
        // 0, and empty or non-numeric input gives -1.
        if (!StringUtils.isEmpty(dateTime)) {
            String[] hourMinuteArr = dateTime.split(":");
            int ampmFlag;
            try {
                int hour = Integer.parseInt(hourMinuteArr[0]);
                if (hour < 12) {// 0表示AM，1表示PM
                    ampmFlag = 0;
                } else {
                    ampmFlag = 1;
                }
                return ampmFlag;
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return -1;
    }


    /**
     * 根据dateString转成Date，再计算年龄
     */
    public static int getAgeFromString(String dateString, String formatStyle) {
        DateFormat format = new SimpleDateFormat(formatStyle);
        // Stays -1 when parsing fails or the date lies in the future.
        int age = -1;
        try {
            Date date = format.parse(dateString);
            age = getAge(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return age;
    }

    /**
     * 获取时间，格式为yyyy-MM-dd
     * @param currenttime long 当前时间
     */
    public static String formatDateOnly(long currenttime) {
        return dateFormat
                .format(new Date(currenttime));
    }

    /**
     * Returns the given date in the format specified by the given pattern
     * string.
     * 时间格式化
     *
     * @param pattern
     *            date format specification, see
     *            {@linkplain SimpleDateFormat}
     * @param date
     *            the date to format
     * @return the date formatted as specified by the pattern
     */
    public static String formatWithPattern(String pattern, Date date) {
        // Takes the pattern first and does not check for a null date, unlike the overload below,
        // which returns null for one.
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        return sdf.format(date);
    }

    public static String formatWithPattern(Date date, String pattern) {
        String resultDate = null;
        if (date != null) {
            SimpleDateFormat sdf = new SimpleDateFormat(pattern);
            resultDate = sdf.format(date);
        }
        return resultDate;
    }

    /**
     * 方法功能 ：将一个时间格式字符串转换为另一个时间格式
     *
     * @param strDate     源时间字符串
     * @param sourcePatt  源字符串的格式
     * @param formatPatt  目的字符串的格式
     * @return 目的时间字符串
     */
    public static String convertDatePattern(String strDate, String sourcePatt, String formatPatt) {
        if (strDate == null || strDate.equals("")) {
            return null;
        }

        // One formatter does both jobs: it parses with the source pattern, then applyPattern
        // switches it to the target pattern, so going from yyyyMMdd to yyyy-MM-dd turns eight
        // digits into a dashed date. Null or empty input gives null, and text that fails to parse
        // is returned as it is.
        SimpleDateFormat sdf = new SimpleDateFormat(sourcePatt, Locale.getDefault());
        Date date = null;

        try {
            date = sdf.parse(strDate);
            sdf.applyPattern(formatPatt);

        } catch (Exception e) {
            return strDate;
        }

        return sdf.format(date);
    }

}
