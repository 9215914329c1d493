/* Stand-in for the space kernel's utilities (not served by any registry); written from its callers. */
package com.torvelio.kernel;

import com.mileren.internal.jmx.JMXUtilities;
import com.mileren.internal.jvm.JVMDetails;
import com.mileren.internal.jvm.JVMInfoProvider;
import com.mileren.lrmi.nio.info.NIOInfoProvider;
import com.torvelio.core.IJSpace;
import com.torvelio.core.client.TransactionInfo;
import com.torvelio.core.client.UnderTxnLockedObject;
import com.torvelio.lookup.entry.ClusterName;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.rmi.RemoteException;
import java.util.Map;
import java.util.Properties;

import net.jini.core.discovery.LookupLocator;
import net.jini.core.entry.Entry;
import net.jini.core.lookup.ServiceID;
import net.jini.core.lookup.ServiceItem;
import net.jini.core.transaction.server.TransactionConstants;
import net.jini.id.ReferentUuid;
import net.jini.id.Uuid;
import net.jini.lookup.entry.Name;

public class JSpaceUtilities {

    public static final String LINE_SEPARATOR = System.lineSeparator();

    private static final String JMX_PORT = "com.sun.management.jmxremote.port";

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isEmpty(String s, boolean trim) {
        return s == null || (trim ? s.trim() : s).length() == 0;
    }

    public static boolean isStringEqualsIgnoreCase(String a, String b) {
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }

    public static boolean isJDK_1_4Runtime() {
        return System.getProperty("java.version", "").startsWith("1.4");
    }

    public static String getStackTrace(Throwable t) {
        StringWriter s = new StringWriter();
        t.printStackTrace(new PrintWriter(s));
        return s.toString();
    }

    /** "key=value" pairs separated by ';' or ','. */
    public static Properties parsePropertiesParam(String param) {
        Properties props = new Properties();
        for (String pair : param.split("[;,]")) {
            String[] kv = pair.split("=", 2);
            if (kv[0].trim().length() > 0)
                props.setProperty(kv[0].trim(), kv.length > 1 ? kv[1].trim() : "");
        }
        return props;
    }

    /** A locator for "host[:port]" (port 4160 when omitted). */
    public static LookupLocator createLookupLocator(String hostPort) {
        String s = hostPort.trim();
        if (s.startsWith("jini://"))
            s = s.substring(7);
        int colon = s.lastIndexOf(':');
        return colon < 0 ? new LookupLocator(s, 4160)
                : new LookupLocator(s.substring(0, colon), Integer.parseInt(s.substring(colon + 1)));
    }

    /** "container:space", the name of a cluster member. */
    public static String createFullSpaceName(String containerName, String spaceName) {
        return containerName + ":" + spaceName;
    }

    /** How a container is shown: "container@host". */
    public static String createContainerPresentName(String hostName, String containerName) {
        return hostName == null ? containerName : containerName + "@" + hostName;
    }

    /** E.g. "gsc-2[4711]": the type, the agent id (if any) and the pid (if any). */
    public static String createServiceName(String serviceType, int agentId, long pid) {
        return serviceType + (agentId >= 0 ? "-" + agentId : "") + (pid > 0 ? "[" + pid + "]" : "");
    }

    /** As above, followed by the zones, e.g. "gsc-2[4711] {zone1,zone2}". */
    public static String createServiceName(String serviceType, int agentId, long pid, String[] zones) {
        String zonesText = getZonesStringRepresentation(zones);
        return createServiceName(serviceType, agentId, pid) + (zonesText.length() == 0 ? "" : " {" + zonesText + "}");
    }

    public static String getZonesStringRepresentation(String[] zones) {
        return zones == null ? "" : String.join(",", zones);
    }

    public static String retrieveName(Entry[] attributes) {
        for (int i = 0; attributes != null && i < attributes.length; i++)
            if (attributes[i] instanceof Name)
                return ((Name) attributes[i]).name;
        return null;
    }

    /** The ClusterName entry's name; null when missing or "NONE" (not clustered). */
    public static String retriveClusterName(Entry[] attributes) {
        for (int i = 0; attributes != null && i < attributes.length; i++)
            if (attributes[i] instanceof ClusterName) {
                String name = ((ClusterName) attributes[i]).name;
                return "NONE".equals(name) ? null : name;
            }
        return null;
    }

