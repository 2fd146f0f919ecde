package com.dallavan.hcn.jieyi.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.Locale;

public class CommonUtil {
    public static final String WECHAT_PACKAGE = "com.tencent.mm";
    public static final String ALIPAY_PACKAGE = "com.eg.android.AlipayGphone";

    /**
     * An identity number in the one form used to compare two of them: trimmed, a lower-case "x"
     * made upper-case, and a 15-digit number turned into its 18-digit form. null gives "".
     */
    public static String normalizeIdNo(String idNo) {
        if (idNo == null) {
            return "";
        }
        String id = idNo.trim().toUpperCase(Locale.ROOT);
        if (id.length() == 15) {
            String converted = new IdcardValidator().convert15To18(id);
            if (converted != null) {
                return converted;
            }
        }
        return id;
    }

    public static String normalizeId(String idNo) {
        return normalizeIdNo(idNo);
    }

    public static String formatIdNo(String idNo) {
        return normalizeIdNo(idNo);
    }

    public static String formatIdentifyNo(String idNo) {
        return normalizeIdNo(idNo);
    }

    public static String formatIdCard(String idNo) {
        return normalizeIdNo(idNo);
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Same as isNetworkAvailable; shows nothing.
     */
    public static boolean checkNetwork(Context context) {
        return isNetworkAvailable(context);
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isWeixinInstalled(Context context) {
        return isAppInstalled(context, WECHAT_PACKAGE);
    }

    public static boolean isWeChatInstalled(Context context) {
        return isWeixinInstalled(context);
    }

    public static boolean isAlipayInstalled(Context context) {
        return isAppInstalled(context, ALIPAY_PACKAGE);
    }

    /**
     * Two decimals, e.g. 20.0 gives "20.00"; null gives "0.00".
     */
    public static String formatMoney(Double money) {
        return new DecimalFormat("0.00").format(money == null ? 0d : money);
    }

    /**
     * An 11-digit phone number with the middle four digits hidden, e.g. "138****5678". Other
     * values are returned as they are.
     */
    public static String formatPhoneNumber(String phone) {
        if (phone == null || phone.length() != 11) {
            return phone;
        }
        return phone.substring(0, 3) + "****" + phone.substring(7);
    }

    /**
     * The text of a file in the app's assets, e.g. the bundled hospitals.json; "" when it cannot
     * be read.
     */
    public static String readAssetText(Context context, String fileName) {
        InputStream in = null;
        try {
            in = context.getAssets().open(fileName);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    public static String readFile(Context context, String fileName) {
        return readAssetText(context, fileName);
    }
}
