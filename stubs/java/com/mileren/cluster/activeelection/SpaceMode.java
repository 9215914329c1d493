/* Stand-in for the cluster's primary/backup space mode (not served by any registry); written from its callers. */
package com.mileren.cluster.activeelection;

public enum SpaceMode {
    NONE, PRIMARY, BACKUP
}
