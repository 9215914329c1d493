/* Stand-in for the space's cluster info (not served by any registry); written from its callers. */
package com.mileren.internal.cluster;

import com.mileren.cluster.replication.MirrorServiceConfig;
import com.torvelio.core.cluster.ClusterPolicy;

import java.io.Serializable;

/** Read from the space's cluster policy; a space without one is not clustered. */
public class SpaceClusterInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private final ClusterPolicy policy;

    public SpaceClusterInfo(ClusterPolicy policy) {
        this.policy = policy;
    }

    public boolean isClustered() {
        return policy != null;
    }

    public String getClusterName() {
        return policy == null ? null : policy.clusterName;
    }

    public String getClusterSchema() {
        return policy == null ? null : policy.clusterSchema;
    }

    /** True when members have backups to replicate to. */
    public boolean isReplicated() {
        return policy != null && policy.backups > 0;
    }

    public MirrorServiceConfig getMirrorServiceConfig() {
        return policy == null || policy.mirrorMemberName == null ? null : new MirrorServiceConfig(policy.mirrorMemberName);
    }
}
