/* Stand-in for the cluster's mirror service settings (not served by any registry); written from its callers. */
package com.mileren.cluster.replication;

import java.io.Serializable;

public class MirrorServiceConfig implements Serializable {
    private static final long serialVersionUID = 1L;

    /** "container:space" of the mirror. */
    public final String memberName;

    public MirrorServiceConfig(String memberName) {
        this.memberName = memberName;
    }
}
