/*
 * Static helpers for showing text: they mask names, card numbers and other strings with '*', turn
 * null or placeholder strings into "", map AM/PM/ALL codes to Chinese labels, and attach a click
 * span. maskCardNo relies on maskSegment, and the other methods stand alone. No method keeps any
 * state.
 */
package com.dallavan.hcn.jieyi.util;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ClickableSpan;

import com.dallavan.hcn.jieyi.model.jieyi.JieyiCard;

public class JieyiTextUtil {
    /**
     * Keeps the first leftLen and the last rightLen characters and replaces the rest with '*'.
     */
    public static String maskSegment(String src, int leftLen, int rightLen) {
        // The result stays "" for null or empty input, for a negative length, or when the two kept
        // parts overlap, for example leftLen 3 and rightLen 4 on a 6-character string.
        String target = "";
        if (TextUtils.isEmpty(src))
            return target;

        int len = src.length();
        if (leftLen < 0 || rightLen < 0 || leftLen + rightLen > len)
            return target;

        // Each index falls into one of three ranges: kept prefix, starred middle or kept suffix.
        // For example, "ABCDEFGH" with 3 and 3 gives "ABC**FGH".
        for (int i = 0; i < len; i++) {
            if (i < leftLen) {
                target += src.charAt(i);
                continue;
            }
            if (i >= leftLen && i < len - rightLen)
                target += "*";
            else if (i >= len - rightLen)
                target += src.charAt(i);
        }

        return target;
    }

    public static String nullToEmpty(String str) {
        // The literal text "null" is also mapped to "".
        return str == null || TextUtils.isEmpty(str) || str.equals("null") ? "" : str;
    }

    public static String translatePeriod(String period) {
        if (!TextUtils.isEmpty(period)) {
            if (TextUtils.equals(period, "AM"))
                return "上午";
            else if (TextUtils.equals(period, "PM"))
                return "下午";
            else if (TextUtils.equals(period, "ALL"))
                return "全天";
        } else {
            return "";
        }
        // Any value other than AM, PM or ALL comes back unchanged.
        return period;
    }

    /**
     * 去除字符串两边空格
     */
    public static String trimOrEmpty(String str) {
        return str != null ? str.trim() : "";
    }

    /**
     * 判断字符串是否为空
     *
     * @return true：为空或者无效，false：有效
     */
    public static Boolean isEmptyValue(String str) {
        // Unlike TextUtils.isEmpty, this also counts a single space or the literal "null" as
        // empty. A string of two or more spaces counts as a value.
        if (str == null || str.equals(" ") || str.equals("null"))
            return true;

        return TextUtils.isEmpty(str);

    }

    /**
     * Keeps the first and last character and stars the rest, but a 2-character name keeps only its
     * first character. For example, "ABCD" gives "A**D" and "AB" gives "A*". A 1-character name is
     * returned as is, and null or empty gives "".
     */
    public static String maskName(String name) {
        if (!TextUtils.isEmpty(name)) {
            int strLen = name.length();
            if (strLen == 1)
                return name;
            if (strLen == 2)
                return name.substring(0, 1) + "*";
            else if (strLen == 3)
                return name.substring(0, 1) + "*" + name.substring(strLen - 1, strLen);
            else if (strLen >= 4) {
                StringBuffer buff = new StringBuffer();
                for (int i = 0; i < strLen - 2; i++)
                    buff.append("*");
                name = name.substring(0, 1) + buff.toString() + name.substring(strLen - 1, strLen);
            }
            return name;
        }
        return "";
    }

    public static String maskCardNo(JieyiCard card) {
        String cardNo = card.cardNo;

        // Card types "2" and "3" keep 3 characters at each end. Other cards are masked only when
        // exactly 15 characters long, keeping 6 in front and 4 at the end with 5 stars between.
        // All other numbers are returned unmasked.
        if (TextUtils.equals("2", card.cardType) || TextUtils.equals("3", card.cardType))
            cardNo = maskSegment(cardNo, 3, 3);
        else if (cardNo.length() == 15)
            cardNo = maskSegment(cardNo, 6, 4);

        return cardNo;
    }

    public static SpannableStringBuilder setClickSpan(SpannableStringBuilder sb, int start, int length, ClickableSpan clickableSpan) {
        // The span covers start up to start+length, with the end excluded.
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted later at either edge outside the span. The
        // same builder is returned so calls can be chained.
        sb.setSpan(clickableSpan, start, start + length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return sb;
    }

}
