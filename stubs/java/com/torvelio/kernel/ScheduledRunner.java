/* Stand-in for the space kernel's periodic task runner (not served by any registry); written from its callers. */
package com.torvelio.kernel;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/** Runs a task on its own daemon thread, first after initialDelay ms, then every period ms. */
public class ScheduledRunner {

    public ScheduledRunner(Runnable task, long initialDelay, long period) {
        ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(runnable -> {
            Thread thread = new Thread(runnable, "ScheduledRunner " + task);
            thread.setDaemon(true);
            return thread;
        });
        executor.scheduleWithFixedDelay(task, initialDelay, period, TimeUnit.MILLISECONDS);
    }
}
