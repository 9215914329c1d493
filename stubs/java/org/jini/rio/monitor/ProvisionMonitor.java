/* Stand-in for the service grid's provision monitor (not served by any registry); written from its callers. */
package org.jini.rio.monitor;

import java.rmi.Remote;
import java.rmi.RemoteException;

import net.jini.admin.Administrable;

import org.jini.rio.event.EventProducer;

/** A provision monitor; its admin is a ProvisionMonitorAdmin. It sends ProvisionMonitorEvents to registered listeners. */
public interface ProvisionMonitor extends Remote, Administrable, EventProducer {

    /** Redeclared here so that a java.rmi proxy treats it as a remote method. */
    Object getAdmin() throws RemoteException;

    void ping() throws RemoteException;

    boolean isManaging() throws RemoteException;
}
