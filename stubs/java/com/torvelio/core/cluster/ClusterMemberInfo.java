/* Stand-in for the space API's cluster member info (not served by any registry); written from its callers. */
package com.torvelio.core.cluster;

import com.torvelio.core.client.SpaceURL;

import java.io.Serializable;

import net.jini.core.lookup.ServiceID;

/** One member of a cluster: "container:space", its URL, and its service ID once it is found. */
public class ClusterMemberInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public final String memberName;
    public final SpaceURL memberURL;
    private final String clusterName;
    private final boolean mirror;
    private ServiceID spaceID;

    public ClusterMemberInfo(String memberName, SpaceURL memberURL, String clusterName, boolean mirror) {
        this.memberName = memberName;
        this.memberURL = memberURL;
        this.clusterName = clusterName;
        this.mirror = mirror;
    }

    public String getClusterName() {
        return clusterName;
    }

    public boolean isMirror() {
        return mirror;
    }

    /** Null until the member's space has been discovered. */
    public ServiceID getSpaceID() {
        return spaceID;
    }

    public void setSpaceID(ServiceID spaceID) {
        this.spaceID = spaceID;
    }
}
