// Stand-in for AMap search: place search by keyword and city in a small list of places of its own (places.txt next to this class).
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

public class PoiSearch {
    /** The code a search that went through is answered with. */
    public static final int CODE_OK = 1000;

    private final Context context;
    private final Query query;
    private OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query) {
        this.context = context;
        this.query = query;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    /** Answers the listener on the main thread; no place found gives an empty list. */
    public void searchPOIAsyn() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                PoiResult result = new PoiResult(query, search(query));
                if (listener != null) {
                    listener.onPoiSearched(result, CODE_OK);
                }
            }
        });
    }

    /**
     * A place is found when its name or address contains the keyword or is contained in it, and
     * (with the city limit) when it lies in the query's city. Pages are counted from 1.
     */
    private static ArrayList<PoiItem> search(Query query) {
        ArrayList<PoiItem> found = new ArrayList<>();
        String keyword = query.keyword == null ? "" : query.keyword.trim();
        if (keyword.isEmpty()) {
            return found;
        }
        for (String[] place : places()) {
            String name = place[0];
            String city = place[1];
            String address = place[2];
            if (query.cityLimit && !sameCity(city, query.city)) {
                continue;
            }
            if (name.contains(keyword) || address.contains(keyword)
                    || keyword.contains(name) || keyword.contains(address)) {
                found.add(new PoiItem(name, address,
                        new LatLonPoint(Double.parseDouble(place[3]), Double.parseDouble(place[4]))));
            }
        }
        int from = Math.max(0, (query.pageNum - 1) * query.pageSize);
        int to = Math.min(found.size(), from + query.pageSize);
        return from >= to ? new ArrayList<PoiItem>() : new ArrayList<>(found.subList(from, to));
    }

    /** "上海" and "上海市" name the same city; an empty city limits nothing. */
    private static boolean sameCity(String placeCity, String queryCity) {
        if (queryCity == null || queryCity.isEmpty()) {
            return true;
        }
        return strip(placeCity).equals(strip(queryCity));
    }

    private static String strip(String city) {
        return city.endsWith("市") ? city.substring(0, city.length() - 1) : city;
    }

    /** Lines of places.txt: name, city, address, latitude, longitude, separated by tabs; # starts a comment. */
    private static ArrayList<String[]> places() {
        ArrayList<String[]> places = new ArrayList<>();
        InputStream in = PoiSearch.class.getResourceAsStream("places.txt");
        if (in == null) {
            return places;
        }
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.trim().isEmpty() || line.startsWith("#")) {
                    continue;
                }
                String[] fields = line.split("\t");
                if (fields.length >= 5) {
                    places.add(fields);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return places;
    }

    public static class Query {
        private final String keyword;
        private final String category;
        private final String city;
        private int pageSize = 20;
        private int pageNum = 1;
        private boolean cityLimit;

        public Query(String keyword, String category, String city) {
            this.keyword = keyword;
            this.category = category;
            this.city = city;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        public void setPageNum(int pageNum) {
            this.pageNum = pageNum;
        }

        public void setCityLimit(boolean cityLimit) {
            this.cityLimit = cityLimit;
        }
    }

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int code);

        void onPoiItemSearched(PoiItem item, int code);
    }
}
