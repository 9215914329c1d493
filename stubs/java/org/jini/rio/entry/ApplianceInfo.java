/* Stand-in for the service grid's appliance lookup attribute (not served by any registry); written from its callers. */
package org.jini.rio.entry;

import net.jini.entry.AbstractEntry;

/** Lookup attribute naming the machine a service runs on. */
public class ApplianceInfo extends AbstractEntry {
    private static final long serialVersionUID = 1L;

    public String hostName;

    public ApplianceInfo() {
    }

    public ApplianceInfo(String hostName) {
        this.hostName = hostName;
    }
}
