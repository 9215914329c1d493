/* Stand-in for the space API's cluster policy (not served by any registry); written from its callers. */
package com.torvelio.core.cluster;

import java.io.Serializable;

/**
 * How a cluster is laid out: partitions times (1 + backups) members, the members of partition p
 * (1-based) being members[(p - 1) * (1 + backups) + b], b = 0 for the primary.
 */
public class ClusterPolicy implements Serializable {
    private static final long serialVersionUID = 1L;

    public final String clusterName;
    public final String clusterSchema;
    public final int partitions;
    public final int backups;
    public final ClusterMemberInfo[] members;
    /** Member name of the cluster's mirror service, or null. */
    public final String mirrorMemberName;

    public ClusterPolicy(String clusterName, String clusterSchema, int partitions, int backups,
                         ClusterMemberInfo[] members, String mirrorMemberName) {
        this.clusterName = clusterName;
        this.clusterSchema = clusterSchema;
        this.partitions = partitions;
        this.backups = backups;
        this.members = members;
        this.mirrorMemberName = mirrorMemberName;
    }
}
