/* Stand-in for the service grid's deployment structure (not served by any registry); written from its callers. */
package org.jini.rio.core;

import java.io.Serializable;
import java.net.URL;

/**
 * A deployment: a name, its services, the deployments nested in it, where it was loaded from
 * (null when built otherwise) and its deployed status (0 = not deployed, 1 = deployed).
 */
public class OperationalString implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String name;
    private final ServiceElement[] services;
    private final OperationalString[] nested;
    private final URL loadedFrom;
    private int deployed;

    public OperationalString(String name, ServiceElement[] services, OperationalString[] nested, URL loadedFrom) {
        this.name = name;
        this.services = services;
        this.nested = nested;
        this.loadedFrom = loadedFrom;
    }

    public String getName() {
        return name;
    }

    public ServiceElement[] getServices() {
        return services;
    }

    public OperationalString[] getNestedOperationalStrings() {
        return nested;
    }

    public URL loadedFrom() {
        return loadedFrom;
    }

    public int getStatus() {
        return deployed;
    }

    public void setDeployed(int deployed) {
        this.deployed = deployed;
    }

    @Override
    public String toString() {
        return name;
    }
}
