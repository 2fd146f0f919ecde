/*
 * Reads an id, a message and a hascard flag from a JSON response, and keeps the default failure
 * message when msg is absent. Converting back to JSON returns null.
 */
package com.app.tanklib.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Descrip: 支持id和错误消息返回
 */
public class CodeModel extends AbsBaseVoSerializ {
    public static final long serialVersionUID = 1L;
    public String id;
    public String msg = "操作失败";
    public boolean hascard;

    @Override
    public void buideJson(JSONObject json) {
        try {
            // isNull skips keys that are absent or null, so the defaults stay. On a JSONException
            // the fields already read are kept.
            if (!json.isNull("id"))
                this.id = json.getString("id");
            if (!json.isNull("msg"))
                this.msg = json.getString("msg");
            if (!json.isNull("hascard"))
                this.hascard = json.getBoolean("hascard");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public JSONObject toJson() {
        return null;
    }
}
