package cn.midaza.h5calllibpalmap.record;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One result of a recognition session: the recognised text (results, best first) and the
 * engine's JSON of its last part.
 */
public class RecogResult {
    public String[] resultsRecognition = new String[0];
    public String origalJson;

    /**
     * The words of a dictation result in the JSON result format
     * ({"ws":[{"cw":[{"w":"..."}]}, ...]}, the first candidate of each word); "" when it isn't.
     */
    public static String parseWords(String json) {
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
