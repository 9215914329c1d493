/* Stand-in for the space API's service configuration loader (not served by any registry); written from its callers. */
package com.torvelio.core.service;

import net.jini.export.Exporter;
import net.jini.jeri.BasicILFactory;
import net.jini.jeri.BasicJeriExporter;
import net.jini.jeri.tcp.TcpServerEndpoint;

public class ServiceConfigLoader {

    /** A new exporter for one remote object: Jini ERI over TCP on an anonymous port. */
    public static Exporter getExporter() {
        return new BasicJeriExporter(TcpServerEndpoint.getInstance(0), new BasicILFactory());
    }
}
