/* Stand-in for the space API's space URL (not served by any registry); written from its callers. */
package com.torvelio.core.client;

import java.io.Serializable;
import java.util.Properties;

/**
 * protocol://host[:port]/container/space?attr=value&attr=value, e.g.
 * jini://localhost/c1/mySpace?id=1&total_members=2,1. The protocol is kept with its colon
 * ("jini:", "java:", "rmi:"); "*" stands for any host or container. Attribute names are
 * case-insensitive.
 */
public class SpaceURL implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String url;
    private final String protocol;
    private final String host;
    private final String containerName;
    private final String spaceName;
    private final Properties properties;

    SpaceURL(String url, String protocol, String host, String containerName, String spaceName, Properties properties) {
        this.url = url;
        this.protocol = protocol;
        this.host = host;
        this.containerName = containerName;
        this.spaceName = spaceName;
        this.properties = properties;
    }

    public String getURL() {
        return url;
    }

    public String getProtocol() {
        return protocol;
    }

    public String getHost() {
        return host;
    }

    public String getContainerName() {
        return containerName;
    }

    /** Null for a URL naming only a container. */
    public String getSpaceName() {
        return spaceName;
    }

    public String getProperty(String name) {
        return properties.getProperty(name.toLowerCase());
    }

    /** The URL with "attr=value" appended, unless it already has that attribute. */
    public static String concatAttrIfNotExist(String url, String attr, String value) {
        int q = url.indexOf('?');
        if (q >= 0)
            for (String pair : url.substring(q + 1).split("&"))
                if (pair.split("=", 2)[0].equalsIgnoreCase(attr))
                    return url;
        return url + (q >= 0 ? "&" : "?") + attr + "=" + value;
    }

    @Override
    public String toString() {
        return url;
    }
}
