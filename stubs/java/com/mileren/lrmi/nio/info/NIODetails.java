/* Stand-in for the grid's network details value (not served by any registry); written from its callers. */
package com.mileren.lrmi.nio.info;

import java.io.Serializable;

/** The host a service serves on. */
public class NIODetails implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String hostAddress;
    private final String hostName;

    public NIODetails(String hostAddress, String hostName) {
        this.hostAddress = hostAddress;
        this.hostName = hostName;
    }

    public String getHostAddress() {
        return hostAddress;
    }

    public String getHostName() {
        return hostName;
    }
}
