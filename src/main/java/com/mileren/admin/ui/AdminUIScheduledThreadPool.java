/*
 * Holds one scheduled executor shared by the whole process, created once when the class loads and
 * returned by the static getter.
 */
package com.mileren.admin.ui;

import com.torvelio.kernel.SystemProperties;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public abstract class AdminUIScheduledThreadPool {
    private final static ScheduledExecutorService _threadPool;

    static {
        // A non-numeric property value makes parseInt throw, which fails class initialization.
        final int minThreadPoolSize = Integer
                .parseInt(System.getProperty("com.gs.ui.scheduledthreadpool.minsize",
                        SystemProperties.UI_SCHEDULED_THREAD_POOL_MIN_SIZE_DEFAULT_VALUE));
        _threadPool = Executors.newScheduledThreadPool(minThreadPoolSize);
    }

    private AdminUIScheduledThreadPool() {
    }

    public static ScheduledExecutorService getThreadPool() {
        return _threadPool;
    }
}
