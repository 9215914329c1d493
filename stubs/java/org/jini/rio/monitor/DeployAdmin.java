/* Stand-in for the service grid's deploy admin (not served by any registry); written from its callers. */
package org.jini.rio.monitor;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Map;

import org.jini.rio.core.OperationalString;
import org.jini.rio.core.OperationalStringException;
import org.jini.rio.core.OperationalStringManager;
import org.jini.rio.core.ServiceProvisionListener;

/** Deploys and undeploys deployments on a provision monitor. */
public interface DeployAdmin extends Remote {

    /** Returns the errors found (empty if none). */
    Map deploy(OperationalString opString) throws OperationalStringException, RemoteException;

    /** As deploy(opString); the listener, when not null, hears each instance's outcome. */
    Map deploy(OperationalString opString, ServiceProvisionListener listener)
            throws OperationalStringException, RemoteException;

    boolean undeploy(String opStringName) throws OperationalStringException, RemoteException;

    boolean hasDeployed(String opStringName) throws RemoteException;

    OperationalStringManager getOperationalStringManager(String opStringName)
            throws OperationalStringException, RemoteException;

    OperationalStringManager[] getOperationalStringManagers() throws RemoteException;

    /** The base URL the monitor serves processing units from (it answers "list-pu" below it). */
    String getDeployURL() throws RemoteException;
}
