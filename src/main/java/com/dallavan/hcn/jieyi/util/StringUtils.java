/*
 * Small null-tolerant string helpers built on TextUtils and one regular expression.
 */
package com.dallavan.hcn.jieyi.util;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils {

  public static boolean isLengthMatch(String code, int length) {
    // Requires a positive length equal to the code's length, so an empty or null code never
    // matches.
    return !StringUtils.isEmpty(code) && length > 0 && length == code.length();
  }

  public static boolean isEmpty(String str) {
    return (str == null || str.length() <= 0);
  }

  public static String substringBefore(String str, CharSequence separator) {
    if (isEmpty(str)) {
      return str;
    }

    final int pos = TextUtils.indexOf(str, separator);
    final String simpleStr;
    if (pos >= 0) {
      simpleStr = TextUtils.substring(str, 0, pos);
    } else {
      simpleStr = "";
    }
    // When the separator is missing or sits at index 0, the whole string comes back: "ab-c" with
    // "-" gives "ab", but "-abc" gives "-abc".
    return !TextUtils.isEmpty(simpleStr) ? simpleStr : str;
  }

  public static String substringBetween(String str, CharSequence open, CharSequence close) {
    if (isEmpty(str)) {
      return "";
    }

    final int start = TextUtils.indexOf(str, open);
    final int end = TextUtils.indexOf(str, close);
    if (start >= 0 && end >= 0 && end > start) {
      // The result includes open but not close: "x[ab]y" with "[" and "]" gives "[ab".
      return TextUtils.substring(str, start, end);
    }
    return "";
  }

  public static boolean isCodeFormat(String str) {
    Pattern pattern = Pattern.compile("[A-Z]\\d{9}");
    Matcher matcher = pattern.matcher(str);
    return matcher.matches();
  }
}
