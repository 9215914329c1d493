/* Stand-in for the service grid's service element (not served by any registry); written from its callers. */
package org.jini.rio.core;

import java.io.Serializable;

/**
 * One service of a deployment: its configuration, how it is provisioned (0 = external, started
 * outside the grid; 1 = dynamic, the grid instantiates it) and how many instances are planned.
 */
public class ServiceElement implements Serializable {
    private static final long serialVersionUID = 1L;

    private final ServiceBeanConfig serviceBeanConfig;
    private final int provisionType;
    private final int planned;

    public ServiceElement(ServiceBeanConfig serviceBeanConfig, int provisionType, int planned) {
        this.serviceBeanConfig = serviceBeanConfig;
        this.provisionType = provisionType;
        this.planned = planned;
    }

    public String getName() {
        return serviceBeanConfig.getName();
    }

    public String getOperationalStringName() {
        return serviceBeanConfig.getOperationalStringName();
    }

    public ServiceBeanConfig getServiceBeanConfig() {
        return serviceBeanConfig;
    }

    public int getProvisionType() {
        return provisionType;
    }

    public int getPlanned() {
        return planned;
    }

    @Override
    public String toString() {
        return getOperationalStringName() + "/" + getName();
    }
}
