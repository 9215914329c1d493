/* Stand-in for the grid admin API's space (not served by any registry); written from its callers. */
package org.openspaces.admin.space;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.openspaces.core.SpaceHandle;

/** A space by name: its partitions, as many as its cluster has, and the instances found so far. */
public class Space {
    private final String uid = UUID.randomUUID().toString();
    private final String name;
    private final SpacePartition[] partitions;
    final List<SpaceInstance> instances = new CopyOnWriteArrayList<SpaceInstance>();

    Space(String name, int partitions) {
        this.name = name;
        this.partitions = new SpacePartition[partitions];
        for (int i = 0; i < partitions; i++) {
            this.partitions[i] = new SpacePartition(this, i);
        }
    }

    public String getUid() {
        return uid;
    }

    public String getName() {
        return name;
    }

    public SpacePartition[] getPartitions() {
        return partitions.clone();
    }

    /** The clustered proxy (of the first partition's primary if found, else of any instance); null with no instance. */
    public SpaceHandle getGigaSpace() {
        SpaceInstance instance = partitions[0].getPrimary();
        if (instance == null && !instances.isEmpty()) {
            instance = instances.get(0);
        }
        return instance == null ? null : new SpaceHandle(instance.proxy);
    }
}
