package com.app.tanklib.bitmap.task;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The worker threads that load images in the background.
 */
public class ImageLoader {
    private static ExecutorService executor;

    public static synchronized ExecutorService getExecutor() {
        if (executor == null || executor.isShutdown()) {
            executor = Executors.newFixedThreadPool(3);
        }
        return executor;
    }

    /**
     * Stops the workers, dropping the loads still queued.
     */
    public static synchronized void shutdown() {
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
    }
}
