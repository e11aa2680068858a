package com.sylalin.http;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs tasks on a background thread or on the main thread (named after Grand Central Dispatch).
 */
public class GCD {
    private static final ExecutorService sWorkers = Executors.newCachedThreadPool();
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    /**
     * Posts the task to the main Looper; it runs later, even when called from the main thread.
     */
    public static void dispatch_async_in_main_thread(Runnable task) {
        sMainHandler.post(task);
    }

    /**
     * Runs the task on a pooled background thread. Tasks may block (sync HTTP calls) and are not
     * ordered against each other.
     */
    public static void dispatch_async_in_thread(Runnable task) {
        sWorkers.execute(task);
    }
}
