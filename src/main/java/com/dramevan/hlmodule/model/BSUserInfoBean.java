/*
 * Serializable user profile whose toJsonObject writes each field under its key, using "" for null
 * text fields and leaving out the four card fields when they are null.
 */
package com.dramevan.hlmodule.model;

import android.util.Log;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户信息
 */
public class BSUserInfoBean implements Serializable{

    public String nickname;//用户昵称
    public String realName;//用户姓名
    public String mobilePhone;//手机号
    public int sex;//性别

    public String avatarUrl;//头像
    public String createAt;// 创建时间
    public String cardType;//证件类型 都传的字符串
    public String cardNo;//证件号码
    public String patientIDCardType;//证件类型
    public String patientIDCard;//证件号

    public int  authStatus;//实名认证状态
    public String openUid;//用户id
    public String dob;//出生日期

    /**
     * authStatus starts at 1. Because an int is never null, toJsonObject writes this stored value
     * and never uses its own default.
     */
    public BSUserInfoBean() {
        authStatus=1;//默认1
    }

    public JSONObject toJsonObject() {
        JSONObject json = new JSONObject();
        setJsonProperty(json, "nickname", nickname, "");
        setJsonProperty(json, "realName", realName, "");
        setJsonProperty(json, "mobilePhone", mobilePhone, "");
        // sex is an int, so the default of 1 never applies; an unset sex is written as 0.
        setJsonProperty(json, "sex", sex, 1);
        setJsonProperty(json, "avatarUrl", avatarUrl, "");
        setJsonProperty(json, "createAt", createAt, "");

        setJsonProperty(json, "cardType", cardType, null);
        setJsonProperty(json, "cardNo", cardNo, null);
        setJsonProperty(json, "patientIDCardType", patientIDCardType, null);
        setJsonProperty(json, "patientIDCard", patientIDCard, null);
        // openUid is written twice, as openId and as mpiId, so both keys hold the same value, or
        // "" when it is null.
        setJsonProperty(json, "openId", openUid, "");
        setJsonProperty(json, "mpiId", openUid, "");
        setJsonProperty(json, "dob", dob, "");
        setJsonProperty(json, "authStatus", authStatus, 1);
        return json;
    }

    /**
     * Writes value, or defVal when value is null; the key is left out when both are null. A failed
     * put is logged and skipped.
     */
    private JSONObject setJsonProperty(JSONObject json, String key, Object value, Object defVal) {
        value = (value == null ? defVal : value);
        if (value == null) {
            return json;
        }
        try {
            json.put(key, value);
        } catch (JSONException e) {
            Log.e("BSUserInfoBean", "setJsonProperty", e);
        }
        return json;
    }
}
