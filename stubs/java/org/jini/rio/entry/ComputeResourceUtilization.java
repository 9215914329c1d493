/* Stand-in for the service grid's utilization lookup attribute (not served by any registry); written from its callers. */
package org.jini.rio.entry;

import net.jini.entry.AbstractEntry;

/** Lookup attribute of a compute node's utilization; the console only declares it. */
public class ComputeResourceUtilization extends AbstractEntry {
    private static final long serialVersionUID = 1L;

    public ComputeResourceUtilization() {
    }
}
