/* Stand-in for the service grid's exporter configuration helper (not served by any registry); written from its callers. */
package org.jini.rio.config;

import net.jini.config.Configuration;
import net.jini.config.ConfigurationException;
import net.jini.export.Exporter;
import net.jini.jeri.BasicILFactory;
import net.jini.jeri.BasicJeriExporter;
import net.jini.jeri.tcp.TcpServerEndpoint;

/** Reads an Exporter from a configuration entry, defaulting to JERI over TCP on an anonymous port. */
public class ExporterConfig {

    private ExporterConfig() {
    }

    public static Exporter getExporter(Configuration config, String component, String entry)
            throws ConfigurationException {
        return (Exporter) config.getEntry(component, entry, Exporter.class,
                new BasicJeriExporter(TcpServerEndpoint.getInstance(0), new BasicILFactory()));
    }
}
