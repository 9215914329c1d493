/* Stand-in for the space API's space runtime state holder (not served by any registry); written from its callers. */
package com.torvelio.core.admin;

import com.mileren.server.space.suspend.SuspendInfo;

import java.io.Serializable;

public class RuntimeHolder implements Serializable {
    private static final long serialVersionUID = 1L;

    private final SuspendInfo suspendInfo;

    public RuntimeHolder(SuspendInfo suspendInfo) {
        this.suspendInfo = suspendInfo;
    }

    /** Null when the space is not suspended. */
    public SuspendInfo getSuspendInfo() {
        return suspendInfo;
    }
}
