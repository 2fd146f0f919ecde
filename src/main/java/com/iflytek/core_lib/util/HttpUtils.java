/*
 * Sends a JSON body by HTTP POST on a new background thread and reports the outcome through an
 * IHttpCallBack with a ResponseBean. A null URL returns at once without any callback. Callbacks
 * run on the worker thread, so callers that touch UI must switch threads themselves.
 */
package com.iflytek.core_lib.util;

import com.iflytek.core_lib.ResponseBean;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

public final class HttpUtils {

    public static void postJson(final String url,final  String body, final IHttpCallBack callBack) {

        if (url == null) {
            return;
        }

        final ResponseBean responseBean = new ResponseBean();

        LogUtil.d("Zxl", url);
        LogUtil.d("Zxl", body);

        final Thread thread = new Thread() {
            @Override
            public void run() {
                super.run();
                HttpURLConnection connection = null;
                try {
                    URL ueConfigUrl = new URL(url);
                    connection = (HttpURLConnection) ueConfigUrl.openConnection();
                    connection.setDoOutput(true);
                    // The connect phase is limited to 60 * 1000 = 60000 ms; only connecting is
                    // given a limit here.
                    connection.setConnectTimeout(60 * 1000);
                    connection.setDoInput(true);
                    connection.setUseCaches(false);
                    connection.setInstanceFollowRedirects(true);
                    connection.setRequestMethod("POST");
                    connection.setRequestProperty("Content-Type", "application/json");
                    // The body is written as UTF-8, and the stream is closed before the response
                    // code is requested.
                    OutputStreamWriter out = new OutputStreamWriter(connection.getOutputStream(), "UTF-8");
                    try {
                        out.append(body);
                        out.flush();
                    } finally {
                        out.close();
                    }
                    LogUtil.d("Zxl", connection.getResponseCode() + "");
                    // The code is stored before branching, so onFailure for a non-200 reply still
                    // carries it.
                    responseBean.setCode(connection.getResponseCode());
                    // Only exactly 200 counts as success; any other status, e.g. 201 or 404, goes
                    // to onFailure with res set to an error text plus the code.
                    if (connection.getResponseCode() == 200) {
                        String result = "";
                        BufferedReader br = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
                        try {
                            String line;
                            while ((line = br.readLine()) != null) {
                                // readLine drops line terminators, so a multi-line body arrives
                                // joined into one line.
                                result += line;
                            }
                            LogUtil.d("Zxl", result);
                        } finally {
                            br.close();
                        }
                        responseBean.setRes(result);
                        callBack.onSuccess(responseBean);
                    } else {
                        responseBean.setRes("请求错误," + connection.getResponseCode());
                        callBack.onFailure(responseBean);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    // Any IOException, including a connect timeout, reports onFailure with a fixed
                    // network message; the code field is set only if the response code was read
                    // before the failure.
                    responseBean.setRes("请求异常,请检查网络");
                    callBack.onFailure(responseBean);
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        };

        thread.start();
    }
}
