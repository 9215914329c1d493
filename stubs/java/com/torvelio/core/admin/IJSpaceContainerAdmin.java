/* Stand-in for the space API's container admin interface (not served by any registry); written from its callers. */
package com.torvelio.core.admin;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface IJSpaceContainerAdmin extends Remote {

    String getName() throws RemoteException;

    ContainerConfig getConfig() throws RemoteException;

    /** A text report of the container's configuration and its spaces. */
    String getRuntimeConfigReport() throws RemoteException;
}
