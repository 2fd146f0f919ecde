package com.dallavan.hcn.jieyi.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Checks resident identity numbers of mainland China (GB 11643): the 18-digit form with its
 * check character, and the old 15-digit form.
 */
public class IdcardValidator {
    /**
     * The first two digits: province-level region codes.
     */
    private static final Set<String> PROVINCE_CODES = new HashSet<>(Arrays.asList(
            "11", "12", "13", "14", "15", "21", "22", "23", "31", "32", "33", "34", "35", "36", "37",
            "41", "42", "43", "44", "45", "46", "50", "51", "52", "53", "54", "61", "62", "63", "64",
            "65", "71", "81", "82", "91"));
    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final char[] CHECK_CODES = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};

    /**
     * True for a valid 18-digit number (region, birth date and check character) or a valid
     * 15-digit one (region and birth date). A lower-case "x" is accepted as check character.
     */
    public boolean isValidIdcard(String idcard) {
        if (idcard == null) {
            return false;
        }
        if (idcard.length() == 15) {
            return isValid15Idcard(idcard);
        }
        return isValid18Idcard(idcard);
    }

    public boolean isValid18Idcard(String idcard) {
        if (idcard == null || !idcard.matches("\\d{17}[0-9Xx]")) {
            return false;
        }
        if (!PROVINCE_CODES.contains(idcard.substring(0, 2)) || !isValidDate(idcard.substring(6, 14))) {
            return false;
        }
        return Character.toUpperCase(idcard.charAt(17)) == checkCode(idcard.substring(0, 17));
    }

    public boolean isValid15Idcard(String idcard) {
        if (idcard == null || !idcard.matches("\\d{15}")) {
            return false;
        }
        return PROVINCE_CODES.contains(idcard.substring(0, 2)) && isValidDate("19" + idcard.substring(6, 12));
    }

    /**
     * The 18-digit form of a 15-digit number: "19" is put before the two-digit birth year and the
     * check character is appended. Returns null for a number that is not a valid 15-digit one.
     */
    public String convert15To18(String idcard) {
        if (!isValid15Idcard(idcard)) {
            return null;
        }
        String body = idcard.substring(0, 6) + "19" + idcard.substring(6);
        return body + checkCode(body);
    }

    private static char checkCode(String first17) {
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (first17.charAt(i) - '0') * WEIGHTS[i];
        }
        return CHECK_CODES[sum % 11];
    }

    /**
     * yyyyMMdd that exists in the calendar, from 1900 on and not in the future.
     */
    private static boolean isValidDate(String yyyyMMdd) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
        format.setLenient(false);
        try {
            Date date = format.parse(yyyyMMdd);
            return Integer.parseInt(yyyyMMdd.substring(0, 4)) >= 1900 && !date.after(new Date());
        } catch (ParseException e) {
            return false;
        }
    }
}
