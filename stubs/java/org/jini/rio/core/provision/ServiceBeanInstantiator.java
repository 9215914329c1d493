/* Stand-in for the service grid's instantiator interface (not served by any registry); written from its callers. */
package org.jini.rio.core.provision;

import java.rmi.Remote;
import java.rmi.RemoteException;

import net.jini.id.Uuid;

/** A compute node that instantiates services; relocations name it by its uuid. */
public interface ServiceBeanInstantiator extends Remote {

    Uuid getInstantiatorUuid() throws RemoteException;
}
