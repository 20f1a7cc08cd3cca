/*
 * A single process-wide cached thread pool. Each task reuses an idle thread or gets a new one,
 * with no limit on thread count.
 */
package com.sdk.leoapplication.view.dialog;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 后台任务线程池（订单查询等）
 */
public class ThreadPoolManager {
    private static final ThreadPoolManager instance = new ThreadPoolManager();
    private final ExecutorService executor = Executors.newCachedThreadPool();

    public static ThreadPoolManager getInstance() {
        return instance;
    }

    public void addExecuteTask(Runnable task) {
        executor.execute(task);
    }
}
