/* Stand-in for the java.rmi.activation type that JDK 17 removed; Jini 2.2.2 links against it. Never functional: it goes on the boot class path only so that the Jini classes load. */
package java.rmi.activation;

import java.rmi.Remote;
import java.rmi.RemoteException;

public class ActivationID implements java.io.Serializable {
    /**
     * Always throws, unlike JDK's.
     */
    public Remote activate(boolean force) throws ActivationException, UnknownObjectException, RemoteException {
        throw new ActivationException("activation is not supported");
    }
}
