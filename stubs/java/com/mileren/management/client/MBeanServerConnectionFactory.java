/* Stand-in for the grid's MBean server client (not served by any registry); written from its callers. */
package com.mileren.management.client;

import com.mileren.internal.jmx.JMXUtilities;

import java.io.IOException;

import javax.management.MBeanServerConnection;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

public class MBeanServerConnectionFactory {
    /** Connects, with the JDK's JMX client, to the MBean server whose connector is at jndiURL ("host:port"). */
    public static MBeanServerConnection createMBeanServerConnection(String jndiURL) throws IOException {
        return JMXConnectorFactory.connect(new JMXServiceURL(JMXUtilities.createJMXUrl(jndiURL))).getMBeanServerConnection();
    }
}
