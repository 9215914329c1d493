/* Stand-in for the service grid's deployment manager interface (not served by any registry); written from its callers. */
package org.jini.rio.core;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Map;

import net.jini.id.Uuid;

/** Manages one deployment inside a provision monitor. */
public interface OperationalStringManager extends Remote {

    OperationalString getOperationalString() throws RemoteException;

    /** True when this monitor is the primary manager of the deployment. */
    boolean isManaging() throws RemoteException;

    ServiceBeanInstance[] getServiceBeanInstances(ServiceElement sElem)
            throws OperationalStringException, RemoteException;

    /**
     * Moves the instance to the compute node whose instantiator has the given id (its own node
     * restarts it); the listener, when not null, hears the outcome.
     */
    void relocate(ServiceBeanInstance instance, ServiceProvisionListener listener, Uuid instantiatorUuid)
            throws OperationalStringException, RemoteException;

    /** Replaces the deployment by the given one of the same name; returns the errors found (empty if none). */
    Map updateOperationalString(OperationalString opString) throws OperationalStringException, RemoteException;
}
