/* Stand-in for the grid's thread class (not served by any registry); written from its callers. */
package com.mileren.internal.utils.concurrent;

/** A named daemon thread, so background loops never keep the console's JVM alive. */
public class GSThread extends Thread {
    public GSThread(String name) {
        super(name);
        setDaemon(true);
    }

    public GSThread(Runnable target, String name) {
        super(target, name);
        setDaemon(true);
    }
}
