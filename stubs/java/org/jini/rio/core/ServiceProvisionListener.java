/* Stand-in for the service grid's provision listener (not served by any registry); written from its callers. */
package org.jini.rio.core;

import java.rmi.Remote;
import java.rmi.RemoteException;

/** Told, remotely, whether each instance of a deployment or relocation was provisioned. */
public interface ServiceProvisionListener extends Remote {

    void succeeded(ServiceBeanInstance instance) throws RemoteException;

    /** resubmitted: the grid will try the instance again. */
    void failed(ServiceElement sElem, boolean resubmitted) throws RemoteException;
}
