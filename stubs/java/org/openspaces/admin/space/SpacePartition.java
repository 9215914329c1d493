/* Stand-in for the grid admin API's space partition (not served by any registry); written from its callers. */
package org.openspaces.admin.space;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** One partition (0-based id) of a space: its primary and backup instances found so far. */
public class SpacePartition {
    private final Space space;
    private final int partitionId;
    final List<SpaceInstance> instances = new CopyOnWriteArrayList<SpaceInstance>();

    SpacePartition(Space space, int partitionId) {
        this.space = space;
        this.partitionId = partitionId;
    }

    public int getPartitionId() {
        return partitionId;
    }

    public Space getSpace() {
        return space;
    }

    /** Null until the primary has been found. */
    public SpaceInstance getPrimary() {
        for (SpaceInstance instance : instances) {
            if (instance.primary) {
                return instance;
            }
        }
        return null;
    }
}
