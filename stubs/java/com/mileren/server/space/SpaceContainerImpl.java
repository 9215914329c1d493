/* Stand-in for the grid's space container (not served by any registry); written from the console's calls. */
package com.mileren.server.space;

import com.torvelio.core.IJSpace;
import com.torvelio.core.IJSpaceContainer;
import com.torvelio.core.NoSuchNameException;
import com.torvelio.core.admin.ContainerConfig;
import com.torvelio.core.admin.IJSpaceContainerAdmin;
import com.torvelio.core.admin.SpaceConfig;
import com.torvelio.core.admin.SpaceRuntimeInfo;
import com.torvelio.core.client.SpaceURL;

import com.mileren.internal.jmx.JMXUtilities;

import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.lang.management.PlatformManagedObject;
import java.net.ServerSocket;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.RemoteObject;
import java.rmi.server.UnicastRemoteObject;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

import javax.management.JMException;
import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.ObjectName;
import javax.management.StandardMBean;
import javax.management.remote.JMXConnectorServer;
import javax.management.remote.JMXConnectorServerFactory;
import javax.management.remote.JMXServiceURL;

/**
 * Holds the spaces it created, by name. With export set, the container and its spaces are
 * exported with UnicastRemoteObject, so getStub() and the space proxies can be registered in
 * lookup (the container with a Name entry, each space proxy under the ServiceID of
 * JSpaceUtilities.getSpaceServiceID with Name, ContainerName and ClusterName entries).
 * An exported container with JMX enabled serves an MBean server of its own (the JVM's platform
 * MXBeans and, per space, com.mileren:type=SpaceConnections,name="space") through a JMX connector
 * bound as "jmxrmi" in an RMI registry on a free local port; its config's jndiUrl names it.
 */
public class SpaceContainerImpl implements IJSpaceContainer, IJSpaceContainerAdmin {

    private final ContainerConfig config;
    private final boolean withinGSC;
    private final boolean export;
    private final Map<String, SpaceImpl> spaces = new LinkedHashMap<String, SpaceImpl>();
    private MBeanServer mbeanServer;
    private Registry jmxRegistry;
    private JMXConnectorServer jmxServer;

    public SpaceContainerImpl(ContainerConfig config, boolean withinGSC, boolean export) throws RemoteException {
        this.config = config;
        this.withinGSC = withinGSC;
        this.export = export;
        if (export)
            UnicastRemoteObject.exportObject(this, 0);
        if (export && config.isJMXEnabled())
            startJMX();
    }

    private void startJMX() throws RemoteException {
        mbeanServer = MBeanServerFactory.newMBeanServer();
        for (Class<? extends PlatformManagedObject> type : ManagementFactory.getPlatformManagementInterfaces())
            for (PlatformManagedObject bean : ManagementFactory.getPlatformMXBeans(type))
                try {
                    if (!mbeanServer.isRegistered(bean.getObjectName()))
                        mbeanServer.registerMBean(bean, bean.getObjectName());
                } catch (JMException e) {
                    // not an MBean this server can hold
                }
        try (ServerSocket socket = new ServerSocket(0)) {
            config.jndiUrl = "localhost:" + socket.getLocalPort();
        } catch (IOException e) {
            throw new RemoteException("No free port for JMX", e);
        }
        try {
            jmxRegistry = LocateRegistry.createRegistry(Integer.parseInt(config.jndiUrl.substring("localhost:".length())));
            jmxServer = JMXConnectorServerFactory.newJMXConnectorServer(new JMXServiceURL(JMXUtilities.createJMXUrl(config.jndiUrl)),
                    null, mbeanServer);
            jmxServer.start();
        } catch (IOException e) {
            throw new RemoteException("Starting JMX at " + config.jndiUrl + " failed", e);
        }
    }

    /** Destroys the spaces, stops JMX and unexports the container. */
    public synchronized void shutdown() throws IOException, NoSuchNameException {
        for (String name : getSpaceNames())
            destroySpace(name);
        if (jmxServer != null) {
            jmxServer.stop();
            UnicastRemoteObject.unexportObject(jmxRegistry, true);
        }
        if (export)
            UnicastRemoteObject.unexportObject(this, true);
    }

