/*
 * Runs submitted tasks one at a time, in submission order, on a single thread owned by each
 * instance.
 */
package com.mileren.admin.ui;

import com.mileren.internal.utils.concurrent.GSThreadFactory;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public class SingleThreadExecutor<T> {

    /**
     * As a daemon thread, it does not keep the JVM alive once the other threads end.
     */
    private ScheduledExecutorService singleThreadScheduledExecutor = Executors.newSingleThreadScheduledExecutor(new GSThreadFactory("GS-tree-selection-thread", true/*daemon*/));

    public void submit(T orderedItem, Runnable process) {
        singleThreadScheduledExecutor.submit(process);
    }
}
