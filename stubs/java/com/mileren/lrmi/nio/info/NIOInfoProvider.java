/* Stand-in for the grid's network information capability (not served by any registry); written from its callers. */
package com.mileren.lrmi.nio.info;

import java.rmi.Remote;
import java.rmi.RemoteException;

/** Implemented by grid services that report the address they serve on. */
public interface NIOInfoProvider extends Remote {
    NIODetails getNIODetails() throws RemoteException;
}
