/* Stand-in for the grid's timer class (not served by any registry); written from its callers. */
package com.mileren.internal.utils.concurrent;

import java.util.Timer;

/** A timer on a daemon thread, so it never keeps the console's JVM alive. */
public class GSTimer extends Timer {
    public GSTimer() {
        super("GS-Timer", true);
    }
}
