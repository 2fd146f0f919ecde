package com.iflytek.core_lib.util;

import java.net.URI;
import java.util.Collections;
import java.util.List;

public final class UrlUtil {

    /**
     * Scheme, host and port of an address ("https://a.example:8443/x?y" gives
     * "https://a.example:8443"), for paths to be added to it. An address that can't be read is
     * returned as it is.
     */
    public static String getBaseUrl(String url) {
        try {
            URI uri = URI.create(url.trim());
            if (uri.getScheme() == null || uri.getHost() == null) {
                return url;
            }
            return uri.getScheme() + "://" + uri.getHost() + (uri.getPort() != -1 ? ":" + uri.getPort() : "");
        } catch (Exception e) {
            return url;
        }
    }

    /** Sorts parameter names in place, by their characters' codes (the order they are signed in). */
    public static void sortParams(List<String> params) {
        Collections.sort(params);
    }
}
