/* Stand-in for the space API's Jini lookup attribute ClusterName (not served by any registry); written from its callers. */
package com.torvelio.lookup.entry;

import net.jini.entry.AbstractEntry;

/** Lookup attribute: the cluster a space belongs to ("NONE" when it is not clustered). */
public class ClusterName extends AbstractEntry {
    private static final long serialVersionUID = 1L;

    public String name;

    public ClusterName() {
    }

    public ClusterName(String name) {
        this.name = name;
    }
}
