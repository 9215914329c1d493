/* Stand-in for the java.rmi.activation type that JDK 17 removed; Jini 2.2.2 links against it. Never functional: it goes on the boot class path only so that the Jini classes load. */
package java.rmi.activation;

import java.rmi.RemoteException;

public abstract class ActivationGroup {
    protected ActivationGroup(ActivationGroupID groupID) throws RemoteException {
    }

    /**
     * Always throws, unlike the JDK's.
     */
    public static ActivationGroup createGroup(ActivationGroupID id, ActivationGroupDesc desc, long incarnation) throws ActivationException {
        throw new ActivationException("activation is not supported");
    }
}
