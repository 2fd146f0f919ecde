package com.app.tanklib;

import android.content.Context;

/**
 * Holds the application context, set by BaseApplication when it starts.
 */
public class AppContext {
    private static Context context;

    public static void setContext(Context context) {
        AppContext.context = context;
    }

    public static Context getContext() {
        return context;
    }
}
