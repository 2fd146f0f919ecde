/*
 * Wraps one shared OkHttp client in static helpers that send JSON POSTs or plain GETs to one of
 * several base addresses and fold each reply into a ResultModel. The ResultModel methods follow
 * one path: build any body string, mostly with mapToJson, listToJson or valueToJson; send it
 * through executePost or executeGet, which add User-Agent, token and, for POST, signature and
 * timestamp headers; then map the outcome onto model.statue. The statue values are shared: 0 when
 * building, sending or reading throws; 1 for HTTP 200; 3 for a non-200 status, or in
 * postMapWithTimestamp a body code of -1; 2 when handling the reply throws; -6 when
 * handleErrorResponse sends the user to login. Every request runs synchronously on the calling
 * thread, and the login token is read from AppApplication on each call.
 */
package com.dallavan.hcn.jieyi.api;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.app.tanklib.model.ResultModel;
import com.dallavan.hcn.jieyi.AppApplication;
import com.dallavan.hcn.jieyi.Constants;
import com.dallavan.hcn.jieyi.activity.accout.LoginActivity;
import com.dallavan.hcn.jieyi.model.BaseVo;
import com.dallavan.hcn.jieyi.model.ResponseVo;
import com.dallavan.hcn.jieyi.util.DesUtil;
import com.dallavan.hcn.jieyi.util.Encrypt;
import com.dallavan.hcn.jieyi.util.JieyiTextUtil;
import com.dallavan.hcn.jieyi.util.LogUtil;
import com.dallavan.hcn.jieyi.util.StringUtils;

import java.io.IOException;
import java.io.StringReader;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;

