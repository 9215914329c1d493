/* Stand-in for the grid's GSC service interface (not served by any registry); written from its callers. */
package com.mileren.grid.gsc;

import java.rmi.RemoteException;

import org.jini.rio.core.provision.ServiceBeanInstantiator;
import org.jini.rio.cybernode.Cybernode;

/** The grid service container: a compute node that instantiates processing unit instances. */
public interface GSC extends Cybernode, ServiceBeanInstantiator {

    boolean isServiceSecured() throws RemoteException;
}
