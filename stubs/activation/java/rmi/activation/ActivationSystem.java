/* Stand-in for the java.rmi.activation type that JDK 17 removed; Jini 2.2.2 links against it. Never functional: it goes on the boot class path only so that the Jini classes load. */
package java.rmi.activation;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface ActivationSystem extends Remote {
    void unregisterObject(ActivationID id) throws ActivationException, UnknownObjectException, RemoteException;
}