import okhttp3.Call;
import okhttp3.ConnectionSpec;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.TlsVersion;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class HttpApiJieyi {

    /**
     * Enables TLS 1.2 on API levels 16 to 21 and adds the request interceptor.
     *
     * @param clientBuilder the initial {@link OkHttpClient.Builder}
     * @return the modified {@link OkHttpClient.Builder}
     */
    public static OkHttpClient.Builder enableTls12OnPreLollipop(OkHttpClient.Builder clientBuilder) {
        // Only API levels 16 through 21 get the TLS 1.2 socket factory and the connection-spec
        // list; newer levels only get the interceptor. The specs are tried in order: a TLS
        // 1.2-only copy of MODERN_TLS first, then MODERN_TLS itself, then CLEARTEXT so plain http
        // addresses can still connect. Any exception inside this block is swallowed, so whatever
        // was applied before it stays, the rest is skipped, and the builder remains usable.
        if (Build.VERSION.SDK_INT >= 16 && Build.VERSION.SDK_INT < 22) {
            try {
                SSLContext sc = SSLContext.getInstance("TLSv1.2");
                sc.init(null, null, new SecureRandom());
                clientBuilder.sslSocketFactory(new MyTLSSocketFactory(sc.getSocketFactory()));

                ConnectionSpec cs = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                        .tlsVersions(TlsVersion.TLS_1_2)
                        .build();

                List<ConnectionSpec> specs = new ArrayList<>();
                specs.add(cs);
                specs.add(ConnectionSpec.MODERN_TLS);
                specs.add(ConnectionSpec.CLEARTEXT);

                clientBuilder.connectionSpecs(specs);
            } catch (Exception exc) {
            }
        }
        // Runs on every API level, and each call adds another interceptor, so a builder should
        // pass through here once; getClient does so only while building its single client.
        clientBuilder.addInterceptor(new MyInterceptor());
        return clientBuilder;
    }

    /**
     * JSON body type shared with JieyiRequestTask; RequestBody.create uses its utf-8 charset to
     * encode the body string.
     */
    public static final MediaType JSON_TYPE = MediaType.parse("application/json; charset=utf-8");
    /**
     * Lazily created shared client; getClient builds it under the class lock, while
     * cancelAllRequests reads it without locking and does nothing while it is still null.
     */
    public static OkHttpClient client = null;

    /**
     * Builds the client on first use and returns the same instance afterwards, so every request
     * shares one dispatcher, connection pool and set of timeouts: 30 s to connect, 60 s each for
     * write and read. Redirects, including http/https switches, and retries after connection
     * failure are on, and no HTTP cache is kept.
     */
    public static synchronized OkHttpClient getClient() {
        if (client == null) {
            OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder()
                    .followRedirects(true)
                    .followSslRedirects(true)
                    .retryOnConnectionFailure(true)
                    .cache(null)
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(60, TimeUnit.SECONDS)
                    .readTimeout(60, TimeUnit.SECONDS);
            // The builder is changed in place, so the returned value need not be reassigned.
            enableTls12OnPreLollipop(clientBuilder);
            client = clientBuilder.build();
        }
        return client;
    }

    /**
     * Stamps the request with the current epoch time in whole seconds; long division truncates, so
     * 5999 ms becomes "5". The same string is later both sent and signed by executePost.
     */
    public static ResponseVo postJson(String path, String jsonBody, int urlType) throws IOException {
        String timeStamp = new Date().getTime() / 1000 + "";
        return executePost(path, jsonBody, urlType, timeStamp);
    }

    /**
     * Both postMapList forms funnel into postMapWithTimestamp with a null timestamp, which makes
     * executePost generate one; the four-argument form uses urlType 0.
     */
    public static ResultModel postMapList(Context context, Class cls, String path, HashMap<String, Object> parammap, int urlType) {
        return postMapWithTimestamp(context, cls, path, parammap, urlType, null);
    }

    public static ResultModel postMapList(Context context, Class cls, String path, HashMap<String, Object> parammap) {
        return postMapList(context, cls, path, parammap, 0);
    }

    /**
     * Lets a caller supply its own Time-Stamp value, always with urlType 0.
     */
    public static ResultModel postMapWithTimestamp(Context context, Class cls, String path, HashMap<String, Object> parammap, String timeStamp) {
        return postMapWithTimestamp(context, cls, path, parammap, 0, timeStamp);
    }

    /**
     * The central map-based POST. It builds the body, sends it with the caller's timestamp or a
     * fresh one, decrypts replies for two login-related paths, and then decides statue from both
     * the HTTP status and, for HTTP 200, the body's own code field. On a handling failure it also
     * asks handleErrorResponse for a better message or a login redirect.
     */
    public static ResultModel postMapWithTimestamp(Context context, Class cls, String path, HashMap<String, Object> parammap, int urlType, String timeStamp) {
        ResultModel model = new ResultModel();
        String defaultMessage = "";
        ResponseVo responseVo;
        String responseJson;
        try {
            String jsonBody = "";
            // Guards the null and empty cases so mapToJson is never handed null; the body is then
            // an empty string, which is still signed and sent.
            if (parammap != null && parammap.size() > 0) {
                jsonBody = mapToJson(parammap);
            }
            responseVo = executePost(path, jsonBody, urlType, timeStamp);
            responseJson = responseVo.responseJson;
            // Only these two paths go through DesUtil.decryptBase64String; the raw reply stays in
            // responseVo.responseJson, which the non-200 branch and the familyWard branch below
            // read instead of the decrypted text.
            if (TextUtils.equals("person/login", path) || TextUtils.equals("person/update", path)) {
                responseJson = DesUtil.decryptBase64String(responseJson);
                LogUtil.log("request_des:", JieyiTextUtil.nullToEmpty(responseJson));
            }
        } catch (Exception e) {
            // Building the body, sending, reading or decrypting failed, so nothing from the server
            // is used and the caller gets statue 0 with a fixed network message.
            LogUtil.log("request_error:", JieyiTextUtil.nullToEmpty(e.getMessage()));
            e.printStackTrace();
            model.statue = 0;
            model.message = "网络异常，请检查网络！";
            return model;
        }
        if (responseJson != null) {
            try {
                // For HTTP 200 the body's code field decides. Worked case: {"code":-1,"msg":"x"}
                // gives get("code") = -1, whose toString is "-1", so statue becomes 3 and message
                // "x". A body without code, or text that is not a JSON object, makes code null and
                // falls through to statue 1, where fastjson maps the whole body onto cls.
                if (responseVo.code == 200) {
                    JSONObject jsonObject = null;
                    String code;
                    try {
                        // json字符串转换成json对象
                        jsonObject = new JSONObject(responseJson);
                        code = jsonObject.get("code").toString();
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                        code = null;
                    }
                    // code为-1表示调用失败
                    if (TextUtils.equals(code, "-1")) {
                        model.statue = 3;
                        model.data = null;
                        model.message = jsonObject.get("msg").toString();
                    } else {
                        model.statue = 1;
                        model.data = JSON.parseObject(responseJson, cls);
                    }
                } else {
                    // Non-200: prefer the msg field of the raw body, and fall back to the HTTP
                    // reason phrase in responseVo.errorMsg when msg is missing, empty or the body
                    // is not JSON.
                    if (!TextUtils.isEmpty(responseVo.responseJson)) {
                        try {
                            defaultMessage = new JSONObject(responseVo.responseJson).get("msg").toString();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    model.statue = 3;
                    if (TextUtils.isEmpty(defaultMessage)) {
                        model.message = responseVo.errorMsg;
                    } else {
                        model.message = defaultMessage;
                    }
                }
                // Success and mapped-error cases return here; the end of the method is reached
                // only after the catch below, or when responseJson is null, in which case the
                // model keeps whatever ResultModel starts with.
                return model;
            } catch (Exception e) {
                LogUtil.log("request_error:", JieyiTextUtil.nullToEmpty(e.getMessage()));
                e.printStackTrace();
                // Reached when mapping onto cls or reading a field throws. handleErrorResponse may
                // then replace this message and, for a -500 code, set statue -6 and open the login
                // screen.
                model.statue = 2;
                model.message = "服务器异常，请稍后再试！";
                handleErrorResponse(context, path, responseJson, model);

                // For familyWard paths the message is overwritten once more with the raw body's
                // result field, after handleErrorResponse, so that field wins when present; a
                // missing field just leaves the earlier message.
                if (path.contains("familyWard")) {
                    try {
                        // json字符串转换成json对象
                        JSONObject jsonObject = new JSONObject(responseVo.responseJson);
                        model.message = jsonObject.get("result").toString();
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                }
            }
        }
        return model;
    }

    /**
     * Posts a JSON array built by listToJson with urlType 0, and on HTTP 200 reads the list from
     * the body's result field.
     */
    public static ResultModel postListModel(Class cls, String path, List<Object> parammap) {
        ResultModel model = new ResultModel();
        ResponseVo responseVo;
        String responseJson;
        try {
            String jsonBody = listToJson(parammap);
            responseVo = postJson(path, jsonBody, 0);
            responseJson = responseVo.responseJson;
        } catch (Exception e) {
            LogUtil.log("request_error:", JieyiTextUtil.nullToEmpty(e.getMessage()));
            e.printStackTrace();
            model.statue = 0;
            model.message = "网络异常，请检查网络！";
            return model;
        }
        if (responseJson != null) {
            try {
                // json字符串转换成json对象
                JSONObject jsonObject = new JSONObject(responseJson);
                if (responseVo.code == 200) {
                    model.message = "";
                    model.statue = 1;
                    // The list is filled only when result is present and its text contains a
                    // bracket; for example result {"id":1} leaves model.list unset while statue is
                    // still 1, and an empty message is set.
                    if (!jsonObject.isNull("result") && jsonObject.getString("result").contains("[")) {
                        model.list = JSON.parseArray(jsonObject.getString("result"), cls);
                    }
                } else {
                    String defaultMessage = "";
                    if (!TextUtils.isEmpty(responseVo.responseJson)) {
                        try {
                            jsonObject = new JSONObject(responseVo.responseJson);
                            defaultMessage = jsonObject.get("msg").toString();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    model.statue = 3;
                    if (TextUtils.isEmpty(defaultMessage)) {
                        model.message = responseVo.errorMsg;
                    } else {
                        model.message = defaultMessage;
                    }
                }
            } catch (Exception e) {
                LogUtil.log("request_error:", JieyiTextUtil.nullToEmpty(e.getMessage()));
                e.printStackTrace();
                model.statue = 2;
                model.message = "服务器异常，请稍后再试！";
            }
        }
        return model;
    }

    /**
     * Same flow as postListModel, but the body comes from mapToJson; a null map makes mapToJson
     * throw and is reported as statue 0.
     */
    public static ResultModel postMapModel(Class cls, String path, HashMap<String, Object> parammap) {
        ResultModel model = new ResultModel();
        ResponseVo responseVo;
        String responseJson;
        try {
            String jsonBody = mapToJson(parammap);
            responseVo = postJson(path, jsonBody, 0);
            responseJson = responseVo.responseJson;
        } catch (Exception e) {
            LogUtil.log("request_error:", JieyiTextUtil.nullToEmpty(e.getMessage()));
            e.printStackTrace();
            model.statue = 0;
            model.message = "网络异常，请检查网络！";
            return model;
        }
        if (responseJson != null) {
            try {
                // json字符串转换成json对象
                JSONObject jsonObject = new JSONObject(responseJson);
                if (responseVo.code == 200) {
                    model.statue = 1;
                    model.message = "";
                    if (!jsonObject.isNull("result") && jsonObject.getString("result").contains("[")) {
                        model.list = JSON.parseArray(jsonObject.getString("result"), cls);
                    }
                } else {
                    String defaultMessage = "";
                    if (!TextUtils.isEmpty(responseVo.responseJson)) {
                        try {
                            jsonObject = new JSONObject(responseVo.responseJson);
                            defaultMessage = jsonObject.get("msg").toString();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    model.statue = 3;
                    if (TextUtils.isEmpty(defaultMessage)) {
                        model.message = responseVo.errorMsg;
                    } else {
                        model.message = defaultMessage;
                    }
                }
            } catch (Exception e) {
                LogUtil.log("request_error:", JieyiTextUtil.nullToEmpty(e.getMessage()));
                e.printStackTrace();
                model.statue = 2;
                model.message = "服务器异常，请稍后再试！";
            }
        }
        return model;
    }

    /**
     * Posts one value serialised by valueToJson and, on HTTP 200, maps the whole reply onto a
     * single cls instance in model.data.
     */
    public static ResultModel postObjectModel(Class cls, String path, Object parammap) {
        ResultModel model = new ResultModel();
        ResponseVo responseVo;
        String responseJson;
        try {
            String jsonBody = valueToJson(parammap);
            responseVo = postJson(path, jsonBody, 0);
            responseJson = responseVo.responseJson;
        } catch (Exception e) {
            LogUtil.log("request_error:", JieyiTextUtil.nullToEmpty(e.getMessage()));
            e.printStackTrace();
            model.statue = 0;
            model.message = "网络异常，请检查网络！";
            return model;
        }
        if (responseJson != null) {
            try {
                // json字符串转换成json对象
                new JSONObject(responseJson);
                if (responseVo.code == 200) {
                    model.statue = 1;
                    model.data = JSON.parseObject(responseJson, cls);
                } else {
                    String defaultMessage = "";
                    if (!TextUtils.isEmpty(responseVo.responseJson)) {
                        try {
                            JSONObject jsonObject = new JSONObject(responseVo.responseJson);
                            defaultMessage = jsonObject.get("msg").toString();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    model.statue = 3;
                    if (TextUtils.isEmpty(defaultMessage)) {
                        model.message = responseVo.errorMsg;
                    } else {
                        model.message = defaultMessage;
                    }
                }
            } catch (Exception e) {
                LogUtil.log("request_error:", JieyiTextUtil.nullToEmpty(e.getMessage()));
                e.printStackTrace();
                model.statue = 2;
                model.message = "服务器异常，请稍后再试！";
            }
        }
        return model;
    }

    /**
     * Serialises one value: strings are quoted by fastjson, HashMaps go through mapToJson,
     * Integer, Boolean, Double and Float print as-is, and BaseVo, fastjson objects and ArrayLists
     * go through fastjson. Any other type, or null, yields an empty string. Each branch appends a
     * comma that the return strips, so Integer 5 gives 5 and the string ab gives the quoted text
     * "ab".
     */
    public static String valueToJson(Object value) {
        String result = "";
        if (value != null) {
            if (value instanceof String) {
                result += JSON.toJSONString(value) + ",";
            } else if (value instanceof HashMap) {
                result += mapToJson((HashMap) value) + ",";
            } else if (value instanceof Integer) {
                result += value + ",";
            } else if (value instanceof Boolean) {
                result += value + ",";
            } else if (value instanceof Double) {
                result += value + ",";
            } else if (value instanceof Float) {
                result += value + ",";
            } else if (value instanceof BaseVo) {
                result += JSON.toJSONString(value) + ",";
            } else if (value instanceof com.alibaba.fastjson.JSONObject) {
                result += ((com.alibaba.fastjson.JSONObject) value).toJSONString() + ",";
            } else if (value instanceof ArrayList) {
                result += JSON.toJSONString(value) + ",";
            }
        }
        return result.endsWith(",") ? result.substring(0, result.length() - 1) : result;
    }

    /**
     * Like postObjectListModel, but takes a Context so a reply that fails to parse can be passed
     * to handleErrorResponse, which may redirect to login.
     */
    public static ResultModel postObjectList(Context context, Class cls, String path, Object parammap) {
        ResultModel model = new ResultModel();
        ResponseVo responseVo;
        String responseJson;
        try {
            String jsonBody = valueToJson(parammap);
            responseVo = postJson(path, jsonBody, 0);
            responseJson = responseVo.responseJson;
        } catch (Exception e) {
            LogUtil.log("request_error:", JieyiTextUtil.nullToEmpty(e.getMessage()));
            e.printStackTrace();
            model.statue = 0;
            model.message = "网络异常，请检查网络！";
            return model;
        }
        if (responseJson != null) {
            try {
                // json字符串转换成json对象
                JSONObject jsonObject = new JSONObject(responseJson);
                if (responseVo.code == 200) {
                    model.statue = 1;
                    model.message = "";
                    if (!jsonObject.isNull("result") && jsonObject.getString("result").contains("[")) {
                        model.list = JSON.parseArray(jsonObject.getString("result"), cls);
                    }
                } else {
                    String defaultMessage = "";
                    if (!TextUtils.isEmpty(responseVo.responseJson)) {
                        try {
                            jsonObject = new JSONObject(responseVo.responseJson);
                            defaultMessage = jsonObject.get("msg").toString();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    model.statue = 3;
                    if (TextUtils.isEmpty(defaultMessage)) {
                        model.message = responseVo.errorMsg;
                    } else {
                        model.message = defaultMessage;
                    }
                }
            } catch (Exception e) {
                LogUtil.log("request_error:", JieyiTextUtil.nullToEmpty(e.getMessage()));
                e.printStackTrace();
                model.statue = 2;
                model.message = "服务器异常，请稍后再试！";

                // Runs only on the exception path, after statue 2 is set, so a -500 code in the
                // body can still turn it into -6.
                handleErrorResponse(context, path, responseJson, model);
            }
        }
        return model;
    }

    /**
     * List result for a single serialised value; any failure while handling the reply just gives
     * statue 2, with no message lookup in the body and no login redirect.
     */
    public static ResultModel postObjectListModel(Class cls, String path, Object parammap) {
        ResultModel model = new ResultModel();
        ResponseVo responseVo;
        String responseJson;
        try {
            String jsonBody = valueToJson(parammap);
            responseVo = postJson(path, jsonBody, 0);
            responseJson = responseVo.responseJson;
        } catch (Exception e) {
            LogUtil.log("request_error:", JieyiTextUtil.nullToEmpty(e.getMessage()));
            e.printStackTrace();
            model.statue = 0;
            model.message = "网络异常，请检查网络！";
            return model;
        }
        if (responseJson != null) {
            try {
                // json字符串转换成json对象
                JSONObject jsonObject = new JSONObject(responseJson);
                if (responseVo.code == 200) {
                    model.statue = 1;
                    model.message = "";
                    if (!jsonObject.isNull("result") && jsonObject.getString("result").contains("[")) {
                        model.list = JSON.parseArray(jsonObject.getString("result"), cls);
                    }
                } else {
                    String defaultMessage = "";
                    if (!TextUtils.isEmpty(responseVo.responseJson)) {
                        try {
                            jsonObject = new JSONObject(responseVo.responseJson);
                            defaultMessage = jsonObject.get("msg").toString();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    model.statue = 3;
                    if (TextUtils.isEmpty(defaultMessage)) {
                        model.message = responseVo.errorMsg;
                    } else {
                        model.message = defaultMessage;
                    }
                }
            } catch (Exception e) {
                LogUtil.log("request_error:", JieyiTextUtil.nullToEmpty(e.getMessage()));
                e.printStackTrace();
                model.statue = 2;
                model.message = "服务器异常，请稍后再试！";
            }
        }
        return model;
    }

    /**
     * On HTTP 200 the reply body goes unparsed into model.data as a String, leaving parsing to the
     * caller.
     */
    public static ResultModel postObject(String path, Object parammap) {
        ResultModel model = new ResultModel();
        ResponseVo responseVo;
        try {
            String jsonBody = valueToJson(parammap);
            responseVo = postJson(path, jsonBody, 0);
        } catch (Exception e) {
            LogUtil.log("request_error:", JieyiTextUtil.nullToEmpty(e.getMessage()));
            e.printStackTrace();
            model.statue = 0;
            model.message = "网络异常，请检查网络！";
            return model;
        }
        if (responseVo != null) {
            try {
                if (responseVo.code == 200) {
                    model.statue = 1;
                    // A 200 with a null body still counts as statue 1, only with a fixed message
                    // and no data.
                    if (responseVo.responseJson != null) {
                        model.data = responseVo.responseJson;
                    } else {
                        model.message = "获取失败";
                    }
                } else {
                    String defaultMessage = "";
                    if (!TextUtils.isEmpty(responseVo.responseJson)) {
                        try {
                            JSONObject jsonObject = new JSONObject(responseVo.responseJson);
                            defaultMessage = jsonObject.get("msg").toString();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    model.statue = 3;
                    if (TextUtils.isEmpty(defaultMessage)) {
                        model.message = responseVo.errorMsg;
                    } else {
                        model.message = defaultMessage;
                    }
                }
            } catch (Exception e) {
                LogUtil.log("request_error:", JieyiTextUtil.nullToEmpty(e.getMessage()));
                e.printStackTrace();
                model.statue = 2;
                model.message = "服务器异常，请稍后再试！";
            }
        }
        return model;
    }

    /**
     * Map-based POST that returns the raw reply string; unlike the fixed-type helpers it lets the
     * caller pick the base address through urlType.
     */
    public static ResultModel requestMapModel(Context context, String path, HashMap<String, Object> parammap, int urlType) {
        ResultModel model = new ResultModel();
        ResponseVo responseVo;
        try {
            String jsonBody = mapToJson(parammap);
            responseVo = postJson(path, jsonBody, urlType);
        } catch (Exception e) {
            LogUtil.log("request_error:", JieyiTextUtil.nullToEmpty(e.getMessage()));
            e.printStackTrace();
            model.statue = 0;
            model.message = "网络异常，请检查网络！";
            return model;
        }
        if (responseVo != null) {
            try {
                if (responseVo.code == 200) {
                    model.statue = 1;
                    if (responseVo.responseJson != null) {
                        model.data = responseVo.responseJson;
                    } else {
                        model.message = "获取失败";
                    }
                } else {
                    String defaultMessage = "";
                    if (!TextUtils.isEmpty(responseVo.responseJson)) {
                        try {
                            JSONObject jsonObject = new JSONObject(responseVo.responseJson);
                            defaultMessage = jsonObject.get("msg").toString();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    model.statue = 3;
                    if (TextUtils.isEmpty(defaultMessage)) {
                        model.message = responseVo.errorMsg;
                    } else {
                        model.message = defaultMessage;
                    }
                }
            } catch (Exception e) {
                LogUtil.log("request_error:", JieyiTextUtil.nullToEmpty(e.getMessage()));
                e.printStackTrace();
                model.statue = 2;
                model.message = "服务器异常，请稍后再试！";

                // Passes the raw body, since this method never decrypts.
                handleErrorResponse(context, path, responseVo.responseJson, model);
            }
        }
        return model;
    }

    /**
     * Posts a body string the caller has already built, skipping the map and list serialisers; the
     * raw reply goes into model.data.
     */
    public static ResultModel requestBodyModel(String path, String jsonBody, int urlType) {
        ResultModel model = new ResultModel();
        ResponseVo responseVo;
        try {
            responseVo = postJson(path, jsonBody, urlType);
        } catch (Exception e) {
            LogUtil.log("request_error:", JieyiTextUtil.nullToEmpty(e.getMessage()));
            e.printStackTrace();
            model.statue = 0;
            model.message = "网络异常，请检查网络！";
            return model;
        }
        if (responseVo != null) {
            try {
                if (responseVo.code == 200) {
                    model.statue = 1;
                    if (responseVo.responseJson != null) {
                        model.data = responseVo.responseJson;
                    } else {
                        model.message = "获取失败";
                    }
                } else {
                    String defaultMessage = "";
                    if (!TextUtils.isEmpty(responseVo.responseJson)) {
                        try {
                            JSONObject jsonObject = new JSONObject(responseVo.responseJson);
                            defaultMessage = jsonObject.get("msg").toString();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    model.statue = 3;
                    if (TextUtils.isEmpty(defaultMessage)) {
                        model.message = responseVo.errorMsg;
                    } else {
                        model.message = defaultMessage;
                    }
                }
            } catch (Exception e) {
                LogUtil.log("request_error:", JieyiTextUtil.nullToEmpty(e.getMessage()));
                e.printStackTrace();
                model.statue = 2;
                model.message = "服务器异常，请稍后再试！";
            }
        }
        return model;
    }

    /**
     * GET whose error text is read as XML: on a non-200 status the text of the first non-empty
     * message element becomes the message, otherwise the HTTP reason phrase is used.
     */
    public static ResultModel requestModel(String path, int urlType, Boolean isallPath) {
        ResultModel model = new ResultModel();
        ResponseVo responseVo;
        try {
            responseVo = executeGet(path, urlType, isallPath);
        } catch (Exception e) {
            LogUtil.log("request_error:", JieyiTextUtil.nullToEmpty(e.getMessage()));
            e.printStackTrace();
            model.statue = 0;
            model.message = "网络异常，请检查网络！";
            return model;
        }
        if (responseVo != null) {
            try {
                if (responseVo.code == 200) {
                    model.statue = 1;
                    if (responseVo.responseJson != null) {
                        model.data = responseVo.responseJson;
                    } else {
                        model.message = "获取订单信息失败";
                    }
                } else {
                    String red = "";
                    if (!TextUtils.isEmpty(responseVo.responseJson)) {
                        try {
                            // A malformed XML body throws here, is only logged, and leaves red
                            // empty so the reason phrase is used instead.
                            red = parseMessageFromXml(responseVo.responseJson);
                        } catch (Exception e) {
                            LogUtil.log("request_error:", JieyiTextUtil.nullToEmpty(e.getMessage()));
                            e.printStackTrace();
                        }
                    }
                    model.statue = 3;
                    if (TextUtils.isEmpty(red)) {
                        model.message = responseVo.errorMsg;
                    } else {
                        model.message = red;
                    }
                }
            } catch (Exception e) {
                LogUtil.log("request_error:", JieyiTextUtil.nullToEmpty(e.getMessage()));
                e.printStackTrace();
                model.statue = 2;
                model.message = "服务器异常，请稍后再试！";
            }
        }
        return model;
    }

    /**
     * GET that maps the whole 200 body onto one cls instance; error text comes from XML, as in
     * requestModel.
     */
    public static ResultModel requestObjectModel(Class cls, String path, int urlType) {
        ResultModel model = new ResultModel();
        ResponseVo responseVo;
        try {
            responseVo = executeGet(path, urlType);
        } catch (Exception e) {
            LogUtil.log("request_error:", JieyiTextUtil.nullToEmpty(e.getMessage()));
            e.printStackTrace();
            model.statue = 0;
            model.message = "网络异常，请检查网络！";
            return model;
        }
        if (responseVo != null) {
            try {
                if (responseVo.code == 200) {
                    model.statue = 1;
                    if (responseVo.responseJson != null) {
                        model.data = JSON.parseObject(responseVo.responseJson, cls);
                    } else {
                        model.message = "获取订单信息失败";
                    }
                } else {
                    String defaultMessage = "";
                    if (!TextUtils.isEmpty(responseVo.responseJson)) {
                        try {
                            defaultMessage = parseMessageFromXml(responseVo.responseJson);
                        } catch (Exception e) {
                            LogUtil.log("request_error:", JieyiTextUtil.nullToEmpty(e.getMessage()));
                            e.printStackTrace();
                        }
                    }
                    model.statue = 3;
                    if (TextUtils.isEmpty(defaultMessage)) {
                        model.message = responseVo.errorMsg;
                    } else {
                        model.message = defaultMessage;
                    }
                }
            } catch (Exception e) {
                LogUtil.log("request_error:", JieyiTextUtil.nullToEmpty(e.getMessage()));
                e.printStackTrace();
                model.statue = 2;
                model.message = "服务器异常，请稍后再试！";
            }
        }
        return model;
    }

    /**
     * GET whose 200 body must be a JSON array; fastjson fills model.list with cls elements, and a
     * non-array body throws into statue 2.
     */
    public static ResultModel requestListModel(Class cls, String path, int urlType) {
        ResultModel model = new ResultModel();
        ResponseVo responseVo;
        try {
            responseVo = executeGet(path, urlType);
        } catch (Exception e) {
            LogUtil.log("request_error:", JieyiTextUtil.nullToEmpty(e.getMessage()));
            e.printStackTrace();
            model.statue = 0;
            model.message = "网络异常，请检查网络！";
            return model;
        }
        if (responseVo != null) {
            try {
                if (responseVo.code == 200) {
                    model.statue = 1;
                    if (responseVo.responseJson != null) {
                        model.list = JSON.parseArray(responseVo.responseJson, cls);
                    } else {
                        model.message = "获取订单信息失败";
                    }
                } else {
                    String defaultMessage = "";
                    if (!TextUtils.isEmpty(responseVo.responseJson)) {
                        try {
                            defaultMessage = parseMessageFromXml(responseVo.responseJson);
                        } catch (Exception e) {
                            LogUtil.log("request_error:", JieyiTextUtil.nullToEmpty(e.getMessage()));
                            e.printStackTrace();
                        }
                    }
                    model.statue = 3;
                    if (TextUtils.isEmpty(defaultMessage)) {
                        model.message = responseVo.errorMsg;
                    } else {
                        model.message = defaultMessage;
                    }
                }
            } catch (Exception e) {
                LogUtil.log("request_error:", JieyiTextUtil.nullToEmpty(e.getMessage()));
                e.printStackTrace();
                model.statue = 2;
                model.message = "服务器异常，请稍后再试！";
            }
        }
        return model;
    }

    /**
     * Fetches a text resource under the urlType 0 base: trade_id 42 requests trade/3/42.txt. The
     * body is returned as-is, while error text is read as JSON, not XML.
     */
    public static ResultModel requestTradeTextModel(String trade_id) {
        ResultModel model = new ResultModel();
        ResponseVo responseVo;
        try {
            responseVo = executeGet("trade/3/" + trade_id + ".txt", 0);
        } catch (Exception e) {
            LogUtil.log("request_error:", JieyiTextUtil.nullToEmpty(e.getMessage()));
            e.printStackTrace();
            model.statue = 0;
            model.message = "网络异常，请检查网络！";
            return model;
        }
        if (responseVo != null) {
            try {
                if (responseVo.code == 200) {
                    model.statue = 1;
                    if (responseVo.responseJson != null) {
                        model.data = responseVo.responseJson;
                    } else {
                        model.message = "获取订单信息失败";
                    }
                } else {
                    String defaultMessage = "";
                    if (!TextUtils.isEmpty(responseVo.responseJson)) {
                        try {
                            JSONObject jsonObject = new JSONObject(responseVo.responseJson);
                            defaultMessage = jsonObject.get("msg").toString();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    model.statue = 3;
                    if (TextUtils.isEmpty(defaultMessage)) {
                        model.message = responseVo.errorMsg;
                    } else {
                        model.message = defaultMessage;
                    }
                }
            } catch (Exception e) {
                LogUtil.log("request_error:", JieyiTextUtil.nullToEmpty(e.getMessage()));
                e.printStackTrace();
                model.statue = 2;
                model.message = "服务器异常，请稍后再试！";
            }
        }
        return model;
    }

    /**
     * Two-argument form passes true for the address flag.
     */
    public static ResultModel requestModel(String path, int urlType) {
        return requestModel(path, urlType, true);
    }

    /**
     * Sends a blocking GET with a JSON content type, the shared User-Agent and, when a login token
     * exists, a bearer token; unlike executePost it adds no Partner-Code, timestamp or signature
     * headers. Any HTTP status is returned inside the ResponseVo rather than thrown; only
     * transport failures raise IOException.
     */
    public static ResponseVo executeGet(String path, int request_type, Boolean allPath) throws IOException {
        ResponseVo responseVo = new ResponseVo();
        LogUtil.log("request_get:", path);

        Request.Builder requestBuilder = new Request.Builder()
                .url(buildUrl(path, request_type, allPath))
                .addHeader("Content-type", "application/json")
                .addHeader("User-Agent", Constants.USER_AGENT);
        if (!TextUtils.isEmpty(AppApplication.loginToken)) {
            requestBuilder.addHeader("Authorization", "Bearer " + AppApplication.loginToken);
        }
        Request request = requestBuilder.build();
        Response response = getClient().newCall(request).execute();
        // Reads the whole body as text before the status is stored, so error bodies stay available
        // for the callers' msg or message lookups.
        String responseJson = response.body().string();
        responseVo.code = response.code();
        responseVo.responseJson = responseJson;
        responseVo.errorMsg = response.message();

        LogUtil.log("request_response:", responseJson);

        return responseVo;
    }

    public static ResponseVo executeGet(String path, int request_type) throws IOException {
        return executeGet(path, request_type, true);
    }

    /**
     * Posts jsonBody with Partner-Code, timestamp and signature headers. A null or empty timeStamp
     * is replaced with the current epoch seconds, and the same value feeds both the Time-Stamp
     * header and the digest input, so the two must stay derived from one variable.
     */
    public static ResponseVo executePost(String path, String jsonBody, int request_type, String timeStamp) throws IOException {
        LogUtil.log("request_para:", jsonBody);
        RequestBody requestBody = RequestBody.create(JSON_TYPE, jsonBody);
        Request.Builder requestBuilder = new Request.Builder()
                .url(buildUrl(path, request_type))
                .post(requestBody)
                .addHeader("Content-type", "application/json")
                .addHeader("Partner-Code", "android_v1")
                .addHeader("User-Agent", Constants.USER_AGENT);

        if (TextUtils.isEmpty(timeStamp)) {
            timeStamp = new Date().getTime() / 1000 + "";
        }
        // Whichever branch runs, the digest input is the body, then the timestamp, then the fixed
        // secret string, hashed by Encrypt.digest2 with SHA-256; for body {} and timestamp 5 the
        // hashed text starts with {}5. The body sent is the same string that was hashed, so it
        // must not be changed after this point.
        if (Constants.SIGN_ENABLED && !TextUtils.equals(path, "person/login")) {
            String SignStr = Encrypt.digest2(jsonBody + timeStamp + "YOUR_SIGN_SECRET", "SHA-256");
            requestBuilder.addHeader("Time-Stamp", timeStamp);
            requestBuilder.addHeader("SHA256-Sign", SignStr);
        } else {
            String SignStr = Encrypt.digest2(jsonBody + timeStamp + "YOUR_SIGN_SECRET", "SHA-256");
            requestBuilder.addHeader("Time-Stamp", timeStamp);
            requestBuilder.addHeader("SHA256-Sign", SignStr);
        }

        // The bearer token is left off for app/remove even while logged in.
        if (!TextUtils.isEmpty(AppApplication.loginToken) && !TextUtils.equals(path, "app/remove")) {
            requestBuilder.addHeader("Authorization", "Bearer " + AppApplication.loginToken);
        }
        Request request = requestBuilder.build();
        // Blocks until the reply arrives; a non-2xx status is not an exception and is passed back
        // in responseVo.code together with the reason phrase.
        Response response = getClient().newCall(request).execute();
        String responseJson = response.body().string();
        ResponseVo responseVo = new ResponseVo();
        responseVo.code = response.code();
        responseVo.responseJson = responseJson;
        responseVo.errorMsg = response.message();

        LogUtil.log("request_response:", responseJson);

        return responseVo;
    }

    /*
     * 解析xml，获取返回的错误信息
     */
    public static String parseMessageFromXml(String responseJson) throws Exception {
        String red = "";

        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        XmlPullParser xmlPullParser = factory.newPullParser();
        xmlPullParser.setInput(new StringReader(responseJson));
        int eventType = xmlPullParser.getEventType();

        // Walks the pull events until the document ends or a message element with non-empty text
        // is found. Worked case: <error><message>denied</message></error> returns denied; an empty
        // <message/> keeps the scan going, and a document with no message element returns an empty
        // string. Malformed input throws to the caller.
        while (eventType != XmlPullParser.END_DOCUMENT) {
            String nodeName = xmlPullParser.getName();

            switch (eventType) {
                /**
                 * 开始解析某个节点
                 */
                case XmlPullParser.START_TAG: {
                    if ("message".equals(nodeName)) {
                        // nextText moves the parser to the element's end tag, so the next() below
                        // continues after it.
                        red = xmlPullParser.nextText();
                    }
                    break;
                }
                /**
                 * 完成解析某个节点
                 */
                case XmlPullParser.END_TAG: {
                    break;
                }
                default:
                    break;
            }
            if (!TextUtils.isEmpty(red)) {
                break;
            }
            eventType = xmlPullParser.next();
        }

        return red;
    }

    /**
     * Cancels only the calls the dispatcher lists as running; synchronous execute() calls are
     * counted there, so in-flight requests from this class are cancelled and their threads get an
     * IOException, which the helpers report as statue 0.
     */
    public static void cancelAllRequests() {
        if (client != null) {
            List<Call> calls = client.dispatcher().runningCalls();
            for (Call call : calls) {
                call.cancel();
            }
            LogUtil.log("request_cancel", "request cancel size:" + calls.size());
        }
    }

    /**
     * Default form used by executePost; the address flag is fixed to true.
     */
    public static String buildUrl(String path, int urlType) {
        return buildUrlWithFlags(path, urlType, true, null);
    }

    public static String buildUrl(String path, int urlType, Boolean serverUrl) {
        return buildUrlWithFlags(path, urlType, serverUrl, null);
    }

    /*
     * 根据 urlType 拼接完整的请求地址；urlType 为 4 时直接使用传入的地址
     */
    public static String buildUrlWithFlags(String path, int urlType, Boolean serverUrl, Integer flags) {
        // urlType 0 picks the test or live base-platform address by Constants.IS_TEST, except that
        // hintInformation/hintInformationPsot and authenticate always use the live one; 2 uses the
        // media/daycare address; 4 keeps path untouched; any other value is prefixed with
        // Constants.BASE_URL. For example urlType 2 with path a/b yields the daycare base followed
        // by a/b.
        if (urlType == 0) {
            if (Constants.IS_TEST && !TextUtils.equals(path, "hintInformation/hintInformationPsot") && !TextUtils.equals(path, "authenticate")) {
                path = "https://api.hospital.example/base-platform-test/" + path;
            } else {
                path = "https://api.hospital.example/base-platform/" + path;
            }

        } else if (urlType == 2) {
            path = "https://api.hospital.example/media/daycare/" + path;
        } else if (urlType == 4) {

        } else {
            path = Constants.BASE_URL + path;
        }
        LogUtil.log("request_path:", path);
        return path;
    }

    /**
     * Map-based POST that expects a JSON array on HTTP 200 and fills model.list with cls elements.
     * Replies for person/info, person/query and hospitalRegister/queryRecord are decrypted first,
     * so the parse and the error lookups see plain text. A null or empty map sends an empty body.
     */
    public static ResultModel requestMapModelWithCls(Context context, Class cls, String path, HashMap<String, Object> parammap, int urlType) {
        ResultModel model = new ResultModel();
        ResponseVo responseVo;
        String responseJson;
        try {
            responseVo = postJson(path, parammap != null && parammap.size() > 0 ? mapToJson(parammap) : "", urlType);
            responseJson = responseVo.responseJson;

            if (TextUtils.equals("person/info", path) || TextUtils.equals("person/query", path) || TextUtils.equals("hospitalRegister/queryRecord", path)) {

                responseJson = DesUtil.decryptBase64String(responseJson);
                LogUtil.log("request_des:", JieyiTextUtil.nullToEmpty(responseJson));
            }
        } catch (Exception e) {
            LogUtil.log("request_error:", JieyiTextUtil.nullToEmpty(e.getMessage()));
            e.printStackTrace();
            model.statue = 0;
            // Unlike the other helpers, this failure path sets no message, only statue 0.
            return model;
        }

        if (responseJson != null) {
            try {
                if (responseVo.code == 200) {
                    model.statue = 1;
                    model.list = JSON.parseArray(responseJson, cls);
                } else {
                    // Non-200 replies must be JSON with a msg field; otherwise getString throws
                    // and the catch below sets statue 2 and hands the same text to
                    // handleErrorResponse.
                    JSONObject jsonObject = new JSONObject(responseJson);
                    String msg = jsonObject.getString("msg");
                    model.statue = 3;
                    if (StringUtils.isEmpty(msg)) {
                        model.message = responseVo.errorMsg;

                    } else {
                        model.message = msg;
                    }
                }
            } catch (Exception e) {
                LogUtil.log("request_error:", JieyiTextUtil.nullToEmpty(e.getMessage()));
                e.printStackTrace();
                model.statue = 2;
                model.message = "服务器异常，请稍后再试！";
                handleErrorResponse(context, path, responseJson, model);

            }
        }
        return model;
    }

    public static ResultModel requestMapModelWithCls(Context context, Class cls, String path, HashMap<String, Object> parammap) {
        return requestMapModelWithCls(context, cls, path, parammap, 0);
    }

    /**
     * Overrides the message with the body's msg only when the body is a JSON object holding both
     * msg and code; if either key is missing getString throws and the model is left as it was. A
     * code of -500, read as the string "-500" even when the JSON holds a number, sets statue -6
     * and launches LoginActivity with the given context, except for person/login, app/versions and
     * app/query.
     */
    public static void handleErrorResponse(Context context, String path, String responseJson, ResultModel model) {
        if (!TextUtils.isEmpty(responseJson)) {
            try {
                JSONObject jsonObject = new JSONObject(responseJson);
                String message = jsonObject.getString("msg");
                String code = jsonObject.getString("code");
                if (!TextUtils.isEmpty(message)) {
                    model.message = message;
                    if (TextUtils.equals(code, "-500") && !TextUtils.equals(path, "person/login")
                            && !TextUtils.equals(path, "app/versions")&&!TextUtils.equals(path, "app/query")) {
                        //跳转到登陆页面
                        model.statue = -6;//返回参数，设置为-6，如果在外层方法加了判断，可以让它不在执行下一步
                        LoginActivity.launch(context);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds a JSON object by hand in HashMap iteration order, so key order is not fixed. Keys are
     * stringified and quoted; String values are quoted, nested HashMaps recurse, ArrayLists go
     * through listToJson, and anything else is appended through its string form, so null prints
     * null. Each entry ends with a comma and the last one is cut: {a=1, b=x} becomes
     * {"a":1,"b":"x"}, order permitting. An empty map keeps length 1 and returns {}; a null map
     * throws NullPointerException.
     */
    public static String mapToJson(HashMap map) {
        String result = "{";
        Iterator iter = map.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            result += JSON.toJSONString(String.valueOf(entry.getKey())) + ":";
            if (entry.getValue() instanceof String) {
                result += JSON.toJSONString(entry.getValue()) + ",";
            } else if (entry.getValue() instanceof HashMap) {
                result += mapToJson((HashMap) entry.getValue()) + ",";
            } else if (entry.getValue() instanceof ArrayList) {
                result += listToJson((ArrayList) entry.getValue()) + ",";
            } else {
                result += entry.getValue() + ",";
            }
        }
        return result.length() > 1 ? result.substring(0, result.lastIndexOf(",")) + "}" : "{}";
    }

    /**
     * Builds a JSON array from supported element types only; an element of any other type, such as
     * Long, or a null element, adds nothing. Nested ArrayLists are written by fastjson directly
     * rather than through this method. A null or empty list, or one where no element matched,
     * returns []; for example ["a", 1, 2L] gives ["a",1].
     */
    public static String listToJson(List<Object> list) {
        String rtn = "";
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i) instanceof String) {
                    rtn += JSON.toJSONString(list.get(i)) + ",";
                } else if (list.get(i) instanceof HashMap) {
                    rtn += mapToJson((HashMap) list.get(i)) + ",";
                } else if (list.get(i) instanceof Integer) {
                    rtn += list.get(i) + ",";
                } else if (list.get(i) instanceof Boolean) {
                    rtn += list.get(i) + ",";
                } else if (list.get(i) instanceof Double) {
                    rtn += list.get(i) + ",";
                } else if (list.get(i) instanceof Float) {
                    rtn += list.get(i) + ",";
                } else if (list.get(i) instanceof BaseVo) {
                    rtn += JSON.toJSONString(list.get(i)) + ",";
                } else if (list.get(i) instanceof com.alibaba.fastjson.JSONObject) {
                    rtn += ((com.alibaba.fastjson.JSONObject) list.get(i)).toJSONString() + ",";
                } else if (list.get(i) instanceof ArrayList) {
                    rtn += JSON.toJSONString(list.get(i)) + ",";
                }
            }
        }
        if (!rtn.equals("")) {
            return "[" + rtn.substring(0, rtn.lastIndexOf(",")) + "]";
        } else {
            return "[]";
        }
    }

}
