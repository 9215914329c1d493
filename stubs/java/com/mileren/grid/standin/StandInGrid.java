/* Part of the stand-in grid (a host program the console runs against; not served by any registry): its main class. */
package com.mileren.grid.standin;

import com.mileren.internal.jmx.JMXUtilities;
import com.mileren.log.LogEntry;
import com.mileren.start.SystemInfo;

import java.lang.management.ManagementFactory;
import java.lang.reflect.Constructor;
import java.net.ServerSocket;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import javax.management.remote.JMXConnectorServer;
import javax.management.remote.JMXConnectorServerFactory;
import javax.management.remote.JMXServiceURL;

import net.jini.core.discovery.LookupLocator;
import net.jini.core.entry.Entry;
import net.jini.core.lease.Lease;
import net.jini.core.lookup.ServiceID;
import net.jini.core.lookup.ServiceItem;
import net.jini.core.lookup.ServiceRegistrar;
import net.jini.core.lookup.ServiceRegistration;
import net.jini.lease.LeaseRenewalManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * One process holding a whole grid on this host: a transient Reggie lookup service, a GSM, a GSA,
 * an ESM and a number of GSCs, each exported with java.rmi and registered in the lookup service.
 * Each service but the GSA stands for a process of its own that the GSA runs, with a pid of its own.
 * Settings (system properties): com.mileren.grid.standin.port (lookup port, default 4160; 0 = any),
 * .group (lookup group, default "standin-grid"), .gscs (GSCs started, default 2), .gscZones (zones of
 * those GSCs: one entry per GSC, separated by ';', each a comma-separated zone list; default none)
 * and .secured (services ask for a login against the security directory, default false).
 */
public class StandInGrid {
    private static final Logger LOGGER = LoggerFactory.getLogger(StandInGrid.class);

    public static final String PORT = "com.mileren.grid.standin.port";
    public static final String GROUP = "com.mileren.grid.standin.group";
    public static final String GSCS = "com.mileren.grid.standin.gscs";
    public static final String GSC_ZONES = "com.mileren.grid.standin.gscZones";
    public static final String SECURED = "com.mileren.grid.standin.secured";
    /** Port of the RMI registry where the space containers are bound by name (default 1099; 0 = any). */
    public static final String RMI_PORT = "com.mileren.grid.standin.rmiPort";
    private static final String JMX_PORT = "com.sun.management.jmxremote.port";

    final String[] groups;
    final boolean secured;
    final LeaseRenewalManager leases = new LeaseRenewalManager();
    final ServiceRegistrar registrar;
    final LookupLocator locator;
    /** host:port of the RMI registry holding the JMX connector ("jmxrmi"). */
    final String jndiUrl;
    /** The RMI registry of the space containers (rmi://host:port/container[/space] finds them). */
    final Registry rmiRegistry;
    private final int rmiPort;
    final GSAImpl gsa;
    final LUSImpl lus;
    final GSMImpl gsm;
    final ESMImpl esm;
    final AtomicInteger agentIds = new AtomicInteger();
    /** Every line the grid's services log, oldest first; positions are grid-wide. */
    private final List<Object[]> logLines = new ArrayList<Object[]>();
    private final Object reggie;
    private final Registry jmxRegistry;
    private final JMXConnectorServer jmxServer;
    private static final ThreadLocal<Entry[]> LOOKUP_ATTRIBUTES = new ThreadLocal<Entry[]>();

    public static void main(String[] args) throws Exception {
        final StandInGrid grid = start();
        Runtime.getRuntime().addShutdownHook(new Thread(grid::stop));
        System.out.println("Stand-in grid started: lookup " + grid.getLocators() + ", group " + grid.getGroup()
                + ", " + grid.gsa.gscs().size() + " GSCs" + (grid.secured ? ", secured" : ""));
        System.out.println("Start the console with: -D" + SystemInfo.LOCATORS_PROPERTY + "=" + grid.getLocators()
                + " -D" + SystemInfo.GROUPS_PROPERTY + "=" + grid.getGroup());
    }

    /** Starts a grid in this JVM with the settings of the system properties. */
    public static StandInGrid start() throws Exception {
        return new StandInGrid();
    }

