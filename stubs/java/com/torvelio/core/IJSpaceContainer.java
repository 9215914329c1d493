/* Stand-in for the space API's space container interface (not served by any registry); written from its callers. */
package com.torvelio.core;

import java.rmi.Remote;
import java.rmi.RemoteException;

/** A container holding spaces by name; exported as a remote object. */
public interface IJSpaceContainer extends Remote {

    String getName() throws RemoteException;

    String[] getSpaceNames() throws RemoteException;

    IJSpace getSpace(String spaceName) throws NoSuchNameException, RemoteException;

    IJSpace getClusteredSpace(String spaceName) throws NoSuchNameException, RemoteException;
}
