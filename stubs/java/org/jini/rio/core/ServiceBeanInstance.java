/* Stand-in for the service grid's service bean instance (not served by any registry); written from its callers. */
package org.jini.rio.core;

import java.io.Serializable;

import net.jini.id.Uuid;

/** A running instance of a service: its id, its configuration, its proxy and the address of its host. */
public class ServiceBeanInstance implements Serializable {
    private static final long serialVersionUID = 1L;

    private final Uuid serviceBeanID;
    private final ServiceBeanConfig serviceBeanConfig;
    private final Object service;
    private final String hostAddress;

    public ServiceBeanInstance(Uuid serviceBeanID, ServiceBeanConfig serviceBeanConfig, Object service,
                               String hostAddress) {
        this.serviceBeanID = serviceBeanID;
        this.serviceBeanConfig = serviceBeanConfig;
        this.service = service;
        this.hostAddress = hostAddress;
    }

    public Uuid getServiceBeanID() {
        return serviceBeanID;
    }

    public ServiceBeanConfig getServiceBeanConfig() {
        return serviceBeanConfig;
    }

    public Object getService() {
        return service;
    }

    public String getHostAddress() {
        return hostAddress;
    }

    @Override
    public String toString() {
        return serviceBeanConfig.getName() + " [" + serviceBeanID + "] at " + hostAddress;
    }
}
