/*
 * Sends the nursing module's HTTP requests and hands their JSON answers back on the main thread.
 * loadConfig builds the address from getBaseUrl, and get enqueues it on one shared OkHttpClient,
 * whose interceptor can move the request to another server given by a system property. Each answer
 * is parsed as a code, msg and data envelope and posted to mCallback through mainHandler; every
 * failure goes through fail the same way. mEnvironment and the client are static and shared by all
 * instances, and the environment is read afresh on each request.
 */
package com.dramevan.hlmodule.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dramevan.hlmodule.c.BSINCPManager;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Requests of the nursing module to its own server. The server is picked by the environment set
 * in setmEnvironment (the same hosts BSINCPManager.getImageServer names); answers reach the
 * OnRequestCallback on the main thread.
 */
public class BSNursingHttp {

    /**
     * Handed back to the callback so it can tell which request answered.
     */
    public static final int REQUEST_LOAD_CONFIG = 1;

    /**
     * Changing it affects only requests built afterwards, in every instance.
     */
    public static int mEnvironment = BSINCPManager.ENV_PRODUCT;

    /**
     * Built on first use and shared by every instance.
     */
    private static OkHttpClient client;

    public Context mContext;
    /**
     * Read on the main thread when an answer is delivered, so setting it to null drops answers
     * still pending.
     */
    public OnRequestCallback mCallback;
    /**
     * OkHttp calls back on its own threads; this handler moves every delivery to the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public BSNursingHttp(Context context, OnRequestCallback callback) {
        mContext = context;
        mCallback = callback;
    }

    public static void setmEnvironment(int environment) {
        mEnvironment = environment;
    }

    public static String getBaseUrl() {
        // Any value other than ENV_PRODUCT selects the development host.
        return mEnvironment == BSINCPManager.ENV_PRODUCT ? "https://hlapp.example/ywy-cloud-wxap-gateway/"
                : "http://base.dev.example/";
    }

    /**
     * Synchronized, so concurrent first calls build a single client.
     */
    private static synchronized OkHttpClient getClient() {
        if (client == null) {
            // A connect or read longer than 10 s fails the call and reaches onFailure.
            client = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(10, TimeUnit.SECONDS)
                    .addInterceptor(new Interceptor() {
                        // The app's server setting (the jieyi.server property the app's Constants.getServer
                        // reads), applied as its api.MyInterceptor does: scheme, host and port replaced,
                        // path and query kept. This module does not use the app's classes.
                        @Override
                        public Response intercept(Chain chain) throws IOException {
                            Request request = chain.request();
                            // Read on every request, so a change takes effect without rebuilding
                            // the client.
                            String server = System.getProperty("jieyi.server");
                            if (server != null && server.length() > 0) {
                                HttpUrl target = HttpUrl.parse(server);
                                // HttpUrl.parse returns null for text that is not an http or https
                                // address; the thrown IOException fails the call through
                                // onFailure.
                                if (target == null) {
                                    throw new IOException("jieyi.server is not an http(s) address: " + server);
                                }
                                // The property's scheme, host and port replace the request's; a
                                // property with no port gets its scheme's default port from
                                // HttpUrl.
                                request = request.newBuilder().url(request.url().newBuilder()
                                        .scheme(target.scheme()).host(target.host()).port(target.port())
                                        .build()).build();
                            }
                            return chain.proceed(request);
                        }
                    })
                    .build();
        }
        return client;
    }

    /**
     * Asks for the H5 address of a merchant; the answer's data is that address.
     *
     * @param merchantCode the merchant (institution) code given to BSINCPManager
     * @param userType     whose page: "patient"
     */
    public void loadConfig(String merchantCode, String userType) {
        // A null merchant code is sent as an empty value, so the parameter is always present.
        HttpUrl url = HttpUrl.get(getBaseUrl() + "merchant/config").newBuilder()
                .addQueryParameter("merchantCode", merchantCode == null ? "" : merchantCode)
                .addQueryParameter("userType", userType)
                .build();
        get(url, REQUEST_LOAD_CONFIG);
    }

    private void get(HttpUrl url, final int requestCode) {
        Request request = new Request.Builder().url(url).get().build();
        getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Covers network errors, timeouts, cancellation and the interceptor's IOException.
                fail(call, requestCode, e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // A non-2xx status is reported as, for example, "HTTP 404".
                    if (!response.isSuccessful() || response.body() == null) {
                        fail(call, requestCode, "HTTP " + response.code());
                        return;
                    }
                    // fastjson returns null for empty text and throws for text that is not a JSON
                    // object; the catch below reports the throw.
                    JSONObject json = JSON.parseObject(response.body().string());
                    if (json == null) {
                        fail(call, requestCode, "empty response");
                        return;
                    }
                    // A missing code reads as 0; a server error code still arrives through
                    // onSucsess, so callers must check code.
                    final int code = json.getIntValue("code");
                    final String msg = json.getString("msg");
                    final NetResult result = new NetResult(code, msg, json.getString("data"));
                    final Call finalCall = call;
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mCallback != null) {
                                mCallback.onSucsess(finalCall, requestCode, code, msg, result);
                            }
                        }
                    });
                } catch (Exception e) {
                    fail(call, requestCode, e.getMessage());
                } finally {
                    // Closing in finally releases the connection on every path, the early returns
                    // included.
                    response.close();
                }
            }
        });
    }

    private void fail(final Call call, final int requestCode, final String msg) {
        // Failures are posted like successes, so both callbacks run on the main thread.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mCallback != null) {
                    mCallback.onFailure(call, requestCode, msg);
                }
            }
        });
    }
}
