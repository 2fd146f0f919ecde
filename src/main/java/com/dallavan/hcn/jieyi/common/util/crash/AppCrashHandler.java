/*
 * Chains a crash logger in front of the process's existing uncaught-exception handler. init builds
 * one instance, which captures whatever handler is installed at that moment, and installs itself
 * in its place. Each uncaught exception is first written out by saveCrash and then forwarded.
 */
package com.dallavan.hcn.jieyi.common.util.crash;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Writes every uncaught exception to files/crash/crash-&lt;time&gt;.txt, then hands it on to the
 * handler that was installed before (which ends the process).
 */
public class AppCrashHandler implements Thread.UncaughtExceptionHandler {

    public static final String TAG = "AppCrashHandler";

    public final Context context;
    public final Thread.UncaughtExceptionHandler defaultHandler;

    public AppCrashHandler(Context context) {
        // Holds the application context, so this handler, which lives for the whole process, keeps
        // no activity alive.
        this.context = context.getApplicationContext();
        // Read before init replaces it, so calling init twice makes the second handler forward to
        // the first, which saves the crash again.
        this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    public static void init(Context context) {
        Thread.setDefaultUncaughtExceptionHandler(new AppCrashHandler(context));
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        saveCrash(thread, ex);
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }

    public void saveCrash(Thread thread, Throwable ex) {
        try {
            File dir = new File(context.getFilesDir(), "crash");
            // If the folder is missing and cannot be created, nothing is written, but
            // uncaughtException still forwards the exception.
            if (!dir.exists() && !dir.mkdirs()) {
                return;
            }
            // The name has one-second precision, so two crashes within the same second use one
            // file name, and FileWriter's truncation leaves only the later one.
            String time = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.CHINA).format(new Date());
            PrintWriter writer = new PrintWriter(new FileWriter(new File(dir, "crash-" + time + ".txt")));
            try {
                writer.println("thread: " + thread.getName());
                ex.printStackTrace(writer);
            } finally {
                writer.close();
            }
        } catch (Exception e) {
            Log.e(TAG, "saving the crash failed", e);
        }
    }
}
