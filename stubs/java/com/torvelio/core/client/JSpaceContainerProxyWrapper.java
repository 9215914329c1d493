/* Stand-in for the space API's tree wrapper of a container proxy (not served by any registry); written from its callers. */
package com.torvelio.core.client;

import com.torvelio.core.IJSpaceContainer;
import com.torvelio.kernel.JSpaceUtilities;

import java.io.Serializable;
import java.rmi.RemoteException;

/** Wraps a container proxy for a tree node. */
public class JSpaceContainerProxyWrapper implements Serializable {
    private static final long serialVersionUID = 1L;

    private final Object proxy;
    private final String name;
    private final String hostName;

    /** A null name is asked from the container. */
    public JSpaceContainerProxyWrapper(Object proxy, String containerName, String hostName) throws RemoteException {
        this.proxy = proxy;
        this.name = containerName != null ? containerName : ((IJSpaceContainer) proxy).getName();
        this.hostName = hostName;
    }

    public Object proxy() {
        return proxy;
    }

    public String getProxyName() {
        return name;
    }

    /** The container's display name, as JSpaceUtilities.createContainerPresentName gives it. */
    @Override
    public String toString() {
        return JSpaceUtilities.createContainerPresentName(hostName, name);
    }
}
