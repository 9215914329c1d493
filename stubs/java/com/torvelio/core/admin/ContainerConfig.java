/* Stand-in for the space API's container configuration (not served by any registry); written from its callers. */
package com.torvelio.core.admin;

import java.io.Serializable;

/** Filled by whoever starts the container. */
public class ContainerConfig implements Serializable {
    private static final long serialVersionUID = 1L;

    public String containerName;
    public String containerHostName;
    public String homeDir;
    /** host:port of the JMX (RMI registry) connector; empty when JMX is off. */
    public String jndiUrl = "";
    public String lookupGroups;
    private final boolean jiniLusEnabled;
    private final boolean jmxEnabled;

    public ContainerConfig(String containerName, String containerHostName, boolean jiniLusEnabled, boolean jmxEnabled) {
        this.containerName = containerName;
        this.containerHostName = containerHostName;
        this.jiniLusEnabled = jiniLusEnabled;
        this.jmxEnabled = jmxEnabled;
    }

    public boolean isJiniLusEnabled() {
        return jiniLusEnabled;
    }

    public boolean isJMXEnabled() {
        return jmxEnabled;
    }
}
