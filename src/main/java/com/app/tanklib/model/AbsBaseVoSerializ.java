package com.app.tanklib.model;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * Base of the value objects that read themselves from and write themselves to org.json.
 */
public abstract class AbsBaseVoSerializ implements Serializable {
    public static final long serialVersionUID = 1L;

    public abstract void buideJson(JSONObject json) throws JSONException;

    public abstract JSONObject toJson();

    /**
     * Parses json and fills this object through buideJson(JSONObject); null or malformed text
     * leaves it unchanged.
     */
    public void buideJson(String json) {
        if (json == null) {
            return;
        }
        try {
            buideJson(new JSONObject(json));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * toJson() as text, or null when toJson() gives null.
     */
    public String toJsonString() {
        JSONObject json = toJson();
        return json == null ? null : json.toString();
    }
}
