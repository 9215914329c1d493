/* Part of the stand-in grid (a host program the console runs against; not served by any registry): what every grid service of it answers. */
package com.mileren.grid.standin;

import com.mileren.grid.gsa.AgentIdAware;
import com.mileren.grid.zone.GridZoneProvider;
import com.mileren.internal.dump.InternalDumpProvider;
import com.mileren.internal.dump.InternalDumpResult;
import com.mileren.internal.jvm.JVMDetails;
import com.mileren.internal.jvm.JVMInfoProvider;
import com.mileren.internal.jvm.JVMStatistics;
import com.mileren.internal.log.InternalLogHelper;
import com.mileren.internal.log.InternalLogProvider;
import com.mileren.internal.os.OSDetails;
import com.mileren.internal.os.OSInfoProvider;
import com.mileren.internal.os.OSStatistics;
import com.mileren.log.LogEntries;
import com.mileren.log.LogEntry;
import com.mileren.log.LogEntryMatcher;
import com.mileren.lrmi.nio.info.NIODetails;
import com.mileren.lrmi.nio.info.NIOInfoProvider;
import com.mileren.security.SecurityFactory;
import com.mileren.security.directory.CredentialsProvider;
import com.mileren.security.directory.UserDataAccessException;
import com.mileren.security.service.SecuredService;
import com.mileren.security.service.SecurityContext;

import com.sun.management.HotSpotDiagnosticMXBean;

import java.io.File;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.lang.management.ThreadInfo;
import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import net.jini.admin.JoinAdmin;
import net.jini.core.discovery.LookupLocator;
import net.jini.core.entry.Entry;
import net.jini.core.lookup.ServiceID;
import net.jini.core.lookup.ServiceRegistration;
import net.jini.id.Uuid;
import net.jini.id.UuidFactory;
import net.jini.lookup.entry.Name;

import org.jini.rio.core.ServiceBeanConfig;
import org.jini.rio.core.ServiceElement;
import org.jini.rio.core.jsb.ServiceBeanAdmin;
import org.jini.rio.entry.ApplianceInfo;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A grid service of this process: exported with java.rmi, registered in the lookup service, and
 * answering for the JVM and machine it runs on, its zones, its own log lines, dumps of its own state
 * and logins. Its admin (a ServiceBeanAdmin and JoinAdmin) is exported beside it.
 */
