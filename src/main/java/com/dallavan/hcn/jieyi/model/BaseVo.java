/*
 * Base value object for JSON mapping. The JSONObject parse and toJson are empty defaults for
 * subclasses, and the string forms delegate to them.
 */
package com.dallavan.hcn.jieyi.model;

import com.app.tanklib.model.AbsBaseVoSerializ;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseVo extends AbsBaseVoSerializ {
    public static final long serialVersionUID = 1L;


    /**
     * 将json数据转化为实体类.
     */
    @Override
    public void buideJson(JSONObject json) throws JSONException {
        // 由子类实现.
    }

    /**
     * 将实体类数据转化为json.
     */
    @Override
    public JSONObject toJson() {
        // 由子类实现.
        return null;
    }

    @Override
    public String toJsonString() {
        // Returns null unless a subclass overrides toJson.
        JSONObject json = toJson();
        if (json != null) {
            return json.toString();
        }
        return null;
    }

    @Override
    public void buideJson(String json) {
        // A null string is ignored. Malformed JSON prints its error and is swallowed, leaving the
        // fields unchanged.
        if (json != null) {
            try {
                buideJson(new JSONObject(json));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }
}
