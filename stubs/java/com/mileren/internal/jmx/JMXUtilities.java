/* Stand-in for the grid's JMX helper (not served by any registry); written from its callers. */
package com.mileren.internal.jmx;

public class JMXUtilities {
    /** The JMX service URL of the connector bound as "jmxrmi" in the RMI registry at jndiURL ("host:port"). */
    public static String createJMXUrl(String jndiURL) {
        return "service:jmx:rmi:///jndi/rmi://" + jndiURL + "/jmxrmi";
    }
}
