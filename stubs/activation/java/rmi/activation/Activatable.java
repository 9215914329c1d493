/* Stand-in for the java.rmi.activation type that JDK 17 removed; Jini 2.2.2 links against it. Never functional: it goes on the boot class path only so that the Jini classes load. */
package java.rmi.activation;

import java.rmi.NoSuchObjectException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.server.RMIClientSocketFactory;
import java.rmi.server.RMIServerSocketFactory;

/**
 * Both methods always throw, unlike the JDK's.
 */
public abstract class Activatable {
    public static Remote exportObject(Remote obj, ActivationID id, int port, RMIClientSocketFactory csf, RMIServerSocketFactory ssf) throws RemoteException {
        throw new java.rmi.server.ExportException("activation is not supported");
    }

    public static boolean unexportObject(Remote obj, boolean force) throws NoSuchObjectException {
        throw new NoSuchObjectException("activation is not supported");
    }
}
