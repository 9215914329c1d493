/*
 * Keeps one shared registry of the grid services that the admin UI has discovered, so that tree,
 * table and panel code can look them up by ID, zone, space name, process ID or agent. addService
 * records each new ServiceItem in the main map and spreads it into side indexes: zones, JVM and OS
 * details, GSA and GSC maps, space-name lists, agent mappings and the provision-monitor rotation.
 * removeService takes the item back out of those same indexes. Static caches of container configs,
 * MBean server connections, space admins and space configs sit beside the instance state;
 * per-cluster space properties there are shared and reference-counted. The single instance is
 * created when the class loads and registers itself as an authentication listener.
 */
package com.mileren.admin.ui.grid;

import com.mileren.admin.security.AuthenticationListener;
import com.mileren.admin.security.SecurityServicesRepository;
import com.mileren.admin.ui.grid.gsc.GSCPanel;
import com.mileren.admin.ui.util.DiscoveryUtil;
import com.mileren.admin.ui.util.UIHelper;
import com.mileren.cluster.activeelection.SpaceMode;
import com.mileren.grid.gsa.AgentIdAware;
import com.mileren.grid.gsa.GSA;
import com.mileren.grid.gsc.GSC;
import com.mileren.grid.gsm.GSM;
import com.mileren.grid.zone.GridZoneProvider;
import com.mileren.internal.cluster.SpaceClusterInfo;
import com.mileren.internal.jvm.JVMDetails;
import com.mileren.internal.jvm.JVMInfoProvider;
import com.mileren.internal.lrmi.stubs.LRMISpaceImpl;
import com.mileren.internal.os.OSDetails;
import com.mileren.internal.os.OSInfoProvider;
import com.mileren.internal.utils.PropertiesUtils;
import com.mileren.management.client.MBeanServerConnectionFactory;
import com.mileren.security.Authentication;
import com.mileren.security.service.SecuredService;
import com.mileren.start.manager.XapManagerClusterInfo;
import com.mileren.start.manager.XapManagerConfig;
import com.torvelio.core.IJSpace;
import com.torvelio.core.JSpaceAttributes;
import com.torvelio.core.admin.ContainerConfig;
import com.torvelio.core.admin.IJSpaceContainerAdmin;
import com.torvelio.core.admin.IRemoteJSpaceAdmin;
import com.torvelio.core.admin.JSpaceAdminProxy;
import com.torvelio.core.admin.SpaceConfig;
import com.torvelio.core.cluster.ClusterPolicy;
import com.torvelio.core.filters.FiltersInfo;
import com.torvelio.kernel.JSpaceUtilities;
import com.torvelio.tools.PrimaryBackupIndicationListener;

import java.rmi.ConnectException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.management.MBeanServerConnection;
import javax.swing.tree.DefaultMutableTreeNode;

import net.jini.core.entry.Entry;
import net.jini.core.lookup.ServiceID;
import net.jini.core.lookup.ServiceItem;
import net.jini.core.lookup.ServiceRegistrar;
import net.jini.id.ReferentUuid;
import net.jini.id.Uuid;
import net.jini.lookup.entry.Name;

