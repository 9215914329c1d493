/* Stand-in for the space server's suspend info (not served by any registry); written from its callers. */
package com.mileren.server.space.suspend;

import java.io.Serializable;

public class SuspendInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private final SuspendType suspendType;

    public SuspendInfo(SuspendType suspendType) {
        this.suspendType = suspendType;
    }

    public SuspendType getSuspendType() {
        return suspendType;
    }
}
