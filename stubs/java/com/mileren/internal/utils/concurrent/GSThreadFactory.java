/* Stand-in for the grid's thread factory (not served by any registry); written from its callers. */
package com.mileren.internal.utils.concurrent;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/** Makes GSThreads named "name-1", "name-2", ... */
public class GSThreadFactory implements ThreadFactory {
    private final String name;
    private final boolean daemon;
    private final AtomicInteger count = new AtomicInteger();

    public GSThreadFactory(String name, boolean daemon) {
        this.name = name;
        this.daemon = daemon;
    }

    public Thread newThread(Runnable task) {
        Thread thread = new GSThread(task, name + "-" + count.incrementAndGet());
        thread.setDaemon(daemon);
        return thread;
    }
}
