/*
 * Process-wide entry point reached through getInstance. initSDK stores the context, opens the
 * "tag" preferences and starts the speech utility. getUrl builds a signed redirect URL and
 * remembers the channel, terminal tag, user id and URL. initJsBridge wires a RegisterMethod onto a
 * web view. The two register methods post JSON to an endpoint derived from the remembered URL,
 * filling missing fields from those remembered values. They post only within 24 hours of the
 * "time" that the jump handlers write, so initSDK and getUrl must both run before them.
 */
package com.iflytek.core_lib;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.iflytek.cloud.Setting;
import com.iflytek.cloud.SpeechUtility;
import com.iflytek.core_lib.Bridge.BridgeWebView;
import com.iflytek.core_lib.util.HttpUtils;
import com.iflytek.core_lib.util.IHttpCallBack;
import com.iflytek.core_lib.util.ParamFilter;
import com.iflytek.core_lib.util.SignUtil;
import com.iflytek.core_lib.util.StringUtils2;
import com.iflytek.core_lib.util.UrlUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class XFXY {

    public static XFXY xfxy;
    public SharedPreferences sharedPreferences;
    /**
     * Set by initSDK, so getContext returns null before that call.
     */
    public static Context mContext;
    public String terminalTag;
    public String userId;
    public String channel;
    public String url;

    public static Context getContext() {
        return mContext;
    }

    public RegisterMethod registerMethod;

    /**
     * Lazily creates the single shared instance on first call.
     */
    public static XFXY getInstance() {

        if (xfxy == null) {
            xfxy = new XFXY();
        }
        return xfxy;
    }

    /**
     * 使用初始化，传入相应的参数得到跳转的链接（值得注意的是有些值的顺序）
     *
     * @param secret         签名用的的私钥
     * @param tag            channel
     * @param loginTag       terminaltag
     * @param url            终点的URL
     * @param userId         用户id
     * @param age            年龄
     * @param application_id entrance
     * @param other          sex
     * @param otherParam     链接自带参数的 json
     * @return encodeUrl
     */
    public String getUrl(String secret, String tag, String loginTag, String url, String userId, int age, String application_id, String other, String otherParam) {

        // Stored before userId is filtered below, so onRegistered later defaults to the unfiltered
        // id.
        this.terminalTag = loginTag;
        this.userId = userId;
        this.channel = tag;
        this.url = url;
        ParamFilter paramFilter = new ParamFilter();
        if (userId != null) {
            // Strips the characters matched by ParamFilter.pattern, but only from the copy used in
            // the URL and the signature.
            userId = Pattern.compile(paramFilter.pattern).matcher(userId).replaceAll("");
        }
        // Milliseconds as a decimal string and part of the signature, so each call yields a
        // different URL.
        String timestamp = System.currentTimeMillis() + "";

        //  整理路径
        String baseUrl = UrlUtil.getBaseUrl(url);

//        拼接Url
        JSONObject jsonObject = new JSONObject();
        // otherParam is parsed first, so the fixed keys put below overwrite any same-named keys it
        // contains.
        if (!StringUtils2.isEmpty(otherParam)) {
//            如果链接自带有参数得先拿出来
            jsonObject = JSON.parseObject(otherParam);
        }
        jsonObject.put("age", age);
//        tag
        jsonObject.put("channel", tag);
        jsonObject.put("entrance", application_id);
        jsonObject.put("sex", other);
//        terminal_tag
        jsonObject.put("terminaltag", loginTag);
        jsonObject.put("userid", userId);
        jsonObject.put("url", url);
        jsonObject.put("timestamp", timestamp);

        // Both the signature string and the query follow this sorted key order.
        List<String> paramList = new ArrayList<>(jsonObject.keySet());
//        参数名排序
        UrlUtil.sortParams(paramList);
        StringBuilder stringBuilder = new StringBuilder();
        StringBuilder urlStringBuilder = new StringBuilder();
        urlStringBuilder.append(baseUrl + "/heimdall-gateway/uap-service-ext-service/v1/pb/authProxy/action/redirect?");
        for (int i = 0; i < paramList.size(); ++i) {

            String key = paramList.get(i);

            // The signature joins raw values with no keys or separators, before URL encoding.
            // Sorted values "30" and "app" give "30app", and a null value appends "null".
            stringBuilder.append(jsonObject.get(paramList.get(i)));
            // A "token" key appears as "token1" in the query, while its value is still signed.
            if ("token".equals(key)) {
                key = key + "1";
            }
            urlStringBuilder.append(key);
            urlStringBuilder.append("=");
            urlStringBuilder.append(Uri.encode(String.valueOf(jsonObject.get(paramList.get(i)))));
            // No "&" follows the last pair, so the "&sign=" added at the end joins cleanly.
            if (i != paramList.size() - 1) {
                urlStringBuilder.append("&");
            }
        }

        // The secret follows all the values, so with values "30app" and secret "s" SignUtil.sign
        // receives "30apps".
        String join2 = String.format("%s%s", stringBuilder, secret);

        String encodeSign = SignUtil.sign(join2);

        return String.format("%s&sign=%s", urlStringBuilder, encodeSign);
    }

    /**
     * webview 注册相对应得方法
     *
     * @param webView       BridgeWebView
     * @param context       上下文
     * @param resultListner 监听的接口
     */
    public void initJsBridge(BridgeWebView webView, Context context, RegisterMethod.ResultListener resultListner) {
        // Replaces any earlier RegisterMethod, and the new one registers its handlers on the given
        // view.
        this.registerMethod = new RegisterMethod(webView, context, resultListner);
    }

    /**
     * 初始化
     *
     * @param context 上下文
     */
    public void initSDK(Context context) {

        mContext = context;
        // The same "tag" file that the jump handlers write and that the register methods read.
        sharedPreferences = mContext.getSharedPreferences("tag", Context.MODE_PRIVATE);

        // Runs after mContext is assigned because initMsc reads the static field.
        initMsc();
    }

    private void initMsc() {

        SpeechUtility.createUtility(XFXY.mContext, "appid=" + "YOUR_APP_ID" + ","
                + "server_url=" + " http://bj.voicecloud.cn/index.htm");
        Setting.setShowLog(true);
    }


    /**
     * 请求参数注册
     *
     * @param param 需要的参数
     * @param ihc   回调
     */
    public void onRegistered(String param, IHttpCallBack ihc) {

        // With no stored time the default 0 makes pastTime huge, so nothing is posted until a jump
        // handler has run. A jump at 10:00 followed by a call at 10:01 the next day gives 86460
        // seconds, which exceeds 86400 and returns without calling ihc.
        long registerTime = sharedPreferences.getLong("time", 0);
        long pastTime = System.currentTimeMillis() - registerTime;
        if (pastTime / 1000 > 24 * 3600) {
            return;
        }
        JSONObject parseObject = new JSONObject();
        parseObject = JSON.parseObject(param);
        // Derived from the URL remembered by getUrl, which must have run first.
        String url = UrlUtil.getBaseUrl(this.url) + "/heimdall-gateway/openapi/v1/pb/ihospital/pushregister";
        // Fields that are missing or empty in param are filled from getUrl's values, using
        // camelCase keys unlike the query keys of the URL.
        if (!parseObject.containsKey("channel") || StringUtils2.isEmpty(parseObject.getString("channel"))) {
            parseObject.put("channel", channel);
        }
        if (!parseObject.containsKey("terminalTag") || StringUtils2.isEmpty(parseObject.getString("terminalTag"))) {
            parseObject.put("terminalTag", terminalTag);
        }
        if (!parseObject.containsKey("userId") || StringUtils2.isEmpty(parseObject.getString("userId"))) {
            parseObject.put("userId", userId);
        }
        String jsonStr = parseObject.toJSONString();
        HttpUtils.postJson(url, jsonStr, ihc);
    }

    /**
     * 请求 包含了采集的信息的json数据
     *
     * @param param 用来上传采集信息的 json
     * @param ihc   回调
     */
    public void onRegisteredWithCollectRecord(String param, IHttpCallBack ihc) {
        // Same 24-hour gate, defaults and endpoint as onRegistered, with the collected record in
        // param posted along with them.
        long registerTime = sharedPreferences.getLong("time", 0);
        long pastTime = System.currentTimeMillis() - registerTime;
        if (pastTime / 1000 > 24 * 3600) {
            return;
        }
        JSONObject parseObject = new JSONObject();
        JSONObject jsonObject = JSON.parseObject(param);
        parseObject = jsonObject;
        String url = UrlUtil.getBaseUrl(this.url) + "/heimdall-gateway/openapi/v1/pb/ihospital/pushregister";
        if (!parseObject.containsKey("channel") || StringUtils2.isEmpty(parseObject.getString("channel"))) {
            parseObject.put("channel", channel);
        }
        if (!parseObject.containsKey("terminalTag") || StringUtils2.isEmpty(parseObject.getString("terminalTag"))) {
            parseObject.put("terminalTag", terminalTag);
        }
        if (!parseObject.containsKey("userId") || StringUtils2.isEmpty(parseObject.getString("userId"))) {
            parseObject.put("userId", userId);
        }
        HttpUtils.postJson(url, parseObject.toJSONString(), ihc);
    }


}
