/* Stand-in for the service grid's service bean admin (not served by any registry); written from its callers. */
package org.jini.rio.core.jsb;

import java.rmi.Remote;
import java.rmi.RemoteException;

import org.jini.rio.core.ServiceElement;

/** The admin of a grid service: tells the element the service was started from. */
public interface ServiceBeanAdmin extends Remote {

    ServiceElement getServiceElement() throws RemoteException;
}