import org.jini.rio.core.OperationalStringManager;
import org.jini.rio.core.ServiceBeanConfig;
import org.jini.rio.core.ServiceBeanInstance;
import org.jini.rio.core.ServiceElement;
import org.jini.rio.monitor.DeployAdmin;
import org.jini.rio.monitor.ProvisionMonitor;
import org.jini.rio.monitor.ProvisionMonitorAdmin;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Repository implements AuthenticationListener {
    static final Logger LOGGER = LoggerFactory.getLogger("com.mileren.admin.ui");
    /**
     * Keyed by ServiceID, so adding the same service twice is detected with a key lookup. The map
     * is a synchronized wrapper, so its single calls are locked; iterating over its values is not.
     */
    private static Map<ServiceID, ServiceItem> servicesMap = Collections.synchronizedMap(new HashMap<ServiceID, ServiceItem>());
    /**
     * Registrars currently known to the UI. When the last one is removed, servicesMap is cleared.
     */
    private static List<ServiceRegistrar> lusList = Collections.synchronizedList(new ArrayList<ServiceRegistrar>());
    private static Repository instance = new Repository();
    private TreeWorker treeWorker;
    private ProvisionFailureEventTable provisionFailureTable;
    private SLAEventTable slaEventTable;
    private UIExceptionTable uiExceptionTable;
    /**
     * Rotation order used by getNextDeployAdmin. Methods that change it lock on the list itself.
     * Holders compare equal by serviceID, so the list keeps at most one holder for each monitor.
     */
    private final LinkedList<ProvisionMonitorHolder> monitorList = new LinkedList<ProvisionMonitorHolder>();
    private GSCPanel gscPanel;
    private final Properties uiProps = new Properties();

    private final Map<ServiceID, JVMDetails> _jvmDetailsMap = new HashMap<ServiceID, JVMDetails>();
    private final Map<ServiceID, OSDetails> _osDetailsMap = new HashMap<ServiceID, OSDetails>();
    /**
     * Space service items grouped by the name read from their attributes. Several items with the
     * same name share one list, and getPrimarySpace scans that list.
     */
    private final Map<String, List<ServiceItem>> _spacesMap = new HashMap<String, List<ServiceItem>>();
    /**
     * Keyed by the GSA's serviceID.toString(). removeGSA and getGSAService build their keys the
     * same way.
     */
    private final Map<String, ServiceItem> _gsaMap = new HashMap<String, ServiceItem>(2);
    /**
     * GSC service items keyed by the process ID from their JVMDetails. A GSC whose JVM details
     * can't be fetched is never entered here.
     */
    private final Map<Long, ServiceItem> _gscMap = new HashMap<Long, ServiceItem>();
    /**
     * GSA service ID string mapped to agent ID, then to the agent's service item. The inner map is
     * created when the first agent of that GSA is recorded.
     */
    private final Map<String, Map<Integer, ServiceItem>> _gsaAgentsMap = new HashMap<String, Map<Integer, ServiceItem>>();
    /**
     * Reverse index from an agent's own ServiceID to its agent ID and owning GSA. getGSAgentID and
     * getGSAService read it.
     */
    private final Map<ServiceID, GSAAgentHolder> _gsaAgentsIDsMap = new HashMap<ServiceID, GSAAgentHolder>();
    private final Map<ServiceID, DefaultMutableTreeNode> _spacesNodesMap = new HashMap<ServiceID, DefaultMutableTreeNode>();


    public final static String NO_ZONE = "<No Zone>";

    /**
     * Zone name mapped to the services in that zone. handleZones fills it and
     * removeServiceFromZonesMap prunes it; a zone is dropped once its list is empty.
     */
    private Map<String, List<ServiceItem>> _zoneServicesMap = new HashMap<String, List<ServiceItem>>();
    /**
     * Reverse of _zoneServicesMap: the zones recorded for each service, removed together with the
     * service.
     */
    private Map<ServiceID, Set<String>> _servicesZonesMap = new HashMap<ServiceID, Set<String>>();

    /**
     * Returns a snapshot array, so later adds or removes don't change what the caller holds.
     */
    public ServiceItem[] getServiceItems() {
        return (ServiceItem[]) servicesMap.values().toArray(new ServiceItem[servicesMap.size()]);
    }

    public int getServiceCount() {
        return servicesMap.size();
    }

    /**
     * Null is ignored. Keys already present are overwritten by the new values.
     */
    public void setProperties(Properties props) {
        if (props != null) uiProps.putAll(props);
    }

    public void setProperty(String key, String value) {
        if (key != null && value != null) uiProps.put(key, value);
    }

    /**
     * Returns a copy, so changes the caller makes don't reach uiProps.
     */
    public Properties getProperties() {
        Properties props = new Properties();
        props.putAll(uiProps);
        return props;
    }

    /**
     * Returns null when no tree worker is set or no tree node exists for the element's operational
     * string name. Otherwise it asks the holder to find the primary manager before reading it.
     */
    public OperationalStringManager getOperationalStringManager(ServiceElement sElem) {
        if (treeWorker == null) return null;
        OperationalStringManager opMgr = null;
        DefaultMutableTreeNode oNode = treeWorker.getOpStringTreeNode(sElem.getOperationalStringName());
        if (oNode != null) {
            TreeWorker.OpStringHolder osh = (TreeWorker.OpStringHolder) oNode.getUserObject();
            osh.findPrimary();
            opMgr = osh.getPrimary();
        }
        return opMgr;
    }

    /**
     * Returns the holder itself, without the findPrimary step of the overload above. Returns null
     * when there is no tree worker or no node.
     */
    public TreeWorker.OpStringHolder getOperationalStringManager(String opStringName) {
        if (treeWorker == null) return null;
        TreeWorker.OpStringHolder osh = null;
        DefaultMutableTreeNode oNode = treeWorker.getOpStringTreeNode(opStringName);
        if (oNode != null) {
            osh = (TreeWorker.OpStringHolder) oNode.getUserObject();
        }
        return osh;
    }

    /**
     * Builds a ServiceID from the UUID's two 64-bit halves. A Uuid and a ServiceID with the same
     * bits therefore reach the same entry in servicesMap.
     */
    public ServiceItem getServiceItem(Uuid uuid) {
        return getServiceItem(new ServiceID(uuid.getMostSignificantBits(), uuid.getLeastSignificantBits()));
    }

    public ServiceItem getServiceItem(ServiceID serviceID) {
        return (ServiceItem) servicesMap.get(serviceID);
    }

    /**
     * Returns 0 until an SLA event table has been set.
     */
    public int getNumSLAThresholdEvents(String opStringName) {
        if (slaEventTable == null) return 0;
        return slaEventTable.getNumEvents(opStringName);
    }

    /**
     * Returns 0 until a provision failure table has been set.
     */
    public int getNumProvisionFailureEvents(String opStringName) {
        if (provisionFailureTable == null) return 0;
        return provisionFailureTable.getNumEvents(opStringName);
    }

    public static Repository getInstance() {
        return instance;
    }

    /**
     * Private so that the eagerly built instance is the only one. Registering here means
     * authentication callbacks reach this object from class load onward.
     */
    private Repository() {
        SecurityServicesRepository.getInstance().addAuthenticationListener(this);
    }

    void setTreeWorker(TreeWorker treeWorker) {
        this.treeWorker = treeWorker;
    }

    public TreeWorker getTreeWorker() {
        return treeWorker;
    }

    public void setSLAEventTable(SLAEventTable slaEventTable) {
        this.slaEventTable = slaEventTable;
    }

    public SLAEventTable getSLAEventTable() {
        return slaEventTable;
    }

    public void setProvisionFailureEventTable(ProvisionFailureEventTable provisionFailureTable) {
        this.provisionFailureTable = provisionFailureTable;
    }

    public ProvisionFailureEventTable getProvisionFailureEventTable() {
        return provisionFailureTable;
    }

    public void setUIExceptionTable(UIExceptionTable uiExceptionTable) {
        this.uiExceptionTable = uiExceptionTable;
    }

    public UIExceptionTable getUIExceptionTable() {
        return uiExceptionTable;
    }

    /**
     * Duplicates, as judged by equals, are skipped, so each registrar appears once.
     */
    public void addLookup(ServiceRegistrar lookup) {
        if (haveLookup(lookup))
            return;
        lusList.add(lookup);

    }

    /**
     * Once the last registrar is gone, every recorded service is dropped from servicesMap.
     */
    public void removeLookup(ServiceRegistrar lookup) {
        lusList.remove(lookup);
        if (lusList.size() == 0)
            servicesMap.clear();

    }

    public ServiceRegistrar[] getLookups() {
        return (ServiceRegistrar[]) lusList.toArray(new ServiceRegistrar[lusList.size()]);
    }

    /**
     * Scans a snapshot from getLookups, comparing each registrar with equals.
     */
    boolean haveLookup(ServiceRegistrar reg) {
        boolean haveIt = false;
        ServiceRegistrar[] items = getLookups();
        for (int i = 0; i < items.length; i++) {
            if (items[i].equals(reg)) {
                haveIt = true;
                break;
            }
        }

        return haveIt;
    }

    /**
     * The first service with a given ID is spread into every side index before it is put into
     * servicesMap. A repeat with the same ID is logged at debug level and left out. The method
     * returns false on both paths.
     */
    public boolean addService(ServiceItem item) {
        if (haveService(item)) {
            if (LOGGER.isDebugEnabled())
                LOGGER.debug("> Repository: add service , before return:" + item.serviceID);
            return false;
        }

        if (LOGGER.isDebugEnabled())
            LOGGER.debug("> Repository: add service:" + item.serviceID);

        // Zones, then OS and JVM details, are gathered first. addGSCServiceItem relies on the
        // cached JVM details to find the process ID, and fetches them itself if they are missing.
        handleZones(item);
        addOsAndJvmInfoProvider(item);

        if (item.service instanceof GSA)
            addGSAServiceItem(item);
        else if (item.service instanceof GSC)
            addGSCServiceItem(item);

        addSpace(item);

        addGSAgent(item);

        servicesMap.put(item.serviceID, item);
        // Provision monitors also join the deploy-admin rotation, after the service is already in
        // servicesMap.
        if (item.service instanceof ProvisionMonitor)
            addProvisionMonitor(item);

        return false;
    }

    /**
     * Used for services not found through discovery. Only ReferentUuid objects are accepted; any
     * other object is ignored. The ServiceID comes from the object's UUID and its only attribute
     * is a Name, so name-based lookups such as addSpace can still find it. The security repository
     * is told about the new item after it is added.
     */
    public void addNonJiniManagedService(Object service, String name) {
        if (service instanceof ReferentUuid) {
            ServiceID spaceID = JSpaceUtilities.getServiceID((ReferentUuid) service);
            Name nameAttr = new Name(name);
            ServiceItem serviceItem = new ServiceItem(spaceID, service, new Entry[]{nameAttr});

            addService(serviceItem);

            SecurityServicesRepository.getInstance().handleAddedSecuredService(serviceItem);
        }
    }

    /**
     * Spaces are asked through their admin object and registrars through the unwrapped registrar,
     * because those are what may implement GridZoneProvider. A service that reports no zones is
     * filed under NO_ZONE. A zone listed twice adds the item to that zone's list twice, while the
     * set keeps it once. Any failure is logged and null is returned.
     */
    private String[] handleZones(ServiceItem serviceItem) {
        String[] zonesArray = null;
        Set<String> zonesSet = new HashSet<String>();
        try {
            Object service = serviceItem.service;
            if (service instanceof IJSpace)
                service = ((IJSpace) service).getAdmin();
            else if (service instanceof ServiceRegistrar)
                service = DiscoveryUtil.getRegistrar((ServiceRegistrar) service);

            if (service instanceof GridZoneProvider) {
                GridZoneProvider gridZoneProvider = (GridZoneProvider) service;
                zonesArray = gridZoneProvider.getZones();
                if (zonesArray == null)
                    zonesArray = new String[]{NO_ZONE};
                for (String zone : zonesArray) {
                    List<ServiceItem> serviceItemsList = _zoneServicesMap.get(zone);
                    if (serviceItemsList == null) {
                        serviceItemsList = new ArrayList<ServiceItem>();
                        _zoneServicesMap.put(zone, serviceItemsList);
                    }
                    zonesSet.add(zone);
                    serviceItemsList.add(serviceItem);
                }
                _servicesZonesMap.put(serviceItem.serviceID, zonesSet);
            }

        } catch (Exception e) {
            if (LOGGER.isErrorEnabled()) {
                LOGGER.error(e.toString(), e);
            }
        }
        return zonesArray;
    }

    /**
     * Returns the live list for a known zone, so callers see later changes. An unknown zone gives
     * a new empty list.
     */
    public List<ServiceItem> getServicesItems(String zone) {
        return _zoneServicesMap.get(zone) != null ?
                _zoneServicesMap.get(zone) : new ArrayList<ServiceItem>(1);
    }

    /**
     * A live key view of the zone map, not a copy.
     */
    public Set<String> getAllZones() {
        return _zoneServicesMap.keySet();
    }

    public Set<String> getServiceZones(ServiceID serviceID) {
        return _servicesZonesMap.get(serviceID);
    }

    /**
     * Returns true when any selected zone's list holds an item with the same serviceID. Zones
     * outside the selection are skipped. Example: the service is listed under A and B and the
     * selection is {B}, so the result is true; with selection {C} it is false.
     */
    public boolean isServiceAssociatedWithAnotherZones(ServiceItem serviceItem, Set<String> selectedZones) {
        Set<String> keysSet = _zoneServicesMap.keySet();
        Iterator<String> zonesIterator = keysSet.iterator();
        while (zonesIterator.hasNext()) {
            String zone = zonesIterator.next();
            // only zones in the selection are searched for the service
            if (selectedZones.contains(zone)) {
                List<ServiceItem> servicesList = _zoneServicesMap.get(zone);
                for (ServiceItem servItem : servicesList) {
                    if (servItem.serviceID.equals(serviceItem.serviceID)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private void removeServiceFromZonesMap(ServiceItem removedServiceItem) {
        ServiceID removedServiceID = removedServiceItem.serviceID;
        Set<Map.Entry<String, List<ServiceItem>>> entriesSet = _zoneServicesMap.entrySet();
        Iterator<Map.Entry<String, List<ServiceItem>>> iterator = entriesSet.iterator();
        // Emptied zones are only collected in this loop, because removing keys from the map while
        // iterating its entry set would throw ConcurrentModificationException.
        List<String> removedZonesList = new ArrayList<String>(_zoneServicesMap.size());

        while (iterator.hasNext()) {
            Map.Entry<String, List<ServiceItem>> mapEntry = iterator.next();
            List<ServiceItem> serviceItemsList = mapEntry.getValue();
            //iterate list backwards by index so removals don't shift unvisited items
            int listSize = serviceItemsList.size();
            for (int index = listSize - 1; index >= 0; index--) {
                if (serviceItemsList.get(index).serviceID.equals(removedServiceID)) {
                    serviceItemsList.remove(index);
                    if (serviceItemsList.isEmpty()) {//if this zone has no other services, we will remove it
                        String zone = mapEntry.getKey();
                        removedZonesList.add(zone);
                    }
                }
            }
        }
        //emptied zones are removed after the traversal
        for (String removedZone : removedZonesList) {
            _zoneServicesMap.remove(removedZone);
        }
        _servicesZonesMap.remove(removedServiceItem.serviceID);
    }

    /**
     * Removal from servicesMap comes first. Every side index is then cleared whether or not the
     * service was recorded, so the item's ID and attributes must match the ones it was added with.
     */
    public void removeService(ServiceItem item) {
        if (LOGGER.isDebugEnabled())
            LOGGER.debug("> Repository: remove service:" + item.serviceID);
        ServiceID serviceID = item.serviceID;
        ServiceItem removedService = servicesMap.remove(serviceID);
        if (item.service instanceof ProvisionMonitor)
            removeProvisionMonitor(item);
        else if (item.service instanceof GSC)
            removeGSC(item);

        // The bean config, bean instance and tree node are keyed by ServiceID. The space-name list
        // is keyed by the name read from the item's attributes, which is why there are two
        // removeSpace calls.
        removeServiceBeanConfig(serviceID);
        removeServiceBeanInstance(serviceID);
        removeSpace(serviceID);

        removeSpace(item);

        _jvmDetailsMap.remove(serviceID);
        _osDetailsMap.remove(serviceID);
        removeGSA(item);
        removeGSAAgent(item);
        removeServiceFromZonesMap(item);
    }

    public ServiceItem getGSCServiceItem(long pid) {
        return _gscMap.get(pid);
    }

    /**
     * Without cached JVM details the process ID is unknown, and nothing is removed from the GSC
     * map.
     */
    private void removeGSC(ServiceItem item) {
        JVMDetails jvmDetails = getJVMDetails(item, false);
        if (jvmDetails == null)
            return;
        long pid = jvmDetails.getPid();
        _gscMap.remove(pid);
    }

    boolean haveService(ServiceItem item) {
        return servicesMap.containsKey(item.serviceID);
    }

    public void setGSCPanel(GSCPanel gscPanel) {
        this.gscPanel = gscPanel;
    }

    /**
     * Delegates to the GSC panel and returns 0 until a panel is set.
     */
    public int getGSCCount() {
        if (gscPanel == null)
            return 0;
        return gscPanel.getGSCCount();
    }

    public void updateGSC(String hostAddress, ServiceID removedServiceID) {
        if (gscPanel != null)
            gscPanel.update(hostAddress, removedServiceID);
    }

    /*
     * Get next DeployAdmin, rotating through the provision monitors.
     */
    public DeployAdmin getNextDeployAdmin() {
        // The monitor list must not be empty, because removeFirst throws NoSuchElementException on
        // an empty LinkedList. Example: list [A, B, C] returns A's DeployAdmin and leaves [B, C,
        // A]. The contains check drops any other holder equal to A, so A ends up in the list once,
        // at the end.
        DeployAdmin deployAdmin;
        synchronized (monitorList) {
            ProvisionMonitorHolder pmh = (ProvisionMonitorHolder) monitorList.removeFirst();
            deployAdmin = pmh.deployAdmin;
            if (monitorList.contains(pmh)) {
                monitorList.remove(pmh);
            }
            monitorList.addLast(pmh);
        }
        return deployAdmin;
    }

    /*
     * Add a ProvisionMonitor to the repository
     */
    void addProvisionMonitor(ServiceItem item) {
        // A holder equal to an existing one, meaning the same serviceID, replaces it and moves to
        // the end of the rotation. Building the holder makes remote calls, and these run while the
        // list lock is held.
        synchronized (monitorList) {
            ProvisionMonitorHolder pmh = new ProvisionMonitorHolder(item);
            if (monitorList.contains(pmh)) {
                monitorList.remove(pmh);
            }
            monitorList.add(pmh);
        }
    }

    /*
     * Remove a ProvisionMonitor from the repository
     */
    public void removeProvisionMonitor(ServiceItem item) {
        // Matches on the service proxy's equals rather than the ServiceID, and removes the first
        // match only. The search runs over a snapshot, and the lock is taken only for the removal.
        ProvisionMonitorHolder[] pmh = getProvisionMonitorHolders();
        for (int i = 0; i < pmh.length; i++) {
            if (pmh[i].item.service.equals(item.service)) {
                synchronized (monitorList) {
                    monitorList.remove(pmh[i]);
                }
                break;
            }
        }
    }

    /*
     * Get number of provision monitors currently in the repository
     */
    public int getMonitorCount() {
        return monitorList.size();
    }

    /*
     * Get number of provision monitors that report managers.
     */
    public int getManagersCount() {
        // Counts holders whose manager list is non-empty. Only GSM monitors whose JVM details were
        // read can have one.
        int managersCount = 0;
        for (ProvisionMonitorHolder provisionMonitorHolder : monitorList) {
            if (provisionMonitorHolder.hasManagers())
                managersCount++;
        }
        return managersCount;
    }

    /*
     * Get an array of provision monitors currently in the repository
     */
    public ProvisionMonitorHolder[] getProvisionMonitorHolders() {
        // The array is built under the list lock, so it reflects one consistent state of the list.
        ProvisionMonitorHolder[] pmh = null;
        synchronized (monitorList) {
            pmh = (ProvisionMonitorHolder[]) monitorList.toArray(
                    new ProvisionMonitorHolder[monitorList.size()]);
        }
        return pmh;
    }

    /*
     * Get first provision monitor in the repository
     */
    public ProvisionMonitor getProvisionMonitor() {
        // Reads the current head of the rotation, which getNextDeployAdmin changes on each call.
        if (monitorList.size() > 0) {
            return (ProvisionMonitor) ((ProvisionMonitorHolder) monitorList.get(0)).getProvisionMonitor();
        } else {
            return null;
        }
    }

    /*
     * Get ProvisionMonitorHolder
     */
    public ProvisionMonitorHolder getProvisionMonitorHolder(ProvisionMonitor provisionMonitor) {
        // Compares each holder's monitor with equals under the list lock. Returns null when none
        // match.
        ProvisionMonitorHolder[] pmh = null;
        synchronized (monitorList) {
            Iterator iterator = monitorList.iterator();
            while (iterator.hasNext()) {
                ProvisionMonitorHolder provisionMonitorHolder = (ProvisionMonitorHolder) iterator.next();
                if (provisionMonitorHolder.getProvisionMonitor().equals(provisionMonitor)) {
                    return provisionMonitorHolder;
                }
            }
        }
        return null;
    }


    public void addSpaceNode(ServiceID serviceID, DefaultMutableTreeNode treeNode) {
        _spacesNodesMap.put(serviceID, treeNode);
    }

    public void removeSpace(ServiceID serviceID) {
        _spacesNodesMap.remove(serviceID);
    }

    public DefaultMutableTreeNode getSpaceNode(ServiceID serviceID) {
        return _spacesNodesMap.get(serviceID);
    }

    /**
     * Static caches shared by every user of the class. Each container admin maps to its config and
     * to a lazily created MBean server connection, and containersMap maps display names to
     * configs.
     */
    private static final Map<IJSpaceContainerAdmin, ContainerConfig> containerAdminMap = new HashMap<IJSpaceContainerAdmin, ContainerConfig>();
    private static HashMap<String, ContainerConfig> containersMap = new HashMap<String, ContainerConfig>(3);
    private static Map<IJSpaceContainerAdmin, MBeanServerConnection> _mBeanServerConnectionsMap = new HashMap<IJSpaceContainerAdmin, MBeanServerConnection>();

    public static ContainerConfig getContainerConfig(IJSpaceContainerAdmin containerAdmin) {
        return containerAdminMap.get(containerAdmin);
    }

    /**
     * The container config is fetched remotely once per admin and then served from the cache.
     * Under its display name, built from host and container name, the first config stored is kept,
     * because a later one with the same display name is not put.
     */
    public static ContainerConfig addContainerToMap(IJSpaceContainerAdmin admin) throws RemoteException {
        ContainerConfig config = (ContainerConfig) containerAdminMap.get(admin);
        if (config == null) {
            config = admin.getConfig();
            containerAdminMap.put(admin, config);
        }

        String containerName = config.containerName;
        String containerHostName = config.containerHostName;
        String containerDisplayName = JSpaceUtilities.createContainerPresentName(containerHostName, containerName);
        if (!containersMap.containsKey(containerDisplayName))
            containersMap.put(containerDisplayName, config);

        return config;
    }

    /**
     * Only the per-admin entry is dropped; the display-name entry in containersMap stays.
     */
    public static void removeContainerConfigFromMap(IJSpaceContainerAdmin admin) {
        containerAdminMap.remove(admin);
    }

    /**
     * Returns null for a null admin, for an admin whose config was never cached through
     * addContainerToMap, or when JMX is disabled. A connection that fails to open is logged and
     * not cached, so the next call tries again.
     */
    public static MBeanServerConnection getMBeanServerConnection(IJSpaceContainerAdmin admin) throws RemoteException {
        MBeanServerConnection mbeanServerConnection = null;
        if (admin != null) {
            mbeanServerConnection = (MBeanServerConnection) _mBeanServerConnectionsMap.get(admin);
            if (mbeanServerConnection == null) {
                ContainerConfig containerConfig = getContainerConfig(admin);
                if (containerConfig != null && containerConfig.isJMXEnabled()) {
                    String jndiURL = containerConfig.jndiUrl;
                    try {
                        mbeanServerConnection = MBeanServerConnectionFactory.createMBeanServerConnection(jndiURL);
                        _mBeanServerConnectionsMap.put(admin, mbeanServerConnection);
                    } catch (Exception e) {
                        if (LOGGER.isErrorEnabled()) {
                            LOGGER.error("Failed to initilize MBeanServer connection with URL:" + jndiURL, e);
                        }
                    }
                }
            }
        }
        return mbeanServerConnection;
    }

    public static void removeMBeanServerConnectionFromMap(IJSpaceContainerAdmin admin) {
        _mBeanServerConnectionsMap.remove(admin);
    }

    private static final Map<ServiceID, IRemoteJSpaceAdmin> spaceAdminMap = new HashMap<ServiceID, IRemoteJSpaceAdmin>();

    /**
     * The space admin is fetched remotely once per space ServiceID and then reused.
     */
    public static IRemoteJSpaceAdmin addSpaceAdminObjectToMap(IJSpace space) throws RemoteException {
        ServiceID spaceID = JSpaceUtilities.getSpaceServiceID(space);
        IRemoteJSpaceAdmin spaceAdmin = (IRemoteJSpaceAdmin) spaceAdminMap.get(spaceID);
        if (spaceAdmin == null) {
            spaceAdmin = (IRemoteJSpaceAdmin) space.getAdmin();
            spaceAdminMap.put(spaceID, spaceAdmin);
        }
        return spaceAdmin;
    }

    public static IRemoteJSpaceAdmin getSpaceAdmin(ServiceID spaceID) {
        return (IRemoteJSpaceAdmin) spaceAdminMap.get(spaceID);
    }

    /**
     * Also drops the cached SpaceConfig for that admin, which lowers its cluster's reference
     * count. If no admin was cached, null is passed on, and the lookup in _spaceConfigsMap finds
     * nothing to remove.
     */
    public static IRemoteJSpaceAdmin removeSpaceAdminObjectFromMap(IJSpace space) {
        ServiceID spaceID = JSpaceUtilities.getSpaceServiceID(space);
        IRemoteJSpaceAdmin removedSpaceAdminInstance = (IRemoteJSpaceAdmin) spaceAdminMap.remove(spaceID);
        removeSpaceConfigFromMap(removedSpaceAdminInstance);
        return removedSpaceAdminInstance;
    }

    /**
     * Cluster-wide settings shared by all cached space configs of one cluster. _spacesCount counts
     * how many cached configs use them, and removeSpaceConfigFromMap drops the entry when it
     * reaches zero.
     */
    private static class SpaceConfigProperties {
        private ClusterPolicy _clusterPolicy;
        private JSpaceAttributes _dCacheProperties;
        private FiltersInfo[] _filtersInfo;
        private int _spacesCount = 0;

        public SpaceConfigProperties(ClusterPolicy clusterPolicy,
                                     JSpaceAttributes dCacheProperties,
                                     FiltersInfo[] filtersInfo) {
            _clusterPolicy = clusterPolicy;
            _dCacheProperties = dCacheProperties;
            _filtersInfo = filtersInfo;
        }

        public void incrementSpacesCount() {
            _spacesCount++;
        }

        public int decrementSpacesCount() {
            _spacesCount--;
            return _spacesCount;
        }

        public ClusterPolicy getClusterPolicy() {
            return _clusterPolicy;
        }

        public JSpaceAttributes getDCacheProperties() {
            return _dCacheProperties;
        }

        public FiltersInfo[] getFiltersInfo() {
            return _filtersInfo;
        }
    }

    /**
     * Cluster name mapped to the shared settings of that cluster.
     */
    private static final Map<String, SpaceConfigProperties> _spaceConfigPropertiesMap = new HashMap<String, SpaceConfigProperties>(3);

    public static void clearSpaceConfigProperties() {
        _spaceConfigPropertiesMap.clear();
    }

    public static SpaceConfigProperties getSpaceConfigProperties(String clusterName) {
        return _spaceConfigPropertiesMap.get(clusterName);
    }

    public static void addSpaceConfigProperties(SpaceConfigProperties spaceConfigProperties, String clusterName) {
        _spaceConfigPropertiesMap.put(clusterName, spaceConfigProperties);
    }

    public static void removeSpaceConfigProperties(String clusterName) {
        _spaceConfigPropertiesMap.remove(clusterName);
    }

    /**
     * Space configs cached per space admin. LRMISpaceImpl admins are never stored here.
     */
    private static final Map<IRemoteJSpaceAdmin, SpaceConfig> _spaceConfigsMap = new HashMap<IRemoteJSpaceAdmin, SpaceConfig>();

    /**
     * A config is fetched when none is cached. It is also fetched again when the cached one has
     * cache policy string "3" and no blob store devices, or only blank ones. A JSpaceAdminProxy is
     * asked first, and getConfig on the admin interface is used if that yields null. Only for
     * admins that are not LRMISpaceImpl is the config merged with the cluster's shared settings,
     * counted against the cluster and cached. LRMISpaceImpl admins are fetched again on every
     * call.
     */
    public static SpaceConfig addSpaceConfigToMap(IRemoteJSpaceAdmin spaceAdmin) throws RemoteException {
        SpaceConfig spaceConfig = (SpaceConfig) _spaceConfigsMap.get(spaceAdmin);
        if (spaceConfig == null ||
                //refetch a cached blob store config that has no devices
                spaceConfig.getCachePolicy().equals(String.valueOf(3)) &&
                        (spaceConfig.getBlobStoreDevices() == null || spaceConfig.getBlobStoreDevices().trim().length() == 0)) {
            if (spaceAdmin instanceof JSpaceAdminProxy)
                spaceConfig = ((JSpaceAdminProxy) spaceAdmin).getConfig();
            if (spaceConfig == null)
                spaceConfig = spaceAdmin.getConfig();

            if (!(spaceAdmin instanceof LRMISpaceImpl)) {

                String clusterName = handleSpaceConfigProperties(spaceConfig);

                if (clusterName != null) {
                    SpaceConfigProperties spaceConfigProperties = getSpaceConfigProperties(clusterName);
                    spaceConfigProperties.incrementSpacesCount();
                }

                _spaceConfigsMap.put(spaceAdmin, spaceConfig);
            }
        }
        return spaceConfig;
    }

    /**
     * The config's cluster info must not be null. For a non-clustered space nothing is shared and
     * null is returned. The first config seen for a cluster seeds the shared settings from its own
     * values. Each later config of that cluster has its policy, distributed-cache properties and
     * filters replaced by the cached objects, so the members share them.
     */
    private static String handleSpaceConfigProperties(SpaceConfig spaceConfig) {
        SpaceClusterInfo clusterInfo = spaceConfig.getClusterInfo();
        if (!clusterInfo.isClustered())
            return null;
        String clusterName = clusterInfo.getClusterName();
        SpaceConfigProperties cachedSpaceConfigProperties = getSpaceConfigProperties(clusterName);
        if (cachedSpaceConfigProperties != null) {
            ClusterPolicy cachedClusterPolicy = cachedSpaceConfigProperties.getClusterPolicy();
            JSpaceAttributes cachedDCacheProperties = cachedSpaceConfigProperties.getDCacheProperties();
            FiltersInfo[] cachedFiltersInfo = cachedSpaceConfigProperties.getFiltersInfo();

            spaceConfig.setClusterPolicy(cachedClusterPolicy);
            spaceConfig.setDCacheProperties(cachedDCacheProperties);
            spaceConfig.setFiltersInfo(cachedFiltersInfo);
        } else {
            SpaceConfigProperties spaceConfigProperties = new SpaceConfigProperties(
                    spaceConfig.getClusterPolicy(), spaceConfig.getDCacheProperties(),
                    spaceConfig.getFiltersInfo());
            addSpaceConfigProperties(spaceConfigProperties, clusterName);
        }

        return clusterName;
    }

    /**
     * Reverses the count taken in addSpaceConfigToMap. Example: two cached spaces of cluster "c"
     * give a count of 2. Removing one leaves 1, and removing the second reaches 0 and drops "c"'s
     * shared settings.
     */
    public static void removeSpaceConfigFromMap(IRemoteJSpaceAdmin spaceAdmin) {
        SpaceConfig spaceConfig = _spaceConfigsMap.remove(spaceAdmin);
        if (spaceConfig != null) {
            SpaceClusterInfo clusterInfo = spaceConfig.getClusterInfo();
            if (clusterInfo.isClustered()) {
                String clusterName = clusterInfo.getClusterName();
                if (clusterName != null) {
                    SpaceConfigProperties spaceConfigProperties = getSpaceConfigProperties(clusterName);
                    if (spaceConfigProperties.decrementSpacesCount() == 0) {
                        removeSpaceConfigProperties(clusterName);
                    }
                }
            }
        }
    }

    /**
     * Clears both the per-admin configs and the per-cluster settings, so the reference counts
     * start again from nothing.
     */
    public static void clearSpaceConfigs() {
        _spaceConfigsMap.clear();
        clearSpaceConfigProperties();
    }

    /**
     * Unlike the admin-based overload, this overwrites any config already stored under the display
     * name.
     */
    public static void addContainerToMap(ContainerConfig config, String containerDisplayName) {
        containersMap.put(containerDisplayName, config);
    }

    public static void removeContainerConfigFromMap(String containerDisplayName) {
        containersMap.remove(containerDisplayName);
    }

    public static void clearContainersMap() {
        containersMap.clear();
    }

    public static ContainerConfig getContainerConfig(String containerNodeName) {
        return (ContainerConfig) containersMap.get(containerNodeName);
    }

    private static Map<ServiceID, ServiceBeanConfig> puServiceBeanConfigMap = new HashMap<ServiceID, ServiceBeanConfig>();

    public static void addServiceBeanConfig(ServiceID serviceID, ServiceBeanConfig serviceBeanConfig) {
        puServiceBeanConfigMap.put(serviceID, serviceBeanConfig);
    }

    public static ServiceBeanConfig getServiceBeanConfig(ServiceID serviceID) {
        return puServiceBeanConfigMap.get(serviceID);
    }

    private static void removeServiceBeanConfig(ServiceID serviceID) {
        puServiceBeanConfigMap.remove(serviceID);
    }

    private static Map<ServiceID, ServiceElement> serviceElementsMap = new HashMap<ServiceID, ServiceElement>();

    public static void addServiceElement(ServiceID serviceID, ServiceElement serviceElement) {
        serviceElementsMap.put(serviceID, serviceElement);
    }

    public static ServiceElement getServiceElement(ServiceID serviceID) {
        return serviceElementsMap.get(serviceID);
    }

    private static void removeServiceElement(ServiceID serviceID) {
        serviceElementsMap.remove(serviceID);
    }

    private static Map<ServiceID, ServiceBeanInstance> serviceBeanInstancesMap = new HashMap<ServiceID, ServiceBeanInstance>();

    public static void addServiceBeanInstance(ServiceID serviceID, ServiceBeanInstance serviceElement) {
        serviceBeanInstancesMap.put(serviceID, serviceElement);
    }

    public static ServiceBeanInstance getServiceBeanInstance(ServiceID serviceID) {
        return serviceBeanInstancesMap.get(serviceID);
    }

    private static void removeServiceBeanInstance(ServiceID serviceID) {
        serviceBeanInstancesMap.remove(serviceID);
    }

    /**
     * Keyed by the ServiceID string, the same key the agent maps use for this GSA.
     */
    public void addGSAServiceItem(ServiceItem gsaServiceItem) {
        _gsaMap.put(gsaServiceItem.serviceID.toString(), gsaServiceItem);
    }

    /**
     * Passes true so that JVM details missing from the cache are fetched remotely to learn the
     * process ID. If they are still unavailable, the GSC is not indexed.
     */
    public void addGSCServiceItem(ServiceItem gscServiceItem) {
        JVMDetails jvmDetails = getJVMDetails(gscServiceItem, true);
        if (jvmDetails != null)
            _gscMap.put(jvmDetails.getPid(), gscServiceItem);
    }


    public ServiceItem getGSAServiceItem(String gsaServiceID) {
        return _gsaMap.get(gsaServiceID);
    }

    /**
     * A live view of the GSA map's values, not a copy.
     */
    public Collection<ServiceItem> getGSAServices() {
        return _gsaMap.values();
    }

    /**
     * The reverse entry is dropped for every item. The forward maps are searched only when the
     * service, or the registrar behind it, is AgentIdAware. The inner loop stops right after its
     * removal, which avoids a ConcurrentModificationException from the entry iterator, and the
     * search then goes on through the other GSAs' maps.
     */
    public void removeGSAAgent(ServiceItem serviceItem) {
        _gsaAgentsIDsMap.remove(serviceItem.serviceID);
        Object service = serviceItem.service;
        if (service instanceof ServiceRegistrar)
            service = DiscoveryUtil.getRegistrar((ServiceRegistrar) service);
        if (service instanceof AgentIdAware) {
            Collection<Map<Integer, ServiceItem>> values = _gsaAgentsMap.values();
            Iterator<Map<Integer, ServiceItem>> iterator = values.iterator();
            while (iterator.hasNext()) {
                Map<Integer, ServiceItem> gsAgentsMap = iterator.next();
                Set<Map.Entry<Integer, ServiceItem>> entrySet = gsAgentsMap.entrySet();
                Iterator<Map.Entry<Integer, ServiceItem>> iteratorAgents = entrySet.iterator();
                while (iteratorAgents.hasNext()) {
                    Map.Entry<Integer, ServiceItem> mapEntry = iteratorAgents.next();
                    if (serviceItem.serviceID.equals(mapEntry.getValue().serviceID)) {
                        gsAgentsMap.remove(mapEntry.getKey());
                        break;
                    }
                }
            }
        }
    }

    /**
     * Removes both the GSA itself and the whole map of agents recorded under it.
     */
    public void removeGSA(ServiceItem serviceItem) {
        if (serviceItem.service instanceof GSA) {
            _gsaMap.remove(serviceItem.serviceID.toString());
            _gsaAgentsMap.remove(serviceItem.serviceID.toString());
        }
    }

    private void addSpace(ServiceItem serviceItem) {
        if (serviceItem.service instanceof IJSpace) {
            String spaceName = JSpaceUtilities.retrieveName(serviceItem.attributeSets);
            List<ServiceItem> spacesList = _spacesMap.get(spaceName);
            if (spacesList == null) {
                spacesList = new ArrayList<ServiceItem>();
                _spacesMap.put(spaceName, spacesList);
            }
            spacesList.add(serviceItem);
        }
    }

    /**
     * The loop breaks right after removing from the list it is iterating. Continuing would throw
     * ConcurrentModificationException.
     */
    private void removeSpace(ServiceItem removedServiceItem) {

        String spaceName = JSpaceUtilities.retrieveName(removedServiceItem.attributeSets);
        List<ServiceItem> spacesList = _spacesMap.get(spaceName);
        if (spacesList != null) {
            for (ServiceItem serviceItem : spacesList) {
                if (serviceItem.serviceID.equals(removedServiceItem.serviceID)) {
                    spacesList.remove(serviceItem);
                    break;
                }
            }
        }
    }

    /**
     * Returns the first space with this name whose mode is known and is not BACKUP. Spaces with no
     * reported mode are skipped. Returns null when the name is unknown or no space qualifies.
     */
    public IJSpace getPrimarySpace(String spaceName) {
        List<ServiceItem> spacesList = _spacesMap.get(spaceName);
        IJSpace resultSpace = null;
        if (spacesList == null)
            return null;
        for (ServiceItem spaceService : spacesList) {
            ServiceID spaceId = spaceService.serviceID;
            SpaceMode spaceMode = PrimaryBackupIndicationListener.getInstance().getSpaceMode(spaceId);
            if (spaceMode != null && !spaceMode.equals(SpaceMode.BACKUP)) {
                resultSpace = (IJSpace) spaceService.service;
                break;
            }
        }
        return resultSpace;
    }

    /**
     * Registrars are unwrapped before the AgentIdAware check. Only non-negative agent IDs are
     * recorded, in both the reverse and the forward agent maps. Connection failures are logged as
     * warnings and other failures as errors, and the item is then added without agent entries.
     */
    private void addGSAgent(ServiceItem serviceItem) {
        Object service = serviceItem.service;
        if (service instanceof ServiceRegistrar)
            service = DiscoveryUtil.getRegistrar((ServiceRegistrar) service);
        if (service instanceof AgentIdAware) {
            AgentIdAware agentIdAware = (AgentIdAware) service;
            try {
                int agentId = agentIdAware.getAgentId();//JINI IO Exception
                if (agentId >= 0) {
                    String gsaServiceId = agentIdAware.getGSAServiceID();
                    _gsaAgentsIDsMap.put(serviceItem.serviceID, new GSAAgentHolder(agentId, gsaServiceId));

                    String gsaServiceID = agentIdAware.getGSAServiceID();
                    Map<Integer, ServiceItem> agentsMap = _gsaAgentsMap.get(gsaServiceID);
                    if (agentsMap == null) {
                        agentsMap = new HashMap<Integer, ServiceItem>();
                        _gsaAgentsMap.put(gsaServiceID, agentsMap);
                    }

                    agentsMap.put(new Integer(agentId), serviceItem);
                }
            } catch (ConnectException ce) {
                if (LOGGER.isWarnEnabled()) {
                    LOGGER.warn(ce.toString(), ce);
                }
            } catch (Exception exc) {
                if (LOGGER.isErrorEnabled()) {
                    LOGGER.error(exc.toString(), exc);
                }
            }
        }
    }

    /**
     * Looks up by the ServiceID's string form, matching the keys used when the agents were
     * recorded. Returns null for a GSA with no recorded agents.
     */
    public Map<Integer, ServiceItem> getGSAgents(ServiceID gsaServiceID) {
        return _gsaAgentsMap.get(gsaServiceID.toString());
    }

    /**
     * Counts the GSA IDs that have had an agent recorded and have not since been removed by
     * removeGSA. Their agent maps may be empty.
     */
    public int getGSACount() {
        return _gsaAgentsMap.size();
    }

    /**
     * Returns -1 for a service that is not a recorded agent.
     */
    public int getGSAgentID(ServiceID gsAgentServiceID) {
        GSAAgentHolder gsaAgentHolder = _gsaAgentsIDsMap.get(gsAgentServiceID);
        return gsaAgentHolder == null ? -1 : gsaAgentHolder.getAgentId();
    }

    /**
     * Goes from the agent to its GSA ID and then to the GSA service item. Returns null if either
     * step finds nothing.
     */
    public GSA getGSAService(ServiceID gsAgentServiceID) {
        GSAAgentHolder gsaAgentHolder = _gsaAgentsIDsMap.get(gsAgentServiceID);
        String gsaServiceIdStr = gsaAgentHolder == null ? null : gsaAgentHolder.getGSAServiceId();
        return gsaServiceIdStr == null ? null : getGSAServiceItem(gsaServiceIdStr) == null ? null : (GSA) getGSAServiceItem(gsaServiceIdStr).service;
    }


    /**
     * Spaces are queried through their admin object. If fetching the admin fails, the space proxy
     * itself is checked for the provider interfaces. JVM and OS details are fetched and logged
     * separately, so a failure in one doesn't stop the other from being cached.
     */
    public void addOsAndJvmInfoProvider(ServiceItem serviceItem) {
        Object service = serviceItem.service;
        ServiceID serviceID = serviceItem.serviceID;
        if (service instanceof ServiceRegistrar)
            service = DiscoveryUtil.getRegistrar((ServiceRegistrar) service);
        if (service instanceof IJSpace) {
            try {
                service = ((IJSpace) service).getAdmin();//JINI IO Exception
            } catch (ConnectException ce) {
                if (LOGGER.isWarnEnabled()) {
                    LOGGER.warn(ce.toString(), ce);
                }
            } catch (Exception exc) {
                if (LOGGER.isErrorEnabled()) {
                    LOGGER.error(exc.toString(), exc);
                }
            }
        }
        if (service instanceof JVMInfoProvider) {
            JVMInfoProvider jvmInfoProvider = (JVMInfoProvider) service;
            try {
                JVMDetails jvmDetails = jvmInfoProvider.getJVMDetails();//JINI IO Exception
                _jvmDetailsMap.put(serviceID, jvmDetails);
            } catch (ConnectException ce) {
                if (LOGGER.isWarnEnabled()) {
                    LOGGER.warn(ce.toString(), ce);
                }
            } catch (Exception exc) {
                if (LOGGER.isErrorEnabled()) {
                    LOGGER.error(exc.toString(), exc);
                }
            }
        }
        if (service instanceof OSInfoProvider) {
            OSInfoProvider osInfoProvider = (OSInfoProvider) service;
            try {
                OSDetails osDetails = osInfoProvider.getOSDetails();//JINI IO Exception
                _osDetailsMap.put(serviceID, osDetails);
            } catch (ConnectException ce) {
                if (LOGGER.isWarnEnabled()) {
                    LOGGER.warn(ce.toString(), ce);
                }
            } catch (Exception exc) {
                if (LOGGER.isErrorEnabled()) {
                    LOGGER.error(exc.toString(), exc);
                }
            }
        }
    }

    /**
     * With initIfNeeded, a cache miss triggers a remote fetch of both JVM and OS details, and then
     * one more cache read.
     */
    public JVMDetails getJVMDetails(ServiceItem serviceItem, boolean initIfNeeded) {
        JVMDetails jvmDetails = _jvmDetailsMap.get(serviceItem.serviceID);
        if (jvmDetails == null && initIfNeeded) {
            addOsAndJvmInfoProvider(serviceItem);
            jvmDetails = _jvmDetailsMap.get(serviceItem.serviceID);
        }
        return jvmDetails;
    }

    public JVMDetails getJVMDetails(ServiceID serviceID) {
        return _jvmDetailsMap.get(serviceID);
    }


    /**
     * Works like getJVMDetails: a miss with initIfNeeded fetches JVM and OS details together.
     */
    public OSDetails getOSDetails(ServiceItem serviceItem, boolean initIfNeeded) {
        OSDetails osDetails = _osDetailsMap.get(serviceItem.serviceID);
        if (osDetails == null && initIfNeeded) {
            addOsAndJvmInfoProvider(serviceItem);
            osDetails = _osDetailsMap.get(serviceItem.serviceID);
        }
        return osDetails;
    }


    /**
     * Pairs an agent's ID with the string ID of the GSA that owns it.
     */
    public static class GSAAgentHolder {
        private int _agentId;
        private String _gsaServiceId;

        public GSAAgentHolder(int agentId, String gsaServiceId) {
            _gsaServiceId = gsaServiceId;
            _agentId = agentId;
        }

        public int getAgentId() {
            return _agentId;
        }

        public String getGSAServiceId() {
            return _gsaServiceId;
        }
    }

    /*
     * Hold info about provision monitors
     */
    public class ProvisionMonitorHolder {
        ServiceItem item;
        ProvisionMonitor monitor;
        ProvisionMonitorAdmin admin;
        DeployAdmin deployAdmin;
        Collection<XapManagerConfig> xapManagerConfigs = Collections.emptyList();
        boolean isSecured = false;

        /**
         * Any remote failure is shown to the user rather than thrown. Fields set before the
         * failure keep their values and the rest stay at their defaults, such as no admin, not
         * secured and an empty manager list. For a GSM, the manager list comes from the system
         * properties and environment variables in its JVM details.
         */
        ProvisionMonitorHolder(final ServiceItem item) {
            this.item = item;
            this.monitor = (ProvisionMonitor) item.service;
            try {
                this.admin = (ProvisionMonitorAdmin) monitor.getAdmin();
                this.deployAdmin = admin;
                this.isSecured = ((SecuredService) monitor).isServiceSecured();

                if(monitor instanceof GSM){
                    GSM gsm=(GSM) monitor;
                    JVMDetails jvmDetails = gsm.getJVMDetails();
                    xapManagerConfigs = new XapManagerClusterInfo(PropertiesUtils.fromMap(jvmDetails.getSystemProperties())
                            ,jvmDetails.getEnvironmentVariables()).getServers();
                }
            } catch (Exception e) {
                UIHelper.showError(e, "Getting remote GSM objects");
            }
        }

        public boolean isSecured() {
            return isSecured;
        }

        /**
         * A RemoteException counts as not managing.
         */
        public boolean isManaging() {
            try {
                return monitor.isManaging();
            } catch (RemoteException e) {
                return false;
            }
        }

        public ServiceItem getServiceItem() {
            return item;
        }

        public boolean hasManagers() {
            return !xapManagerConfigs.isEmpty();
        }

        public Iterator<XapManagerConfig> getManagers() {
            return xapManagerConfigs.iterator();
        }

        public ProvisionMonitor getProvisionMonitor() {
            return monitor;
        }

        public DeployAdmin getDeployAdmin() {
            return deployAdmin;
        }

        /**
         * Fetches the admin again and points deployAdmin at the same object, as the constructor
         * does.
         */
        public void reload() throws RemoteException {
            this.admin = (ProvisionMonitorAdmin) monitor.getAdmin();
            this.deployAdmin = admin;
        }

        private Repository getOuterType() {
            return Repository.this;
        }

        /**
         * Consistent with equals: based on the owning Repository and the item's serviceID.
         */
        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + getOuterType().hashCode();
            result = prime * result + ((item == null) ? 0 : item.serviceID.hashCode());
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            if (getClass() != obj.getClass())
                return false;
            ProvisionMonitorHolder other = (ProvisionMonitorHolder) obj;
            if (!getOuterType().equals(other.getOuterType()))
                return false;
            if (item == null) {
                if (other.item.serviceID != null)
                    return false;
            } else if (!item.serviceID.equals(other.item.serviceID))
                return false;
            return true;
        }


    }

    /**
     * Required by AuthenticationListener. Authentication results are not acted on here.
     */
    @Override
    public void serviceAuthenticated(ServiceItem serviceItem, boolean isLoginSucceed, Authentication authentication, String failureMessage) {
    }
}
