/* Stand-in for the PU container's service bean interface (not served by any registry); written from its callers. */
package org.openspaces.pu.container.servicegrid;

import com.torvelio.core.client.SpaceURL;

import java.rmi.Remote;
import java.rmi.RemoteException;

/** A running processing unit instance. */
public interface PUServiceBean extends Remote {

    /** The PlainServiceDetails of the services it runs. */
    Object[] listServiceDetails() throws RemoteException;

    SpaceURL[] listSpacesURLs() throws RemoteException;

    PUMonitors getPUMonitors() throws RemoteException;
}
