package com.dallavan.hcn.jieyi.api;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.app.tanklib.model.ResultModel;
import com.dallavan.hcn.jieyi.AppApplication;
import com.dallavan.hcn.jieyi.Constants;
import com.dallavan.hcn.jieyi.model.ResponseVo;
import com.dallavan.hcn.jieyi.util.JieyiTextUtil;
import com.dallavan.hcn.jieyi.util.LogUtil;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Service calls of the older platform: a request names a service and a method (headers
 * X-Service-Id and X-Service-Method) and posts the method's arguments as a JSON array. The answer
 * is {"code":200,"msg":"...","body":...}; code 200 means success, and body holds an object (data)
 * or an array (list). Requests go through HttpApiJieyi's client, so the server setting applies.
 */
public class HttpApi {

    public static final String SUCCESS_CODE = "200";

    /**
     * GET of an absolute address. serviceId and method are sent as headers when not empty.
     */
    public static ResponseVo get(String url, String serviceId, String method) throws IOException {
        LogUtil.log("request_get:", url);
        Request request = newRequest(url, serviceId, method).get().build();
        return execute(request);
    }

    /**
     * Calls method of serviceId at Constants.BASE_URL + path with params as the argument array
     * (an empty array when null). Statue: 1 success, 3 the server's refusal (message = msg),
     * 0 network failure, 2 an answer that could not be read.
     */
    public static <T> ResultModel<T> parserData(Class<T> cls, String path, String serviceId, String method,
                                                ArrayList<Object> params) {
        ResultModel model = new ResultModel();
        ResponseVo responseVo;
        try {
            String jsonBody = params == null ? "[]" : JSON.toJSONString(params);
            LogUtil.log("request_para:", jsonBody);
            Request request = newRequest(HttpApiJieyi.buildUrl(path, 1), serviceId, method)
                    .post(RequestBody.create(HttpApiJieyi.JSON_TYPE, jsonBody))
                    .build();
            responseVo = execute(request);
        } catch (IOException e) {
            LogUtil.log("request_error:", JieyiTextUtil.nullToEmpty(e.getMessage()));
            e.printStackTrace();
            model.statue = 0;
            model.message = "网络异常，请检查网络！";
            return model;
        }
        try {
            JSONObject json = TextUtils.isEmpty(responseVo.responseJson) ? null : JSON.parseObject(responseVo.responseJson);
            String code = json == null ? String.valueOf(responseVo.code) : json.getString("code");
            if (TextUtils.equals(SUCCESS_CODE, code)) {
                model.statue = 1;
                Object body = json == null ? null : json.get("body");
                if (body instanceof JSONArray) {
                    model.list = new ArrayList(((JSONArray) body).toJavaList(cls));
                } else if (body instanceof JSONObject) {
                    model.data = ((JSONObject) body).toJavaObject(cls);
                }
            } else {
                model.statue = 3;
                String msg = json == null ? null : json.getString("msg");
                model.message = TextUtils.isEmpty(msg) ? responseVo.errorMsg : msg;
            }
        } catch (Exception e) {
            LogUtil.log("request_error:", JieyiTextUtil.nullToEmpty(e.getMessage()));
            e.printStackTrace();
            model.statue = 2;
            model.message = "服务器异常，请稍后再试！";
        }
        return model;
    }

    public static Request.Builder newRequest(String url, String serviceId, String method) {
        Request.Builder builder = new Request.Builder()
                .url(url)
                .addHeader("Content-type", "application/json")
                .addHeader("User-Agent", Constants.USER_AGENT);
        if (!TextUtils.isEmpty(serviceId)) {
            builder.addHeader("X-Service-Id", serviceId);
        }
        if (!TextUtils.isEmpty(method)) {
            builder.addHeader("X-Service-Method", method);
        }
        if (!TextUtils.isEmpty(AppApplication.loginToken)) {
            builder.addHeader("Authorization", "Bearer " + AppApplication.loginToken);
        }
        return builder;
    }

    public static ResponseVo execute(Request request) throws IOException {
        Response response = HttpApiJieyi.getClient().newCall(request).execute();
        ResponseVo responseVo = new ResponseVo();
        responseVo.code = response.code();
        responseVo.responseJson = response.body() == null ? null : response.body().string();
        responseVo.errorMsg = response.message();
        LogUtil.log("request_response:", responseVo.responseJson);
        return responseVo;
    }
}
