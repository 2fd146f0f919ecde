package com.dramevan.hlmodule.utils;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.dramevan.hlmodule.c.BSINCPManager;

import java.net.URLDecoder;
import java.util.HashMap;

/**
 * Helpers of the nursing H5 pages: the parameters added to their addresses, the answers to their
 * dallavan:// commands and the check of the signature they send.
 */
public class HLUtils {

    /**
     * Adds the module's parameters to a page address: merchantCode, platform, appVersion and
     * timestamp (the one a page signs its dallavan:// calls with). A "#" route stays at the end.
     */
    public static String addPars(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        String fragment = "";
        int hash = url.indexOf('#');
        if (hash >= 0) {
            fragment = url.substring(hash);
            url = url.substring(0, hash);
        }
        String merchantCode = BSINCPManager.getInstance(context).getMerchantCode();
        StringBuilder sb = new StringBuilder(url);
        sb.append(url.contains("?") ? (url.endsWith("?") || url.endsWith("&") ? "" : "&") : "?");
        sb.append("merchantCode=").append(Uri.encode(merchantCode == null ? "" : merchantCode));
        sb.append("&platform=android");
        sb.append("&appVersion=").append(Uri.encode(AppInfoUtils.getVersionName(context)));
        sb.append("&timestamp=").append(System.currentTimeMillis());
        return sb.append(fragment).toString();
    }

    /**
     * Calls the page's function callback(param). Nothing is called when callback is empty. Runs on
     * the main thread.
     */
    public static void callJsMethod(Context context, String callback, String param, final WebView webView) {
        if (TextUtils.isEmpty(callback) || webView == null) {
            return;
        }
        final String js = "javascript:" + callback + "(" + param + ")";
        if (!BSINCPManager.getInstance(context).isProduct()) {
            Log.i(BSINCPManager.getInstance(context).getMerchantCode(), "js回调字符串：" + js);
        }
        Runnable call = new Runnable() {
            @Override
            public void run() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    webView.evaluateJavascript(js, new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String value) {
                        }
                    });
                } else {
                    webView.loadUrl(js);
                }
            }
        };
        if (context instanceof Activity) {
            ((Activity) context).runOnUiThread(call);
        } else {
            webView.post(call);
        }
    }

    /**
     * A dallavan:// call is signed by the page: sign = md5(timestamp + openid + merchantCode) in hex.
     * Returns false when a part is missing or the signature differs.
     */
    public static boolean checkSignPass(Activity activity, String callback, String timestamp, String openid, String sign, WebView webView) {
        String merchantCode = BSINCPManager.getInstance(activity).getMerchantCode();
        if (TextUtils.isEmpty(timestamp) || TextUtils.isEmpty(openid) || TextUtils.isEmpty(sign)) {
            Log.i(String.valueOf(merchantCode), callback + ": 签名参数缺失");
            return false;
        }
        String expected = Md5Utils.md5ToHex(timestamp + openid + (merchantCode == null ? "" : merchantCode));
        if (!expected.equalsIgnoreCase(sign)) {
            Log.i(String.valueOf(merchantCode), callback + ": 签名校验失败");
            return false;
        }
        return true;
    }

    /** The part after "?", or null when there is none. */
    public static String getUrlQuery(String url) {
        if (url == null) {
            return null;
        }
        int index = url.indexOf("?");
        if (index != -1) {
            return url.substring(index + 1);
        }
        return null;
    }

    /** The name=value pairs of a query, values URL-decoded; an empty map for null. */
    public static HashMap<String, String> parseUrlParams(String query) {
        HashMap<String, String> result = new HashMap<String, String>();
        if (query == null) {
            return result;
        }
        for (String parm : query.split("&")) {
            int index = parm.indexOf("=");
            if (index > 0) {
                String key = parm.substring(0, index);
                String value = parm.substring(index + 1);
                try {
                    result.put(key.trim(), URLDecoder.decode(value, "UTF-8"));
                } catch (Exception e) {
                    // a value that doesn't decode is left out
                }
            }
        }
        return result;
    }

    public static int getScreenWidth(Context context) {
        return ViewUtils.getScreenWidth(context);
    }

    public static int getScreenHeight(Context context) {
        return ViewUtils.getScreenHeight(context);
    }
}
