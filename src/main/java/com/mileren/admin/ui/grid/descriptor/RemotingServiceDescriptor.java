/*
 * Wraps remoting service details and exposes their remote service entries by casting the shared
 * details object.
 */
package com.mileren.admin.ui.grid.descriptor;

import org.openspaces.remoting.RemotingServiceDetails;

/**
 * A service descriptor wrapping the {@link RemotingServiceDetails}.
 * 
 */
public class RemotingServiceDescriptor  extends PUServiceDescriptor {
    public RemotingServiceDescriptor(RemotingServiceDetails remotingServiceDetails) {
        super(remotingServiceDetails);
    }
    
    /**
     * The cast holds because the constructor accepts only RemotingServiceDetails, and the stored
     * details are final.
     */
    public RemotingServiceDetails.RemoteService[] getRemoteServices() {
        return ((RemotingServiceDetails)getPlainServiceDetails()).getRemoteServices();
    }
}
