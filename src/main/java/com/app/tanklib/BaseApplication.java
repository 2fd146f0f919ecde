package com.app.tanklib;

import android.app.Application;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import java.io.File;

/**
 * Base of the app's Application: keeps the instance for the static screen-size helpers, serves
 * TPreferences as a system service and names the app's storage folder after getTag().
 */
public abstract class BaseApplication extends Application {
    public static final String PREFERENCES_SERVICE = "com.dallavan.app.preferences";
    public static BaseApplication baseInstance;
    private TPreferences preferences;

    /**
     * Short name of the app; the storage folder is named after it.
     */
    public abstract String getTag();

    @Override
    public void onCreate() {
        super.onCreate();
        baseInstance = this;
        AppContext.setContext(this);
    }

    @Override
    public Object getSystemService(String name) {
        if (PREFERENCES_SERVICE.equals(name)) {
            if (preferences == null) {
                preferences = new TPreferences(this);
            }
            return preferences;
        }
        return super.getSystemService(name);
    }

    /**
     * The app's storage folder, created when missing, with a trailing "/".
     */
    public String getStoreDir() {
        File base = getExternalFilesDir(null);
        if (base == null) {
            base = getFilesDir();
        }
        File dir = new File(base, getTag());
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath() + "/";
    }

    private static DisplayMetrics metrics() {
        if (baseInstance != null) {
            return baseInstance.getResources().getDisplayMetrics();
        }
        return Resources.getSystem().getDisplayMetrics();
    }

    /**
     * Screen width in pixels.
     */
    public static int getWidthPixels() {
        return metrics().widthPixels;
    }

    /**
     * Screen height in pixels.
     */
    public static int getHeightPixels() {
        return metrics().heightPixels;
    }
}
