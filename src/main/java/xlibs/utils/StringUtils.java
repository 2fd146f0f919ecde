package xlibs.utils;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * String helpers.
 */
public class StringUtils {

    /**
     * Splits a query string such as "id=5&type=2" into its names and values. A pair without "="
     * maps its name to "".
     */
    public static Map<String, String> parseQuery(String query) {
        Map<String, String> map = new HashMap<String, String>();
        if (TextUtils.isEmpty(query)) {
            return map;
        }
        for (String pair : query.split("&")) {
            if (pair.length() == 0) {
                continue;
            }
            int eq = pair.indexOf('=');
            if (eq < 0) {
                map.put(pair, "");
            } else {
                map.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        return map;
    }
}
