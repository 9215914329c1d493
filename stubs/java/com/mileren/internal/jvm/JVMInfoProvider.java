/* Stand-in for the grid's JVM information capability (not served by any registry); written from its callers. */
package com.mileren.internal.jvm;

import java.rmi.Remote;
import java.rmi.RemoteException;

/** Implemented by grid services that report on the JVM they run in. */
public interface JVMInfoProvider extends Remote {
    JVMDetails getJVMDetails() throws RemoteException;

    JVMStatistics getJVMStatistics() throws RemoteException;
}
