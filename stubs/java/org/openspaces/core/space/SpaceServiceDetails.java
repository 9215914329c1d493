/* Stand-in for the PU container's space service details (not served by any registry); written from its callers. */
package org.openspaces.core.space;

import net.jini.core.lookup.ServiceID;

import org.openspaces.pu.service.PlainServiceDetails;

/** A space in a processing unit; the sub-type is its kind ("embedded", "remote", "localcache", "localview"). */
public class SpaceServiceDetails extends PlainServiceDetails {
    private static final long serialVersionUID = 1L;

    private final String name;
    private final String url;
    private final String containerName;
    private final ServiceID serviceID;
    private final boolean clustered;

    public SpaceServiceDetails(String id, String spaceType, String description, String longDescription, String name,
                               String url, String containerName, ServiceID serviceID, boolean clustered) {
        super(id, "space", spaceType, description, longDescription);
        this.name = name;
        this.url = url;
        this.containerName = containerName;
        this.serviceID = serviceID;
        this.clustered = clustered;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public String getContainerName() {
        return containerName;
    }

    public ServiceID getServiceID() {
        return serviceID;
    }

    public boolean isClustered() {
        return clustered;
    }
}
