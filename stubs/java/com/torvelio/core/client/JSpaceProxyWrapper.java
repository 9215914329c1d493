/* Stand-in for the space API's tree wrapper of a space proxy (not served by any registry); written from its callers. */
package com.torvelio.core.client;

import com.mileren.cluster.activeelection.InactiveSpaceException;
import com.torvelio.core.IJSpace;
import com.torvelio.kernel.JSpaceUtilities;

import java.io.Serializable;

import net.jini.core.lookup.ServiceID;

/** Wraps a space proxy for a tree node; shows the space's name. */
public class JSpaceProxyWrapper implements Serializable {
    private static final long serialVersionUID = 1L;

    /** States: the space (or backup) answered a ping when wrapped, or did not. */
    public static final int STARTED = 1, UNREACHABLE = 2;

    private final Object proxy;
    private final int state;
    private short spaceMode = 1;

    public JSpaceProxyWrapper(Object proxy) {
        this.proxy = proxy;
        int s;
        try {
            ((IJSpace) proxy).ping();
            s = STARTED;
        } catch (InactiveSpaceException e) {
            s = STARTED; // a running backup
        } catch (Exception e) {
            s = UNREACHABLE;
        }
        state = s;
    }

    public Object proxy() {
        return proxy;
    }

    public String getProxyName() {
        return ((IJSpace) proxy).getName();
    }

    public ServiceID getServiceID() {
        return JSpaceUtilities.getSpaceServiceID((IJSpace) proxy);
    }

    public int getState() {
        return state;
    }

    /** The icon mode of JSpaceUIUtils.getSpaceModeValue: 1 unknown, 2 primary, 3 backup. */
    public short getSpaceMode() {
        return spaceMode;
    }

    public void setSpaceMode(short spaceMode) {
        this.spaceMode = spaceMode;
    }

    @Override
    public String toString() {
        return getProxyName();
    }
}
