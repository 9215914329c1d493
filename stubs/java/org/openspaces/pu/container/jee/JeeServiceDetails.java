/* Stand-in for the PU container's JEE service details (not served by any registry); written from its callers. */
package org.openspaces.pu.container.jee;

import org.openspaces.pu.service.PlainServiceDetails;

/** A web application in a processing unit. */
public class JeeServiceDetails extends PlainServiceDetails {
    private static final long serialVersionUID = 1L;

    private final String host;
    private final int port;
    private final int sslPort;
    private final int sslConnectorPort;
    private final String contextPath;
    private final boolean shared;

    public JeeServiceDetails(String id, String serviceSubType, String description, String longDescription, String host,
                             int port, int sslPort, int sslConnectorPort, String contextPath, boolean shared) {
        super(id, "jee-container", serviceSubType, description, longDescription);
        this.host = host;
        this.port = port;
        this.sslPort = sslPort;
        this.sslConnectorPort = sslConnectorPort;
        this.contextPath = contextPath;
        this.shared = shared;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public int getSslPort() {
        return sslPort;
    }

    /** Positive when the web container serves https. */
    public int getSslConnectorPort() {
        return sslConnectorPort;
    }

    public String getContextPath() {
        return contextPath;
    }

    public boolean isShared() {
        return shared;
    }
}
