/* Stand-in for the PU container's memcached details (not served by any registry); written from its callers. */
package org.openspaces.memcached;

import org.openspaces.pu.service.PlainServiceDetails;

/** A memcached endpoint in a processing unit. */
public class MemcachedServiceDetails extends PlainServiceDetails {
    private static final long serialVersionUID = 1L;

    private final int port;

    public MemcachedServiceDetails(String id, String serviceSubType, String description, String longDescription,
                                   int port) {
        super(id, "memcached", serviceSubType, description, longDescription);
        this.port = port;
    }

    public int getPort() {
        return port;
    }
}
