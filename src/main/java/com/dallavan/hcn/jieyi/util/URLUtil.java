/*
 * Extracts the query string from a URL and splits it into a key-to-value map, with getQueryParams
 * building on getQueryString.
 */
package com.dallavan.hcn.jieyi.util;

import android.text.TextUtils;

import com.dallavan.hcn.jieyi.Constants;

import java.util.HashMap;
import java.util.Map;

/**
 * URL网址相关工具类
 */
public class URLUtil {

  public static String getBaseUrl() {
    return Constants.BASE_URL;
  }

  /***
   * 从URL地址中取出query string部分
   */
  public static String getQueryString(String url) {
    if (TextUtils.isEmpty(url)) {
      return null;
    }

    url = url.trim();
    String[] items = url.split("[?]");
    // Only the text between the first and second '?' is returned, so "a?x=1?y" yields "x=1";
    // without a '?' the result is null.
    return items.length > 1 && items[1] != null ? items[1] : null;
  }

  /***
   * get a map of url query parameters
   */
  public static Map<String, String> getQueryParams(String url) {
    if (TextUtils.isEmpty(url)) {
      return null;
    }

    final String queryString = URLUtil.getQueryString(url);

    if (TextUtils.isEmpty(queryString)) {
      return null;
    }

    final Map<String, String> paramMap = new HashMap<String, String>();
    final String[] queryItems = queryString.split("[&]");
    for (String item : queryItems) {
      // Items without a value are dropped and text after a second '=' is lost: "a=1&b&c==2&t=x=y"
      // gives a=1, c="" and t=x. A repeated key keeps its last value.
      String[] items = item.split("[=]");
      if (items.length > 1) {
        if (!TextUtils.isEmpty(items[1])) {
          paramMap.put(items[0], items[1]);
        } else {
          paramMap.put(items[0], "");
        }
      }
    }

    return paramMap;
  }
}
