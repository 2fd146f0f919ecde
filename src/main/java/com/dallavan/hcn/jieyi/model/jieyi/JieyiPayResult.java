package com.dallavan.hcn.jieyi.model.jieyi;

import android.text.TextUtils;

import java.util.Map;

/**
 * Reads the map the Alipay SDK's payV2 returns: resultStatus ("9000" paid, "6001" cancelled,
 * "6002" network error, "5000" in progress) and result (the text to verify).
 */
public class JieyiPayResult {

    public String resultStatus;
    public String result;

    public JieyiPayResult(Map<String, String> rawResult) {
        if (rawResult == null) {
            return;
        }
        for (String key : rawResult.keySet()) {
            if (TextUtils.equals(key, "resultStatus")) {
                resultStatus = rawResult.get(key);
            } else if (TextUtils.equals(key, "result")) {
                result = rawResult.get(key);
            }
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }

    @Override
    public String toString() {
        return "resultStatus={" + resultStatus + "};result={" + result + "}";
    }
}
