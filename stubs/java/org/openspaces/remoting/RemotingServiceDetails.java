/* Stand-in for the PU container's remoting details (not served by any registry); written from its callers. */
package org.openspaces.remoting;

import java.io.Serializable;

import org.openspaces.pu.service.PlainServiceDetails;

/** The remote services a processing unit exports. */
public class RemotingServiceDetails extends PlainServiceDetails {
    private static final long serialVersionUID = 1L;

    private final RemoteService[] remoteServices;

    public RemotingServiceDetails(String id, String serviceSubType, String description, String longDescription,
                                  RemoteService[] remoteServices) {
        super(id, "remoting", serviceSubType, description, longDescription);
        this.remoteServices = remoteServices;
    }

    public RemoteService[] getRemoteServices() {
        return remoteServices;
    }

    /** One exported service: the bean that implements it and its class name. */
    public static class RemoteService implements Serializable {
        private static final long serialVersionUID = 1L;

        private final String beanId;
        private final String className;

        public RemoteService(String beanId, String className) {
            this.beanId = beanId;
            this.className = className;
        }

        public String getBeanId() {
            return beanId;
        }

        public String getClassName() {
            return className;
        }
    }
}
