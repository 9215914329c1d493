/* Stand-in for the grid's GSM service interface (not served by any registry); written from its callers. */
package com.mileren.grid.gsm;

import com.mileren.internal.jvm.JVMDetails;

import java.rmi.RemoteException;

import net.jini.core.lookup.ServiceID;

import org.jini.rio.core.ServiceProvisionListener;
import org.jini.rio.monitor.ProvisionMonitor;

/** The grid service manager: keeps the deployments and places their instances on the GSCs. */
public interface GSM extends ProvisionMonitor {

    PUsDetails getPUsDetails() throws RemoteException;

    /**
     * Moves (or, when gscServiceID is the instance's own GSC, restarts) the instance with the given
     * service id of the named deployment; the listener, when not null, hears the outcome.
     */
    void relocate(String opStringName, ServiceID instanceServiceID, ServiceID gscServiceID,
                  ServiceProvisionListener listener) throws RemoteException;

    JVMDetails getJVMDetails() throws RemoteException;
}
