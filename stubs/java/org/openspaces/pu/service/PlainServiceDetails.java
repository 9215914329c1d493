/* Stand-in for the PU container's plain service details (not served by any registry); written from its callers. */
package org.openspaces.pu.service;

import java.io.Serializable;

/**
 * Describes one service inside a processing unit instance. The type (e.g. "space",
 * "jee-container", "gateway", "dotnet", "event-container", "remoting", "memcached") and the
 * sub-type tell the console how to show it.
 */
public class PlainServiceDetails implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String id;
    private final String serviceType;
    private final String serviceSubType;
    private final String description;
    private final String longDescription;

    public PlainServiceDetails(String id, String serviceType, String serviceSubType, String description,
                               String longDescription) {
        this.id = id;
        this.serviceType = serviceType;
        this.serviceSubType = serviceSubType;
        this.description = description;
        this.longDescription = longDescription;
    }

    public String getId() {
        return id;
    }

    public String getServiceType() {
        return serviceType;
    }

    public String getServiceSubType() {
        return serviceSubType;
    }

    public String getDescription() {
        return description;
    }

    public String getLongDescription() {
        return longDescription;
    }
}
