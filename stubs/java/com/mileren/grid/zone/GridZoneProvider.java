/* Stand-in for the grid's zone capability interface (not served by any registry); written from its callers. */
package com.mileren.grid.zone;

import java.rmi.Remote;
import java.rmi.RemoteException;

/** A service that belongs to zones; null means no zone. */
public interface GridZoneProvider extends Remote {

    String[] getZones() throws RemoteException;
}
