/* Stand-in for the PU container's monitors value (not served by any registry); written from its callers. */
package org.openspaces.pu.container.servicegrid;

import java.io.Serializable;

/** The monitors (counters) of the services in a processing unit instance. */
public class PUMonitors implements Serializable {
    private static final long serialVersionUID = 1L;

    private final Object[] monitors;

    public PUMonitors(Object[] monitors) {
        this.monitors = monitors;
    }

    public Object[] getMonitors() {
        return monitors;
    }
}
