/*
 * Runs one signed JSON POST off the main thread through AsyncTask, reusing HttpApiJieyi's shared
 * client, JSON media type and urlType 0 address. The caller sets path and jsonBody before
 * execute(). After doInBackground, responseBody holds the reply text, or for the two person
 * lookups only the first user's defaultCard, and errorMessage is set on failure.
 */
package com.dallavan.hcn.jieyi.api;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.dallavan.hcn.jieyi.AppApplication;
import com.dallavan.hcn.jieyi.Constants;
import com.dallavan.hcn.jieyi.model.ResponseVo;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiUser;
import com.dallavan.hcn.jieyi.util.DesUtil;
import com.dallavan.hcn.jieyi.util.Encrypt;
import com.dallavan.hcn.jieyi.util.JieyiTextUtil;
import com.dallavan.hcn.jieyi.util.LogUtil;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public final class JieyiRequestTask extends AsyncTask<Void, Void, Void> {

    public String responseBody;
    public String errorMessage;
    public String path;//路径
    public String jsonBody;


    @Override
    public Void doInBackground(Void... params) {
        if (!TextUtils.isEmpty(path)) {
            try {
                LogUtil.log("request_para", jsonBody);
                // Unlike executePost, the digest covers only the body and the secret string, and
                // no Time-Stamp header is sent.
                String SignStr = Encrypt.digest2(jsonBody + "YOUR_SIGN_SECRET", "SHA-256");
                RequestBody requestBody = RequestBody.create(HttpApiJieyi.JSON_TYPE, jsonBody);
                Request.Builder requestBuilder = new Request.Builder()
                        .url(HttpApiJieyi.buildUrl(path, 0, true))
                        .post(requestBody)
                        .addHeader("Content-type", "application/json")
                        .addHeader("Partner-Code", "android_v1")
                        .addHeader("SHA256-Sign", SignStr)
                        .addHeader("User-Agent", Constants.USER_AGENT);
                if (!TextUtils.isEmpty(AppApplication.loginToken)) {
                    requestBuilder.addHeader("Authorization", "Bearer " + AppApplication.loginToken);
                }
                Request request = requestBuilder.build();
                Response response = HttpApiJieyi.getClient().newCall(request).execute();

                // For person/info and person/query the decrypted reply is parsed as a JieyiUser
                // array and only the first user's defaultCard is kept; an empty array leaves
                // responseBody unchanged.
                if (TextUtils.equals("person/info", path) || TextUtils.equals("person/query", path)) {
                    String responseJson = response.body().string();

                    //解密
                    responseJson = DesUtil.decryptBase64String(responseJson);
                    LogUtil.log("request_des:", JieyiTextUtil.nullToEmpty(responseJson));
                    ArrayList<JieyiUser> list = (ArrayList<JieyiUser>) JSON.parseArray(responseJson, JieyiUser.class);
                    if (list != null && list.size() > 0) {
                        responseBody = list.get(0).defaultCard;
                    }
                } else {
                    responseBody = response.body().string();
                }

                ResponseVo responseVo = new ResponseVo();
                responseVo.code = response.code();
                responseVo.responseJson = responseBody;
                responseVo.errorMsg = response.message();
                LogUtil.log("request_response", responseBody);
                // A non-2xx status is recorded as code plus reason phrase, such as 404 Not Found,
                // while responseBody still keeps the reply text.
                if (!response.isSuccessful()) {
                    errorMessage = response.code() + " " + JieyiTextUtil.nullToEmpty(response.message());
                }
            } catch (IOException e) {
                e.printStackTrace();
                errorMessage = JieyiTextUtil.nullToEmpty(e.getMessage());
            }
        } else {
            // A null or empty path sends nothing and only sets this message.
            errorMessage = "url is empty";
        }
        return null;
    }

    @Override
    public void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
    }
}
