package com.app.tanklib.datepicker.bizs.calendars;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The days the date picker marks with its decor, given as "yyyy-M-d" (e.g. "2017-3-5"), and the
 * months ("yyyy-M") they fall in.
 */
public class DPCManager {
    private static DPCManager instance;
    private final Set<String> decorDates = new HashSet<String>();
    /**
     * The months holding marked days, oldest first, e.g. "2017-3".
     */
    public ArrayList<String> yearAndMonths = new ArrayList<String>();

    public static synchronized DPCManager getInstance() {
        if (instance == null) {
            instance = new DPCManager();
        }
        return instance;
    }

    /**
     * Replaces the marked days with dates.
     */
    public void setDecorBG(List<String> dates) {
        decorDates.clear();
        yearAndMonths.clear();
        if (dates == null) {
            return;
        }
        for (String date : dates) {
            String[] parts = date == null ? new String[0] : date.trim().split("-");
            if (parts.length != 3) {
                continue;
            }
            try {
                int y = Integer.parseInt(parts[0]), m = Integer.parseInt(parts[1]), d = Integer.parseInt(parts[2]);
                decorDates.add(y + "-" + m + "-" + d);
                String ym = y + "-" + m;
                if (!yearAndMonths.contains(ym)) {
                    yearAndMonths.add(ym);
                }
            } catch (NumberFormatException e) {
                // not a date: skipped
            }
        }
        Collections.sort(yearAndMonths, new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                String[] pa = a.split("-"), pb = b.split("-");
                int ka = Integer.parseInt(pa[0]) * 12 + Integer.parseInt(pa[1]);
                int kb = Integer.parseInt(pb[0]) * 12 + Integer.parseInt(pb[1]);
                return ka - kb;
            }
        });
    }

    /**
     * Whether the day (month 1 to 12) is marked.
     */
    public boolean isDecorBG(int year, int month, int day) {
        return decorDates.contains(year + "-" + month + "-" + day);
    }
}