    private static ObjectName connectionsName(String spaceName) throws JMException {
        return new ObjectName("com.mileren:type=SpaceConnections,name=" + ObjectName.quote(spaceName));
    }

    /** The remote reference of an exported container, else the container itself. */
    public IJSpaceContainer getStub() throws RemoteException {
        return export ? (IJSpaceContainer) RemoteObject.toStub(this) : this;
    }

    /** Creates the space the URL names (see SpaceImpl for the cluster attributes). */
    public synchronized SpaceImpl createSpace(SpaceURL url, Properties spaceProperties) throws RemoteException {
        if (spaces.containsKey(url.getSpaceName()))
            throw new IllegalArgumentException("Container " + config.containerName + " already holds space " + url.getSpaceName());
        SpaceImpl space = new SpaceImpl(url, spaceProperties, this, config.containerName, withinGSC, export);
        spaces.put(url.getSpaceName(), space);
        try {
            if (mbeanServer != null)
                mbeanServer.registerMBean(new StandardMBean(space, SpaceConnectionsMBean.class), connectionsName(space.getName()));
        } catch (JMException e) {
            throw new RemoteException("Registering the connections MBean of " + space.getName() + " failed", e);
        }
        return space;
    }

    /** Removes a space; an exported one is unexported. */
    public synchronized void destroySpace(String spaceName) throws NoSuchNameException {
        SpaceImpl space = space(spaceName);
        spaces.remove(spaceName);
        try {
            if (mbeanServer != null)
                mbeanServer.unregisterMBean(connectionsName(spaceName));
        } catch (JMException e) {
            // not registered
        }
        if (export) {
            try {
                UnicastRemoteObject.unexportObject(space, true);
            } catch (java.rmi.NoSuchObjectException e) {
                // already gone
            }
        }
    }

    private synchronized SpaceImpl space(String spaceName) throws NoSuchNameException {
        SpaceImpl space = spaces.get(spaceName);
        if (space == null)
            throw new NoSuchNameException("No space " + spaceName + " in container " + config.containerName);
        return space;
    }

    public String getName() {
        return config.containerName;
    }

    public synchronized String[] getSpaceNames() {
        return spaces.keySet().toArray(new String[0]);
    }

    public IJSpace getSpace(String spaceName) throws NoSuchNameException {
        return space(spaceName).getProxy(false);
    }

    public IJSpace getClusteredSpace(String spaceName) throws NoSuchNameException {
        return space(spaceName).getProxy(true);
    }

    public ContainerConfig getConfig() {
        return config;
    }

    public synchronized String getRuntimeConfigReport() {
        StringBuilder report = new StringBuilder();
        report.append("Container: ").append(config.containerName).append('\n')
                .append("Host: ").append(config.containerHostName).append('\n')
                .append("Home directory: ").append(config.homeDir).append('\n')
                .append("Lookup groups: ").append(config.lookupGroups).append('\n')
                .append("Jini lookup: ").append(config.isJiniLusEnabled() ? "enabled" : "disabled").append('\n')
                .append("JMX: ").append(config.isJMXEnabled() ? config.jndiUrl : "disabled").append('\n')
                .append("Started within a GSC: ").append(withinGSC).append('\n')
                .append("Spaces: ").append(spaces.size()).append('\n');
        for (SpaceImpl space : spaces.values()) {
            SpaceConfig spaceConfig = space.getConfig();
            report.append("\nSpace: ").append(space.getName()).append('\n')
                    .append("  URL: ").append(space.getProxy(false).getURL()).append('\n')
                    .append("  Schema: ").append(spaceConfig.getSchemaName()).append('\n')
                    .append("  Mode: ").append(space.getSpaceMode()).append('\n');
            if (spaceConfig.isClustered())
                report.append("  Cluster: ").append(spaceConfig.getClusterInfo().getClusterName())
                        .append(" (").append(spaceConfig.getClusterInfo().getClusterSchema()).append(")\n");
            SpaceRuntimeInfo info = space.getRuntimeInfo();
            for (int i = 0; i < info.m_ClassNames.size(); i++)
                report.append("  Class ").append(info.m_ClassNames.get(i)).append(": ").append(info.m_NumOFEntries.get(i))
                        .append(" entries, ").append(info.m_NumOFTemplates.get(i)).append(" notify templates\n");
        }
        return report.toString();
    }
}
