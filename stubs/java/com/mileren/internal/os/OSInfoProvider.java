/* Stand-in for the grid's OS information capability (not served by any registry); written from its callers. */
package com.mileren.internal.os;

import java.rmi.Remote;
import java.rmi.RemoteException;

/** Implemented by grid services that report on the machine they run on. */
public interface OSInfoProvider extends Remote {
    OSDetails getOSDetails() throws RemoteException;

    OSStatistics getOSStatistics() throws RemoteException;
}
