/*
 * Converts bridge messages between JSON and a plain holder of five string fields: parseList turns
 * a JSON array of objects into messages, and toJson writes one message back as a JSON object using
 * the same five key names.
 */
package com.iflytek.core_lib.Bridge;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * description ：BridgeMessage
 */
public final class BridgeMessage {

    /**
     * Each field mirrors the JSON key of the same name and is null when that key is absent.
     */
    public String callbackId, responseData, data, handlerName, responseId;

    public static List<BridgeMessage> parseList(String json) {
        List<BridgeMessage> messages = new ArrayList<>();
        try {
            // A parse error stops the loop and the messages built so far are returned, so
            // [{"data":"x"},5] yields one message and input that is not an array yields an empty
            // list.
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                BridgeMessage msg = new BridgeMessage();
                JSONObject jo = array.getJSONObject(i);
                if (jo.has("handlerName")) {
                    msg.handlerName = jo.getString("handlerName");
                } else {
                    msg.handlerName = null;
                }
                if (jo.has("callbackId")) {
                    msg.callbackId = jo.getString("callbackId");
                } else {
                    msg.callbackId = null;
                }
                if (jo.has("responseData")) {
                    msg.responseData = jo.getString("responseData");
                } else {
                    msg.responseData = null;
                }
                if (jo.has("responseId")) {
                    msg.responseId = jo.getString("responseId");
                } else {
                    msg.responseId = null;
                }
                if (jo.has("data")) {
                    msg.data = jo.getString("data");
                } else {
                    msg.data = null;
                }
                messages.add(msg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return messages;
    }

    public final String toJson() {
        JSONObject jo = new JSONObject();
        try {
            // A null field is left out of the output instead of being written as a key.
            jo.put("callbackId", callbackId);
            jo.put("data", data);
            jo.put("handlerName", handlerName);
            jo.put("responseData", responseData);
            jo.put("responseId", responseId);
            return jo.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Returned only if a put call throws.
        return null;
    }
}
