package cn.midaza.h5calllibpalmap.record;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The parameters of a recognition session (names as the speech engine takes them): fixed ones,
 * and ones a user may have set in the given SharedPreferences under the same names.
 */
public abstract class CommonRecogParams {

    /** Folder the recording of a session is written to; set by initSamplePath. */
    public String samplePath;

    /** Names read from SharedPreferences as strings, ints and booleans. */
    public List<String> stringParams = new ArrayList<>();
    public List<String> intParams = new ArrayList<>();
    public List<String> boolParams = new ArrayList<>();

    /** Values used whatever the SharedPreferences hold. */
    public Map<String, Object> fixedParams = new HashMap<>();

    /** Records go to the app's files folder, under "record"; the last session's audio is kept there. */
    public void initSamplePath(Context context) {
        File dir = new File(context.getFilesDir(), "record");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        samplePath = dir.getAbsolutePath();
    }

    public Map<String, Object> fetch(SharedPreferences sp) {
        Map<String, Object> map = new HashMap<>(fixedParams);
        for (String name : stringParams) {
            String value = sp.getString(name, null);
            if (value != null && value.length() > 0) {
                map.put(name, value);
            }
        }
        for (String name : intParams) {
            if (sp.contains(name)) {
                map.put(name, sp.getInt(name, 0));
            }
        }
        for (String name : boolParams) {
            if (sp.contains(name)) {
                map.put(name, sp.getBoolean(name, false) ? "1" : "0");
            }
        }
        if (samplePath != null) {
            map.put("audio_format", "wav");
            map.put("asr_audio_path", samplePath + "/outfile.wav");
        }
        return map;
    }
}
