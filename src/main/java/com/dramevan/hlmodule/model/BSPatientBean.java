/*
 * Serializable patient record that toJsonObject turns into a JSONObject, substituting defaults for
 * null fields. Null strings become "", except the four card fields, which have no default and are
 * left out when null.
 */
package com.dramevan.hlmodule.model;

import android.util.Log;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class BSPatientBean implements Serializable{

    public  String patientName;//就诊人姓名
    public  String patientPhone;//就诊人电话
    public  int sex;//性别
    /**
     * sex, age and authStatus are ints and never null, so their defaults in toJsonObject never
     * apply; for example, an unset sex is written as 0, not 1.
     */
    public  int  age;//年龄（数字格式）
    public String dob;//出生日期
    public String openUid;//openId/mpiId
    public String userRelation;//关系（如：本人、父子、母子、夫妻）
    public String cardType;//证件类型
    public String cardNo;//证件号码
    public String patientIDCardType;//证件类型
    public String patientIDCard;//证件号
    public String contactsName;//联系人姓名，可以传empty
    public String contactsPhone;//联系人号码，可以传empty
    public int authStatus;

    //转换为json
    public JSONObject toJsonObject() {
        JSONObject json = new JSONObject();
        setJsonProperty(json, "patientName", patientName, "");
        setJsonProperty(json, "patientPhone", patientPhone, "");
        setJsonProperty(json, "sex", sex, 1);
        setJsonProperty(json, "age", age, 0);
        setJsonProperty(json, "dob", dob, "");
        // openUid is written under the key mpiId.
        setJsonProperty(json, "mpiId", openUid, "");
        setJsonProperty(json, "userRelation", userRelation, "");
        setJsonProperty(json, "cardType", cardType, null);
        setJsonProperty(json, "cardNo", cardNo, null);
        setJsonProperty(json, "patientIDCardType", patientIDCardType, null);
        setJsonProperty(json, "patientIDCard", patientIDCard, null);
        setJsonProperty(json, "contactsName", contactsName, "");
        setJsonProperty(json, "contactsPhone", contactsPhone, "");
        setJsonProperty(json, "authStatus", authStatus, 1);
        return json;
    }

    /**
     * Writes value, or defVal when value is null. If both are null, the key is omitted rather than
     * stored as JSON null. A JSONException from put is logged, and the object is returned without
     * that key.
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
