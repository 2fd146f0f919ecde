// Stand-in for Alipay SDK: no Alipay can be reached here, so every payment ends unpaid (resultStatus 6001, the payer left it); a test may set another answer.
package com.alipay.sdk.app;

import android.app.Activity;
import android.net.Uri;

import com.alipay.sdk.util.H5PayResultModel;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    /** The status every payment ends with: not paid, the payer left the payment. */
    public static final String STATUS_UNPAID = "6001";
    /** Host of Alipay's payment pages for the web, the pages payInterceptorWithUrl takes over. */
    private static final String H5_PAY_HOST = "mclient.alipay.com";

    private static volatile String answer = STATUS_UNPAID;

    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    /** For tests only: the status the next payments end with (null sets it back to unpaid). */
    public static void answerWith(String resultStatus) {
        answer = resultStatus == null ? STATUS_UNPAID : resultStatus;
    }

    /** Pays the signed order; answers with resultStatus, result and memo. */
    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        String status = answer;
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", status);
        result.put("result", "");
        result.put("memo", STATUS_UNPAID.equals(status) ? "用户中途取消" : "");
        return result;
    }

    /**
     * Takes over the loading of an Alipay payment page: returns true for such a page and tells the
     * callback, on a thread of its own, how the payment ended. Other pages are left to the caller.
     */
    public boolean payInterceptorWithUrl(String url, boolean isShowPayLoading, final H5PayCallback callback) {
        if (url == null) {
            return false;
        }
        Uri uri = Uri.parse(url);
        boolean web = "http".equals(uri.getScheme()) || "https".equals(uri.getScheme());
        if (!web || !H5_PAY_HOST.equals(uri.getHost())) {
            return false;
        }
        final H5PayResultModel result = new H5PayResultModel();
        result.setResultCode(answer);
        result.setReturnUrl("");
        new Thread(new Runnable() {
            @Override
            public void run() {
                callback.onPayResult(result);
            }
        }).start();
        return true;
    }
}
