package com.iflytek.core_lib.msc;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads the text out of a dictation result in the JSON result format:
 * {"ws":[{"cw":[{"w":"..."}]}, ...]}, one "ws" entry a word, its first candidate taken.
 */
public final class IatResultParser {

    /** The words joined; "" for a result that isn't in that format. */
    public static String parseIatResult(String json) {
        StringBuilder text = new StringBuilder();
        try {
            JSONArray words = new JSONObject(json).getJSONArray("ws");
            for (int i = 0; i < words.length(); i++) {
                JSONArray candidates = words.getJSONObject(i).getJSONArray("cw");
                if (candidates.length() > 0) {
                    text.append(candidates.getJSONObject(0).optString("w"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return text.toString();
    }
}
