package com.app.tanklib.util;

import android.os.AsyncTask;

public class AsyncTaskUtil {
    /**
     * Cancels a task that has not finished yet; null is ignored.
     */
    public static void cancelTask(AsyncTask<?, ?, ?> task) {
        if (task != null && task.getStatus() != AsyncTask.Status.FINISHED) {
            task.cancel(true);
        }
    }

    public static boolean isTaskRunning(AsyncTask<?, ?, ?> task) {
        return task != null && task.getStatus() == AsyncTask.Status.RUNNING && !task.isCancelled();
    }

    /**
     * True for a null, finished or cancelled task, so a new one may be started.
     */
    public static boolean isTaskFinished(AsyncTask<?, ?, ?> task) {
        return task == null || task.getStatus() == AsyncTask.Status.FINISHED || task.isCancelled();
    }
}
