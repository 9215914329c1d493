package com.torvelio.tools.cluster;

import com.torvelio.core.cluster.ClusterMemberInfo;

/**
 * One group of a cluster definition: its name, its members (the cluster's own member objects) and
 * its replication policy, null when the group does not replicate.
 */
public class GroupInfo {

    /** The replication policy of a group. */
    public static class ReplicationInfo {
        /** e.g. "sync" or "async" */
        public final String replicationMode;

        public ReplicationInfo(String replicationMode) {
            // Null when the repl-policy has no replication-mode.
            this.replicationMode = replicationMode;
        }
    }

    public final String groupName;
    public final ClusterMemberInfo[] groupMembers;
    public final ReplicationInfo repInfo;

    public GroupInfo(String groupName, ClusterMemberInfo[] groupMembers, ReplicationInfo repInfo) {
        this.groupName = groupName;
        // These are the cluster's own member objects, not copies.
        this.groupMembers = groupMembers;
        this.repInfo = repInfo;
    }
}