abstract class GridService implements JVMInfoProvider, OSInfoProvider, NIOInfoProvider, GridZoneProvider,
        InternalLogProvider, InternalDumpProvider, SecuredService, AgentIdAware {
    private static final Logger LOGGER = LoggerFactory.getLogger(GridService.class);

    final StandInGrid grid;
    /** "gsm", "gsa", "esm" or "gsc". */
    final String type;
    /** Its id at the GSA that runs it, or -1. */
    final int agentId;
    /** The pid of its virtual process: the JVM's own for the GSA, the JVM's plus the agent id for those the GSA runs. */
    final long pid;
    final String[] zones;
    final Uuid uuid = UuidFactory.generate();
    final ServiceID serviceID = new ServiceID(uuid.getMostSignificantBits(), uuid.getLeastSignificantBits());
    final long startTime = System.currentTimeMillis();
    Remote proxy;
    private Admin admin;
    private Remote adminProxy;
    private Entry[] attributes;
    private ServiceRegistration registration;
    private final Map<String, Map<String, byte[]>> dumps = new ConcurrentHashMap<String, Map<String, byte[]>>();

    GridService(StandInGrid grid, String type, int agentId, String[] zones) {
        this.grid = grid;
        this.type = type;
        this.agentId = agentId;
        this.zones = zones;
        this.pid = ProcessHandle.current().pid() + Math.max(agentId, 0);
    }

    String label() {
        return type.toUpperCase() + (agentId < 0 ? "" : "-" + agentId);
    }

    /** Exports the service and its admin and registers the service in the lookup service. */
    void start() throws RemoteException {
        proxy = UnicastRemoteObject.exportObject(this, 0);
        admin = createAdmin();
        adminProxy = UnicastRemoteObject.exportObject(admin, 0);
        attributes = new Entry[]{new Name(type.toUpperCase()), new ApplianceInfo(OSDetails.local().getHostName())};
        registration = grid.register(serviceID, proxy, attributes);
        log("Started " + label() + " [" + serviceID + "]" + (zones == null ? "" : " in zones " + Arrays.toString(zones)));
    }

    /** Leaves the lookup service and stops answering calls. */
    void terminate() {
        log("Stopping " + label());
        grid.unregister(registration);
        try {
            UnicastRemoteObject.unexportObject(this, true);
            UnicastRemoteObject.unexportObject(admin, true);
        } catch (RemoteException e) {
            LOGGER.debug("Unexporting " + label(), e);
        }
    }

    Admin createAdmin() {
        return new Admin();
    }

    void log(String message) {
        LOGGER.info(label() + ": " + message);
        grid.log(this, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss,SSS").format(new Date()) + " INFO [" + label() + "] " + message);
    }

    public Object getAdmin() throws RemoteException {
        return adminProxy;
    }

    public void ping() throws RemoteException {
    }

    public JVMDetails getJVMDetails() throws RemoteException {
        return JVMDetails.local(pid);
    }

    public JVMStatistics getJVMStatistics() throws RemoteException {
        return JVMStatistics.local();
    }

    public OSDetails getOSDetails() throws RemoteException {
        return OSDetails.local();
    }

    public OSStatistics getOSStatistics() throws RemoteException {
        return OSStatistics.local();
    }

    public NIODetails getNIODetails() throws RemoteException {
        OSDetails os = OSDetails.local();
        return new NIODetails(os.getHostAddress(), os.getHostName());
    }

    public String[] getZones() throws RemoteException {
        return zones;
    }

    public int getAgentId() throws RemoteException {
        return agentId;
    }

    public String getGSAServiceID() throws RemoteException {
        return agentId < 0 ? null : grid.gsa.serviceID.toString();
    }

    public LogEntries logEntriesDirect(LogEntryMatcher matcher) throws RemoteException {
        return InternalLogHelper.clientSideProcess(matcher, new LogEntries(grid.logLines(Collections.singleton(this))));
    }

    public boolean isServiceSecured() throws RemoteException {
        return grid.secured;
    }

    public SecurityContext login(CredentialsProvider credentialsProvider) throws RemoteException {
        try {
            SecurityContext context = new SecurityContext(SecurityFactory.createSecurityManager(new Properties())
                    .authenticate(credentialsProvider.getUserDetails()));
            log("Login of user [" + credentialsProvider.getUserDetails().getUsername() + "]");
            return context;
        } catch (IOException | UserDataAccessException e) {
            throw new RemoteException("Reading the security directory failed", e);
        }
    }

    public InternalDumpResult generateDump(String cause, Map<String, Object> context, String... contributors)
            throws RemoteException {
        Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
        Map<String, Long> sizes = new LinkedHashMap<String, Long>();
        for (String contributor : contributors) {
            String text = dump(contributor, cause);
            if (text != null) {
                files.put(contributor + ".txt", text.getBytes(StandardCharsets.UTF_8));
                sizes.put(contributor + ".txt", (long) files.get(contributor + ".txt").length);
            } else if (contributor.equals("heap")) {
                files.put("heap.hprof", heapDump());
                sizes.put("heap.hprof", (long) files.get("heap.hprof").length);
            }
        }
        String name = label() + "-" + System.currentTimeMillis();
        dumps.put(name, files);
        log("Generated dump " + name + " " + sizes.keySet() + (cause == null ? "" : ", cause: " + cause));
        return new InternalDumpResult(name, sizes);
    }

    /** A heap dump (hprof) of this JVM's live objects. */
    private static byte[] heapDump() throws RemoteException {
        try {
            File file = File.createTempFile("heap", ".hprof");
            file.delete();
            try {
                ManagementFactory.getPlatformMXBean(HotSpotDiagnosticMXBean.class).dumpHeap(file.getPath(), true);
                return Files.readAllBytes(file.toPath());
            } finally {
                file.delete();
            }
        } catch (IOException e) {
            throw new RemoteException("Dumping the heap failed", e);
        }
    }

    /** The text of one dump file (none for "heap", see heapDump), or null for a kind this service does not dump. */
    private String dump(String contributor, String cause) throws RemoteException {
        StringBuilder text = new StringBuilder();
        switch (contributor) {
            case "summary":
                text.append(label()).append(" [").append(serviceID).append("]\ncause: ").append(cause)
                        .append("\nstarted: ").append(new Date(startTime)).append("\nzones: ")
                        .append(zones == null ? "none" : String.join(",", zones)).append("\ngroups: ")
                        .append(String.join(",", grid.groups)).append("\nlocators: ").append(grid.getLocators())
                        .append("\npid: ").append(pid).append('\n');
                break;
            case "thread":
                for (ThreadInfo info : ManagementFactory.getThreadMXBean().dumpAllThreads(true, true))
                    text.append(info);
                break;
            case "network":
                try {
                    for (NetworkInterface nic : Collections.list(NetworkInterface.getNetworkInterfaces()))
                        text.append(nic).append(' ').append(Collections.list(nic.getInetAddresses())).append('\n');
                } catch (IOException e) {
                    throw new RemoteException("Reading the network interfaces failed", e);
                }
                break;
            case "log":
                for (LogEntry entry : grid.logLines(Collections.singleton(this)))
                    text.append(entry.getTextWithLF());
                break;
            case "processingUnits":
                String units = processingUnits();
                if (units == null)
                    return null;
                text.append(units);
                break;
            default:
                return null;
        }
        return text.toString();
    }

    /** What the "processingUnits" dump holds, or null when this service has none to tell. */
    String processingUnits() {
        return null;
    }

    public byte[] downloadDump(String name, String fileName, long position, int maxLength) throws RemoteException {
        Map<String, byte[]> files = dumps.get(name);
        byte[] bytes = files == null ? null : files.get(fileName);
        if (bytes == null)
            throw new RemoteException("No dump file " + name + "/" + fileName);
        int from = (int) Math.min(position, bytes.length);
        if (from == bytes.length) {
            files.remove(fileName);
            if (files.isEmpty())
                dumps.remove(name);
        }
        return Arrays.copyOfRange(bytes, from, Math.min(bytes.length, from + maxLength));
    }

    /** A JoinAdmin that java.rmi exports: its methods are redeclared so that a java.rmi proxy treats them as remote. */
    public interface RemoteJoinAdmin extends JoinAdmin, Remote {
        Entry[] getLookupAttributes() throws RemoteException;

        void addLookupAttributes(Entry[] attrSets) throws RemoteException;

        void modifyLookupAttributes(Entry[] attrSetTemplates, Entry[] attrSets) throws RemoteException;

        String[] getLookupGroups() throws RemoteException;

        void addLookupGroups(String[] groups) throws RemoteException;

        void removeLookupGroups(String[] groups) throws RemoteException;

        void setLookupGroups(String[] groups) throws RemoteException;

        LookupLocator[] getLookupLocators() throws RemoteException;

        void addLookupLocators(LookupLocator[] locators) throws RemoteException;

        void removeLookupLocators(LookupLocator[] locators) throws RemoteException;

        void setLookupLocators(LookupLocator[] locators) throws RemoteException;
    }

    /** The admin: the element the service stands for, and its lookup attributes, groups and locators. */
    class Admin implements ServiceBeanAdmin, RemoteJoinAdmin {

        public ServiceElement getServiceElement() throws RemoteException {
            return new ServiceElement(new ServiceBeanConfig(label(), type, grid.groups, new LinkedHashMap<String, Object>()),
                    0, 1);
        }

        public Entry[] getLookupAttributes() throws RemoteException {
            return attributes;
        }

        /**
         * Every call that would change the lookup attributes, groups or locators throws
         * UnsupportedOperationException here and changes nothing, while JoinAdmin's contract has
         * these calls apply the change to the service's join state.
         */
        public void addLookupAttributes(Entry[] added) throws RemoteException {
            throw new UnsupportedOperationException("The stand-in grid's services keep their attributes");
        }

        public void modifyLookupAttributes(Entry[] templates, Entry[] changes) throws RemoteException {
            throw new UnsupportedOperationException("The stand-in grid's services keep their attributes");
        }

        public String[] getLookupGroups() throws RemoteException {
            return grid.groups;
        }

        public void addLookupGroups(String[] groups) throws RemoteException {
            throw new UnsupportedOperationException("The stand-in grid's services keep their groups");
        }

        public void removeLookupGroups(String[] groups) throws RemoteException {
            throw new UnsupportedOperationException("The stand-in grid's services keep their groups");
        }

        public void setLookupGroups(String[] groups) throws RemoteException {
            throw new UnsupportedOperationException("The stand-in grid's services keep their groups");
        }

        public LookupLocator[] getLookupLocators() throws RemoteException {
            return new LookupLocator[]{grid.locator};
        }

        public void addLookupLocators(LookupLocator[] locators) throws RemoteException {
            throw new UnsupportedOperationException("The stand-in grid's services keep their locators");
        }

        public void removeLookupLocators(LookupLocator[] locators) throws RemoteException {
            throw new UnsupportedOperationException("The stand-in grid's services keep their locators");
        }

        public void setLookupLocators(LookupLocator[] locators) throws RemoteException {
            throw new UnsupportedOperationException("The stand-in grid's services keep their locators");
        }
    }
}
