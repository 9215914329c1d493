/* Stand-in for the grid admin API's space instance (not served by any registry); written from its callers. */
package org.openspaces.admin.space;

import com.torvelio.core.IJSpace;

import org.openspaces.core.SpaceHandle;

/** One space found in lookup: a primary or backup member of a partition. */
public class SpaceInstance {
    final IJSpace proxy;
    final boolean primary;
    private final String name;
    private final SpacePartition partition;

    SpaceInstance(IJSpace proxy, boolean primary, String name, SpacePartition partition) {
        this.proxy = proxy;
        this.primary = primary;
        this.name = name;
        this.partition = partition;
    }

    public Space getSpace() {
        return partition.getSpace();
    }

    public SpacePartition getPartition() {
        return partition;
    }

    public String getSpaceInstanceName() {
        return name;
    }

    /** This member's own (non-clustered) proxy. */
    public SpaceHandle getGigaSpace() {
        return new SpaceHandle(proxy.getDirectProxy().getNonClusteredProxy());
    }
}
