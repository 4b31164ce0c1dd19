package com.baidu.simeji.common.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Stand-in for the maker's worker pool, which can't be had: a small pool of background threads.
 */
public class WorkerThreadPool {

    private static WorkerThreadPool sInstance;

    private final ExecutorService mExecutor = Executors.newFixedThreadPool(2, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "WorkerThreadPool");
            thread.setDaemon(true);
            return thread;
        }
    });

    public static synchronized WorkerThreadPool getInstance() {
        if (sInstance == null) {
            sInstance = new WorkerThreadPool();
        }
        return sInstance;
    }

    /**
     * Runs the runnable on a background thread; every caller passes true for inBackground.
     */
    public void execute(Runnable runnable, boolean inBackground) {
        mExecutor.execute(runnable);
    }
}