    /** The item's first attribute of the given class, or null. */
    public static Entry getServiceItemLookupAttributeName(ServiceItem item, Class<? extends Entry> attributeClass) {
        for (int i = 0; item.attributeSets != null && i < item.attributeSets.length; i++)
            if (attributeClass.isInstance(item.attributeSets[i]))
                return item.attributeSets[i];
        // absent: an empty entry, whose fields callers test for null
        try {
            return attributeClass.getConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    public static ServiceID getServiceID(ReferentUuid service) {
        Uuid uuid = service.getReferentUuid();
        return new ServiceID(uuid.getMostSignificantBits(), uuid.getLeastSignificantBits());
    }

    /** The ServiceID a space is registered under in lookup, from its proxy's UUID. */
    public static ServiceID getSpaceServiceID(IJSpace space) {
        return getServiceID((ReferentUuid) space);
    }

    public static Object getObjectFromSpaceByUid(IJSpace space, String uid) throws IOException, ClassNotFoundException {
        return space.readByUid(uid);
    }

    public static String retriveHostAddress(NIOInfoProvider provider) throws RemoteException {
        return provider.getNIODetails().getHostAddress();
    }

    public static String retriveHostName(NIOInfoProvider provider) throws RemoteException {
        return provider.getNIODetails().getHostName();
    }

    /** True when the JVM runs the JDK's remote JMX agent (com.sun.management.jmxremote.port). */
    public static boolean isJMXEnabled(JVMDetails jvmDetails) {
        return jvmDetails != null && jvmDetails.getSystemProperties() != null
                && jvmDetails.getSystemProperties().containsKey(JMX_PORT);
    }

    public static boolean isJMXRemotePortDefined(ServiceItem item) {
        Map<String, String> props = systemProperties(item);
        return props != null && props.containsKey(JMX_PORT);
    }

    /**
     * The JMX service URL of the JDK agent in the service's JVM: host from java.rmi.server.hostname
     * (else the service's network host), port from com.sun.management.jmxremote.port; null if unknown.
     */
    public static String getJMXConnectionUrl(ServiceItem item) {
        Map<String, String> props = systemProperties(item);
        if (props == null || props.get(JMX_PORT) == null)
            return null;
        String host = props.get("java.rmi.server.hostname");
        try {
            if (host == null && item.service instanceof NIOInfoProvider)
                host = retriveHostName((NIOInfoProvider) item.service);
        } catch (RemoteException e) {
            return null;
        }
        return host == null ? null : JMXUtilities.createJMXUrl(host + ":" + props.get(JMX_PORT));
    }

    /** The system properties of the service's JVM (a space's through its admin), or null. */
    private static Map<String, String> systemProperties(ServiceItem item) {
        try {
            Object service = item.service instanceof IJSpace ? ((IJSpace) item.service).getAdmin() : item.service;
            return service instanceof JVMInfoProvider ? ((JVMInfoProvider) service).getJVMDetails().getSystemProperties() : null;
        } catch (RemoteException e) {
            return null;
        }
    }

    public static String getTransactionTypeName(int type) {
        return type == TransactionInfo.LOCAL ? "Local" : type == TransactionInfo.JINI ? "Jini" : "Unknown";
    }

    public static String getTransactionStatusName(int status) {
        switch (status) {
            case TransactionConstants.ACTIVE: return "ACTIVE";
            case TransactionConstants.VOTING: return "VOTING";
            case TransactionConstants.PREPARED: return "PREPARED";
            case TransactionConstants.NOTCHANGED: return "NOTCHANGED";
            case TransactionConstants.COMMITTED: return "COMMITTED";
            case TransactionConstants.ABORTED: return "ABORTED";
            default: return "Unknown";
        }
    }

    public static String getTransactionLockTypeName(UnderTxnLockedObject locked) {
        return locked.getLockType() == UnderTxnLockedObject.LOCK_WRITE ? "Write" : "Read";
    }

    public static String getTransactionLockOperationTypeName(UnderTxnLockedObject locked) {
        switch (locked.getOperationType()) {
            case UnderTxnLockedObject.OP_WRITE: return "Write";
            case UnderTxnLockedObject.OP_TAKE: return "Take";
            case UnderTxnLockedObject.OP_UPDATE: return "Update";
            default: return "Read";
        }
    }
}
