/* Stand-in for the service grid's service record (not served by any registry); written from its callers. */
package org.jini.rio.core.provision;

import java.io.Serializable;

import net.jini.id.Uuid;

import org.jini.rio.core.ServiceElement;

/** What a compute node records about an instance it runs: id, element, instance number and host. */
public class ServiceRecord implements Serializable {
    private static final long serialVersionUID = 1L;

    private final Uuid serviceID;
    private final ServiceElement serviceElement;
    private final long instanceID;
    private final String hostName;
    private final String hostAddress;

    public ServiceRecord(Uuid serviceID, ServiceElement serviceElement, long instanceID,
                         String hostName, String hostAddress) {
        this.serviceID = serviceID;
        this.serviceElement = serviceElement;
        this.instanceID = instanceID;
        this.hostName = hostName;
        this.hostAddress = hostAddress;
    }

    public Uuid getServiceID() {
        return serviceID;
    }

    public ServiceElement getServiceElement() {
        return serviceElement;
    }

    /** The element name and the instance number, e.g. "mySpace [2]". */
    public String getPresentationName() {
        return serviceElement.getName() + " [" + instanceID + "]";
    }

    public String getHostName() {
        return hostName;
    }

    public String getHostAddress() {
        return hostAddress;
    }

    @Override
    public String toString() {
        return getPresentationName();
    }
}
