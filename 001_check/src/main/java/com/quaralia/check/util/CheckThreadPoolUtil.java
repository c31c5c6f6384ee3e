/*
 * Every call builds a separate bounded thread pool that the caller then owns.
 */
package com.quaralia.check.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class CheckThreadPoolUtil
{
    private static final int coreThreads = 5; 
    private static final int maxThreads = 200; 
    /**
     * 默认线程池
     */
    public static ExecutorService getDefaultExecutorService() {
        // Threads beyond the five core ones start only once 1024 tasks are queued; with 200
        // threads busy and the queue full, submitting throws RejectedExecutionException.
        ExecutorService executorService = new ThreadPoolExecutor( coreThreads, maxThreads, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(1024),
                Executors.defaultThreadFactory(),new ThreadPoolExecutor.AbortPolicy());
        return executorService;
    }
}