    private StandInGrid() throws Exception {
        if (System.getProperty("java.rmi.server.hostname") == null)
            System.setProperty("java.rmi.server.hostname", "localhost");
        groups = new String[]{System.getProperty(GROUP, "standin-grid")};
        secured = Boolean.getBoolean(SECURED);
        gsa = new GSAImpl(this);
        gsm = new GSMImpl(this, agentIds.incrementAndGet());
        esm = new ESMImpl(this, agentIds.incrementAndGet());
        lus = new LUSImpl(this, agentIds.incrementAndGet());
        Constructor<?> constructor = Class.forName("com.sun.jini.reggie.TransientRegistrarImpl")
                .getDeclaredConstructor(String[].class, com.sun.jini.start.LifeCycle.class);
        constructor.setAccessible(true);
        int port = Integer.getInteger(PORT, 4160);
        String component = "com.sun.jini.reggie.";
        // the lookup service's registration carries its back end from the moment it can be discovered
        LOOKUP_ATTRIBUTES.set(new Entry[]{lus.backend()});
        reggie = constructor.newInstance(new String[]{"-",
                component + "initialMemberGroups=new String[]{\"" + groups[0] + "\"}",
                component + "initialLookupAttributes=" + StandInGrid.class.getName() + ".startingLookupAttributes()",
                component + "initialLookupGroups=new String[]{}",
                component + "initialUnicastDiscoveryPort=" + (port == 0 ? freePort() : port),
                component + "unicastDiscoveryHost=\"localhost\"",
                component + "serverExporter=new net.jini.jeri.BasicJeriExporter("
                        + "net.jini.jeri.tcp.TcpServerEndpoint.getInstance(\"localhost\", 0), new net.jini.jeri.BasicILFactory())"},
                null);
        LOOKUP_ATTRIBUTES.remove();
        registrar = (ServiceRegistrar) reggie.getClass().getMethod("getServiceProxy").invoke(reggie);
        locator = registrar.getLocator();

        // the JDK's JMX agent when the JVM runs one, else a connector server of this grid, announced the same way
        String jmxPort = System.getProperty(JMX_PORT);
        if (jmxPort == null) {
            jmxPort = String.valueOf(freePort());
            jmxRegistry = LocateRegistry.createRegistry(Integer.parseInt(jmxPort));
            jmxServer = JMXConnectorServerFactory.newJMXConnectorServer(new JMXServiceURL(
                    JMXUtilities.createJMXUrl("localhost:" + jmxPort)), null, ManagementFactory.getPlatformMBeanServer());
            jmxServer.start();
            System.setProperty(JMX_PORT, jmxPort);
        } else {
            jmxRegistry = null;
            jmxServer = null;
        }
        jndiUrl = "localhost:" + jmxPort;
        int registryPort = Integer.getInteger(RMI_PORT, Registry.REGISTRY_PORT);
        rmiPort = registryPort == 0 ? freePort() : registryPort;
        rmiRegistry = LocateRegistry.createRegistry(rmiPort);

        gsa.start();
        lus.start();
        gsm.start();
        esm.start();
        String[] zones = System.getProperty(GSC_ZONES, "").split(";");
        for (int i = 0; i < Integer.getInteger(GSCS, 2); i++)
            startGSC(i < zones.length && zones[i].trim().length() > 0 ? zones[i].trim().split("\\s*,\\s*") : null);
    }

    /** The initial attributes of the lookup service this thread is starting (read by its configuration). */
    public static Entry[] startingLookupAttributes() {
        return LOOKUP_ATTRIBUTES.get();
    }

    private static int freePort() throws java.io.IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /** "host:port" of the lookup service, as the console's locators setting takes it. */
    public String getLocators() {
        return locator.getHost() + ":" + locator.getPort();
    }

    public String getGroup() {
        return groups[0];
    }

    /** The port of the space containers' RMI registry. */
    public int getRmiPort() {
        return rmiPort;
    }

    /** Has the GSA start one more GSC in the given zones (none when null); returns its agent id. */
    public int startGSC(String... zones) throws Exception {
        return gsa.startGSC(zones);
    }

    /** Has the GSA stop the GSC with the given agent id; false if it runs none such. */
    public boolean stopGSC(int agentId) throws Exception {
        return gsa.stopGSC(agentId);
    }

    /** Stops every service, then the lookup service. */
    public synchronized void stop() {
        try {
            gsm.terminate();
            for (GSCImpl gsc : gsa.gscs())
                gsc.terminate();
            esm.terminate();
            lus.terminate();
            gsa.terminate();
            if (jmxServer != null) {
                jmxServer.stop();
                UnicastRemoteObject.unexportObject(jmxRegistry, true);
                System.clearProperty(JMX_PORT);
            }
            UnicastRemoteObject.unexportObject(rmiRegistry, true);
            reggie.getClass().getMethod("destroy").invoke(reggie);
        } catch (Exception e) {
            LOGGER.warn("Stopping the stand-in grid", e);
        }
    }

    /** Registers the proxy in the lookup service under the id and keeps its lease renewed. */
    ServiceRegistration register(ServiceID id, Object proxy, Entry[] attributes) throws RemoteException {
        ServiceRegistration registration = registrar.register(new ServiceItem(id, proxy, attributes), Lease.FOREVER);
        leases.renewUntil(registration.getLease(), Lease.FOREVER, null);
        return registration;
    }

    /** Removes a registration from the lookup service. */
    void unregister(ServiceRegistration registration) {
        if (registration == null)
            return;
        try {
            leases.cancel(registration.getLease());
        } catch (Exception e) {
            LOGGER.debug("Cancelling a lookup lease", e);
        }
    }

    void log(GridService service, String text) {
        synchronized (logLines) {
            logLines.add(new Object[]{service, new LogEntry(logLines.size(), text)});
        }
    }

    /** The lines the given services logged, oldest first. */
    List<LogEntry> logLines(Set<GridService> services) {
        List<LogEntry> lines = new ArrayList<LogEntry>();
        synchronized (logLines) {
            for (Object[] line : logLines)
                if (services.contains(line[0]))
                    lines.add((LogEntry) line[1]);
        }
        return lines;
    }
}
