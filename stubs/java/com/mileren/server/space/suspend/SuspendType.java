/* Stand-in for the space server's suspend type (not served by any registry); written from its callers. */
package com.mileren.server.space.suspend;

public enum SuspendType {
    QUIESCED, DEMOTING, DISCONNECTED
}
