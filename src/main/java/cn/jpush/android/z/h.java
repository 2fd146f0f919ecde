/*
 * Static helpers that compute a great-circle distance between two coordinate pairs, convert dp to
 * pixels and set view margins, join strings, turn a JSON array into a list, close quietly and read
 * a stream fully into bytes. Date formatters are cached in a shared concurrent map keyed by
 * pattern, and each entry hands every thread its own SimpleDateFormat. The margin setter reuses
 * the dp converter, and the stream reader reuses the quiet close.
 */
package cn.jpush.android.z;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import cn.jpush.android.helper.Logger;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;

public class h {
    /**
     * Maps a format pattern to the thread-local that builds its formatter. Entries are added but
     * never removed, so the map holds one entry for each distinct pattern ever requested.
     */
    public static ConcurrentHashMap<String, ThreadLocal<SimpleDateFormat>> b = new ConcurrentHashMap<>();
    /**
     * Lock used only while creating a map entry in a(String), so two threads cannot each build a
     * thread-local for the same pattern.
     */
    public static final Object a = new Object();
    public h() {
    }

    // Haversine distance in meters, rounded to four decimals; 0.0087... is pi / 360 and 1.2756274E07 the earth's diameter
    public static double a(double siteAltitude, double siteLatitude, double currentAltitude, double currentLatitude) {
        // The first and third arguments enter only the longitude term, and the second and fourth
        // only the latitude terms. Each latitude becomes a half-angle here, and the cos(2x) calls
        // below undo the halving.
        siteLatitude *= 0.008726646259971648D;
        currentLatitude *= 0.008726646259971648D;
        double angle = Math.asin(Math.sqrt(Math.pow(Math.sin((siteLatitude - currentLatitude)), 2.0D) + Math.cos((siteLatitude * 2.0D)) * Math.cos((currentLatitude * 2.0D)) * Math.pow(Math.sin(((siteAltitude - currentAltitude) * 0.008726646259971648D)), 2.0D)));
        double sj = 1.2756274E07D;
        double distance = angle * sj;
        // Math.round gives a long, and the cast back to double keeps the division by 10000L in
        // floating point, so 1234.56789 m becomes 12345679 / 10000 = 1234.5679.
        double distance_meter = (double)Math.round(distance * 10000.0D) / 10000L;
        return distance_meter;
    }

    public static int a(Context context, int dp) {
        // Unit 1 is density-independent pixels. The cast truncates, so 3 dp at density 1.5 gives
        // 4.5 and then 4. A null context returns the dp value unchanged.
        return context == null ? dp : (int)TypedValue.applyDimension(1, (float)dp, context.getResources().getDisplayMetrics());
    }

    public static ViewGroup.LayoutParams a(Context context, View view, boolean dpUnit, int left, int top, int right, int bottom) {
        if (view != null && context != null) {
            try {
                ViewGroup.LayoutParams currentLayoutParam = view.getLayoutParams();
                ViewGroup.MarginLayoutParams lp;
                // Existing margin params are changed in place. Any other kind is copied into new
                // MarginLayoutParams, which keeps the width and height.
                if (currentLayoutParam instanceof ViewGroup.MarginLayoutParams) {
                    lp = (ViewGroup.MarginLayoutParams)currentLayoutParam;
                } else {
                    lp = new ViewGroup.MarginLayoutParams(currentLayoutParam);
                }

                // When dpUnit is false, the four values are applied as raw pixels.
                if (dpUnit) {
                    left = a(context, left);
                    right = a(context, right);
                    top = a(context, top);
                    bottom = a(context, bottom);
                }

                lp.setMargins(left, top, right, bottom);
                view.setLayoutParams(lp);
                return lp;
            } catch (Throwable e) {
                Logger.w("Utils", "[setViewMargin] failed. err: " + e.getMessage());
                return null;
            }
        } else {
            return null;
        }
    }

    public static String a(Collection<String> types, String seperator) {
        StringBuilder stringBuilder = new StringBuilder();

        // A separator is appended after every element, and a null element is appended as the text
        // "null".
        for (String type : types) {
            stringBuilder.append(type).append(seperator);
        }

        // Trims the one trailing separator: ["a","b"] with "," gives "a,b," and then "a,b". An
        // empty collection skips the trim and yields "".
        if (stringBuilder.length() > 0) {
            stringBuilder.setLength(stringBuilder.length() - seperator.length());
        }

        return stringBuilder.toString();
    }

    public static SimpleDateFormat a(String formatString) {
        ThreadLocal<SimpleDateFormat> simpleDateFormatThreadLocal = b.get(formatString);
        if (simpleDateFormatThreadLocal == null) {
            // The map is read a second time under the lock because another thread may have added
            // the entry between the first check and taking the lock.
            synchronized(a) {
                simpleDateFormatThreadLocal = b.get(formatString);
                if (simpleDateFormatThreadLocal == null) {
                    simpleDateFormatThreadLocal = new a_2(formatString);
                    b.put(formatString, simpleDateFormatThreadLocal);
                }
            }
        }

        // On a thread's first call, initialValue builds a fresh formatter, and later calls on that
        // thread reuse it.
        return simpleDateFormatThreadLocal.get();
    }

    public static ArrayList<String> a(JSONArray jsonArray) {
        ArrayList<String> array = new ArrayList<>();
        if (jsonArray != null && jsonArray.length() != 0) {
            for(int i = 0; i < jsonArray.length(); ++i) {
                String string = jsonArray.optString(i);
                // Empty strings are skipped, so the result can be shorter than the array. A null
                // or empty array gives an empty list, never null.
                if (!TextUtils.isEmpty(string)) {
                    array.add(string);
                }
            }

            return array;
        } else {
            return array;
        }
    }

    public static void a(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    public static byte[] a(InputStream in) throws IOException {
        if (in == null) {
            throw new IOException("InputStream is null");
        } else {
            return b(in);
        }
    }

    /**
     * Reads in 1024-byte chunks until read returns -1. Only the output buffer is closed, and the
     * input stream stays open for the caller.
     */
    public static byte[] b(InputStream in) throws IOException {
        if (in == null) {
            throw new IOException("InputStream is null");
        } else {
            ByteArrayOutputStream outputStream = null;

            byte[] result;
            try {
                outputStream = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];

                int len;
                while((len = in.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, len);
                }

                result = outputStream.toByteArray();
            } finally {
                a(outputStream);
            }

            return result;
        }
    }

    /**
     * Raw ThreadLocal whose initialValue creates one English-locale formatter for the stored
     * pattern on each thread.
     */
    private static class a_2 extends ThreadLocal {
        public String a;

        public a_2(String format) {
            this.a = format;
        }

        public SimpleDateFormat a() {
            return new SimpleDateFormat(this.a, Locale.ENGLISH);
        }

        @Override
        public Object initialValue() {
            return this.a();
        }
    }
}
