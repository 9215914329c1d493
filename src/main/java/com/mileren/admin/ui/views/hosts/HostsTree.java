/*
 * Keeps a Swing tree of discovered grid services grouped by host, under a root whose first child
 * is the utilization node. serviceAdded picks a tree object type from the service's interfaces and
 * builds it on the caller's thread. Building it reads JVM and OS details, agent ID and lookup
 * settings, which can involve remote calls. It then posts addNode to the event thread, which
 * inserts host and service nodes in label order. serviceRemoved posts the matching removal,
 * dropping a host node once its last service is gone. Two maps, by host address and by service ID,
 * are touched only from these posted runnables and let them find nodes without walking the tree.
 */
package com.mileren.admin.ui.views.hosts;

import com.mileren.admin.ui.MainUI;
import com.mileren.admin.ui.grid.Repository;
import com.mileren.admin.ui.util.DiscoveryUtil;
import com.mileren.admin.ui.views.utils.BasicWrapper;
import com.mileren.grid.esm.ESM;
import com.mileren.grid.gsa.AgentIdAware;
import com.mileren.grid.gsa.GSA;
import com.mileren.grid.gsc.GSC;
import com.mileren.grid.gsm.GSM;
import com.mileren.grid.zone.GridZoneProvider;
import com.mileren.internal.jvm.JVMDetails;
import com.mileren.internal.os.OSDetails;
import com.mileren.security.service.SecuredService;
import com.torvelio.kernel.JSpaceUtilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import net.jini.admin.Administrable;
import net.jini.admin.JoinAdmin;
import net.jini.core.discovery.LookupLocator;
import net.jini.core.lookup.ServiceID;
import net.jini.core.lookup.ServiceItem;
import net.jini.core.lookup.ServiceRegistrar;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The tree of the hosts tab: the root (the grid map), the utilization node, and one node per host
 * holding its GSM, GSC, GSA, LUS and ESM services. Tree objects are built on the calling thread
 * (they make remote calls); the tree itself changes on the event thread.
 */
public class HostsTree {

    private static final Logger LOGGER = LoggerFactory.getLogger("com.mileren.admin.ui");

    /**
     * Static, so it is shared by every HostsTree; the constructor empties it, so a new instance
     * drops whatever nodes an earlier instance had placed under it.
     */
    static final DefaultMutableTreeNode _rootNode = new DefaultMutableTreeNode("Hosts");
    /**
     * Kept at child index 0 of the root, which is why host counting subtracts one and host inserts
     * and scans start at index 1.
     */
    static final DefaultMutableTreeNode _utilizationNode = new DefaultMutableTreeNode("Utilization");

    private final DefaultTreeModel _treeModel = new DefaultTreeModel(_rootNode);
    private final JTree _tree = new JTree(_treeModel);
    /** Host nodes by host address, service nodes by service ID; used on the event thread only. */
    private final Map<String, DefaultMutableTreeNode> _hostNodes = new HashMap<String, DefaultMutableTreeNode>();
    /**
     * Keyed by service ID, so a repeated add for the same service is ignored and removal finds the
     * node without searching the tree.
     */
    private final Map<ServiceID, DefaultMutableTreeNode> _serviceNodes = new HashMap<ServiceID, DefaultMutableTreeNode>();
    private final MainUI _mainUI;

    public HostsTree(MainUI mainUI, HostsViewPanel hostsViewPanel) {
        _mainUI = mainUI;
        // The static root may still hold nodes from a previous tree, so it is cleared and the
        // utilization node re-added at index 0 before reload tells the model the whole structure
        // changed.
        _rootNode.removeAllChildren();
        _rootNode.add(_utilizationNode);
        _treeModel.reload();
        _tree.setShowsRootHandles(true);
    }

    public JTree getTree() {
        return _tree;
    }

    public void selectRoot() {
        _tree.setSelectionPath(new TreePath(_rootNode));
    }

    /**
     * Root children minus the utilization node; for example Utilization, hostA and hostB give 2.
     */
    public int getHostsCount() {
        return _rootNode.getChildCount() - 1;
    }

    public boolean isServicesDisplayed() {
        return getHostsCount() > 0;
    }

    public TreeNode[] getPathToRoot(TreeNode node) {
        return _treeModel.getPathToRoot(node);
    }

    public void scrollPathToVisible(TreePath path) {
        _tree.scrollPathToVisible(path);
    }

    public void setSelectionPath(TreePath path) {
        _tree.setSelectionPath(path);
    }

    /**
     * The first service of every host, through which the host's OS figures are read.
     */
    public List<ServiceTreeObject> getHostsServicesObjects() {
        List<ServiceTreeObject> list = new ArrayList<ServiceTreeObject>();
        // Starts at 1 to skip the utilization node; a host with no children contributes nothing,
        // though removal normally deletes such hosts at once.
        for (int index = 1; index < _rootNode.getChildCount(); index++) {
            TreeNode hostNode = _rootNode.getChildAt(index);
            if (hostNode.getChildCount() > 0)
                list.add((ServiceTreeObject) ((DefaultMutableTreeNode) hostNode.getChildAt(0)).getUserObject());
        }
        return list;
    }

    /**
     * Runs on the calling thread because constructing the tree object and reading OS details can
     * make remote calls; only the tree change is posted to the event thread. Services of any other
     * type are ignored.
     */
    public void serviceAdded(ServiceItem serviceItem) {
        Object service = serviceItem.service;
        final ServiceTreeObject serviceTreeObject;
        // The checks run in this order, so a service implementing several of these interfaces gets
        // the type of the first one that matches.
        if (service instanceof GSM)
            serviceTreeObject = new GSMTreeObject(serviceItem);
        else if (service instanceof GSC)
            serviceTreeObject = new GSCTreeObject(serviceItem);
        else if (service instanceof GSA)
            serviceTreeObject = new GSATreeObject(serviceItem);
        else if (service instanceof ServiceRegistrar)
            serviceTreeObject = new LUSTreeObject(serviceItem);
        else if (service instanceof ESM)
            serviceTreeObject = new ESMTreeObject(serviceItem);
        else
            return;
        // Host identity comes from OS details when available; otherwise the lookup locator's host
        // is used, which only lookup services have, so every other such service lands under one
        // "Unknown Host" node keyed by that string.
        OSDetails osDetails = Repository.getInstance().getOSDetails(serviceItem, true);
        final HostTreeObject host = osDetails != null ? new HostTreeObject(osDetails.getHostName(), osDetails.getHostAddress())
                : new HostTreeObject(null, serviceTreeObject.getLocatorHost());
        // The node maps and tree model are used only on the event thread, so the insertion is
        // posted rather than done here.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                addNode(host, serviceTreeObject);
            }
        });
    }

    public void serviceRemoved(final ServiceItem serviceItem) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // Removing the map entry first also makes an unknown ID, such as a service of an
                // ignored type, a no-op.
                DefaultMutableTreeNode serviceNode = _serviceNodes.remove(serviceItem.serviceID);
                if (serviceNode == null)
                    return;
                DefaultMutableTreeNode hostNode = (DefaultMutableTreeNode) serviceNode.getParent();
                _treeModel.removeNodeFromParent(serviceNode);
                // An emptied host node is removed together with its map entry, so a later service
                // on that host creates a fresh node.
                if (hostNode.getChildCount() == 0) {
                    _hostNodes.remove(((HostTreeObject) hostNode.getUserObject()).getHostAddress());
                    _treeModel.removeNodeFromParent(hostNode);
                }
                _mainUI.repaintServicesInstancesInfo();
            }
        });
    }

    private void addNode(HostTreeObject host, ServiceTreeObject serviceTreeObject) {
        // Keeps one node per service ID; the tree object built for a repeated add is simply
        // dropped.
        if (_serviceNodes.containsKey(serviceTreeObject.getServiceItem().serviceID))
            return;
        DefaultMutableTreeNode hostNode = _hostNodes.get(host.getHostAddress());
        if (hostNode == null) {
            hostNode = new DefaultMutableTreeNode(host);
            _hostNodes.put(host.getHostAddress(), hostNode);
            // Host nodes are placed by label from index 1 so they stay after the utilization node;
            // expanding the root makes the new host visible.
            _treeModel.insertNodeInto(hostNode, _rootNode, sortedIndex(_rootNode, 1, host.toString()));
            _tree.expandPath(new TreePath(_rootNode));
        }
        // allowsChildren is false, so service nodes are leaves.
        DefaultMutableTreeNode serviceNode = new DefaultMutableTreeNode(serviceTreeObject, false);
        _serviceNodes.put(serviceTreeObject.getServiceItem().serviceID, serviceNode);
        _treeModel.insertNodeInto(serviceNode, hostNode, sortedIndex(hostNode, 0, serviceTreeObject.toString()));
        // Relinks after every insertion because the GSM and the lookup service of one process can
        // arrive in either order.
        linkLUSToGSM(hostNode);
        _mainUI.repaintServicesInstancesInfo();
    }

    /** Index keeping the children from 'from' on in the order of their labels. */
    private static int sortedIndex(DefaultMutableTreeNode parent, int from, String label) {
        // Linear scan that returns the position after the last child whose label is less than or
        // equal to the new one, ignoring case, so equal labels keep arrival order. Example with
        // from 1 and children alpha, gamma: alpha is not greater than Beta, gamma is, so the
        // result is 2.
        int index = from;
        // Stops at the first larger label, which is correct only while that range is already
        // sorted, as these insertions keep it.
        while (index < parent.getChildCount() && parent.getChildAt(index).toString().compareToIgnoreCase(label) <= 0)
            index++;
        return index;
    }

    /**
     * A lookup service that runs in the process of a GSM on the same host is embedded in it.
     */
    private static void linkLUSToGSM(DefaultMutableTreeNode hostNode) {
        // For each lookup service with a known pid, sets its owner to a GSM on the same host with
        // the same pid; pid -1 means the JVM details were never read, so such entries are skipped.
        // If several GSMs match, the last one wins, and this method only ever sets the link, never
        // clears it.
        for (int i = 0; i < hostNode.getChildCount(); i++) {
            Object lus = ((DefaultMutableTreeNode) hostNode.getChildAt(i)).getUserObject();
            if (!(lus instanceof LUSTreeObject) || ((LUSTreeObject) lus).getPid() < 0)
                continue;
            for (int j = 0; j < hostNode.getChildCount(); j++) {
                Object gsm = ((DefaultMutableTreeNode) hostNode.getChildAt(j)).getUserObject();
                if (gsm instanceof GSMTreeObject && ((GSMTreeObject) gsm).getPid() == ((LUSTreeObject) lus).getPid())
                    ((LUSTreeObject) lus)._gsmOwner = (GSMTreeObject) gsm;
            }
        }
    }

    /**
     * User object of a host node.
     */
    public static class HostTreeObject {
        private final String _hostName;
        private final String _hostAddress;

        public HostTreeObject(String hostName, String hostAddress) {
            _hostName = hostName;
            _hostAddress = hostAddress;
        }

        /**
         * Key of the host node map, so two services reporting the same address share a host node
         * even if their names differ.
         */
        public String getHostAddress() {
            return _hostAddress;
        }

        @Override
        public String toString() {
            // Shown label and sort key of a host node: the name, or the address when the name is
            // null or empty.
            return _hostName == null || _hostName.length() == 0 ? _hostAddress : _hostName;
        }
    }

    /**
     * User object of a service node, also a row of the host view's services table. The usage
     * fields are filled by the host view on copies (clone).
     */
    public static class ServiceTreeObject extends BasicWrapper implements Cloneable {
        private final ServiceItem _serviceItem;
        private final String _label;
        /**
         * Becomes true only when JVM details were read and no exception occurred, so the lazy read
         * is repeated until then.
         */
        private boolean _isInitialized;
        /**
         * Stays -1 until JVM details are read; the lookup-to-GSM link ignores negative pids.
         */
        private long _pid = -1;
        private int _gsAgentID = -1;
        private String _jvmVersion = "n/a";
        private String _lookupGroups = "";
        private String _lookupLocators = "";
        private String _zones = "";
        /**
         * Null unless the service reports its GSA; a blank value also counts as not managed.
         */
        private String _gsaOwnerServiceID;
        private boolean _isSecured;
        /**
         * These usage fields stay -1 and "n/a" on tree objects and are filled only on the copies
         * the host view makes.
         */
        private long _memoryUsed = -1;
        private String _memoryUtil = "n/a";
        private double _cpuUsed = -1;
        private String _cpuUtil = "n/a";

        ServiceTreeObject(ServiceItem serviceItem, String label) {
            _serviceItem = serviceItem;
            _label = label;
            // The constructor performs the lazy read, so building a tree object can block on
            // remote calls, which is why serviceAdded creates it off the event thread.
            initilizeLazyFieldsIfNeeded();
        }

        /**
         * Reads the process details, zones, owning GSA and lookup settings of the service; done
         * again later if the JVM details could not be read.
         */
        public synchronized void initilizeLazyFieldsIfNeeded() {
            // Synchronized, so concurrent callers do not read the details twice at the same time;
            // after a successful read every later call returns here.
            if (_isInitialized)
                return;
            Repository repository = Repository.getInstance();
            JVMDetails jvmDetails = repository.getJVMDetails(_serviceItem, true);
            if (jvmDetails != null) {
                _pid = jvmDetails.getPid();
                _jvmVersion = jvmDetails.getVmVendor() + " " + jvmDetails.getVmVersion();
            }
            // Read even when JVM details are missing, so the agent ID can be present while pid is
            // still -1.
            _gsAgentID = repository.getGSAgentID(_serviceItem.serviceID);
            Object service = _serviceItem.service;
            try {
                // A lookup service gives its groups and locator directly and is then swapped for
                // the object DiscoveryUtil returns, so the zone, owning-GSA and security checks
                // below apply to that object. Other services give their lookup settings through a
                // JoinAdmin admin, if their admin is one.
                if (service instanceof ServiceRegistrar) {
                    ServiceRegistrar registrar = (ServiceRegistrar) service;
                    _lookupGroups = toText(registrar.getGroups());
                    _lookupLocators = toText(new LookupLocator[]{registrar.getLocator()});
                    service = DiscoveryUtil.getRegistrar(registrar);
                } else if (service instanceof Administrable) {
                    Object admin = ((Administrable) service).getAdmin();
                    if (admin instanceof JoinAdmin) {
                        _lookupGroups = toText(((JoinAdmin) admin).getLookupGroups());
                        _lookupLocators = toText(((JoinAdmin) admin).getLookupLocators());
                    }
                }
                if (service instanceof GridZoneProvider)
                    _zones = JSpaceUtilities.getZonesStringRepresentation(((GridZoneProvider) service).getZones());
                if (service instanceof AgentIdAware)
                    _gsaOwnerServiceID = ((AgentIdAware) service).getGSAServiceID();
                if (service instanceof SecuredService)
                    _isSecured = ((SecuredService) service).isServiceSecured();
                // Set only after every read above succeeded; fields read before a failure keep
                // their values and the next call tries again.
                _isInitialized = jvmDetails != null;
            } catch (Exception e) {
                if (LOGGER.isWarnEnabled())
                    LOGGER.warn(e.toString(), e);
            }
        }

        /** Groups or locators joined by ", "; null groups mean all groups. */
        private static String toText(Object[] values) {
            // A null array means all groups; an empty array yields an empty string.
            if (values == null)
                return "ALL";
            StringBuilder text = new StringBuilder();
            for (Object value : values) {
                if (text.length() > 0)
                    text.append(", ");
                // Locators print as host:port, e.g. two locators give "hostA:1000, hostB:1000";
                // other values use their toString.
                text.append(value instanceof LookupLocator ?
                        ((LookupLocator) value).getHost() + ":" + ((LookupLocator) value).getPort() : value);
            }
            return text.toString();
        }

        /** Host of the lookup service, or "Unknown Host": placement when no OS details are known. */
        String getLocatorHost() {
            // Cuts at the last colon, e.g. "hostA:1000" gives "hostA"; colon > 0 rejects an empty
            // host, and only lookup services use this path.
            int colon = _lookupLocators.lastIndexOf(':');
            return _serviceItem.service instanceof ServiceRegistrar && colon > 0 ? _lookupLocators.substring(0, colon) : "Unknown Host";
        }

        public ServiceItem getServiceItem() {
            return _serviceItem;
        }

        public String getLabel() {
            return _label;
        }

        public long getPid() {
            return _pid;
        }

        public int getGSAgentID() {
            return _gsAgentID;
        }

        public String getJVMVersion() {
            return _jvmVersion;
        }

        public String getLookupGroups() {
            return _lookupGroups;
        }

        public String getLookupLocators() {
            return _lookupLocators;
        }

        public String getZones() {
            return _zones;
        }

        public String getGSAOwnerServiceID() {
            return _gsaOwnerServiceID;
        }

        public boolean isManagedByGSA() {
            return _gsaOwnerServiceID != null && _gsaOwnerServiceID.trim().length() > 0;
        }

        public boolean isSecured() {
            return _isSecured;
        }

        public long getMemoryUsed() {
            return _memoryUsed;
        }

        public void setMemoryUsed(long memoryUsed) {
            _memoryUsed = memoryUsed;
        }

        public String getMemoryUtil() {
            return _memoryUtil;
        }

        public void setMemoryUtil(String memoryUtil) {
            _memoryUtil = memoryUtil;
        }

        public double getCpuUsed() {
            return _cpuUsed;
        }

        public void setCpuUsed(double cpuUsed) {
            _cpuUsed = cpuUsed;
        }

        public String getCpuUtil() {
            return _cpuUtil;
        }

        public void setCpuUtil(String cpuUtil) {
            _cpuUtil = cpuUtil;
        }

        @Override
        public Object clone() {
            try {
                return super.clone();
            } catch (CloneNotSupportedException e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public boolean compareRuntimeDetails(BasicWrapper other) {
            // Rows of different services never compare equal; for the same service the pid and the
            // usage figures decide whether the table row is refreshed.
            if (!equals(other))
                return false;
            ServiceTreeObject o = (ServiceTreeObject) other;
            return _memoryUsed == o._memoryUsed && _cpuUsed == o._cpuUsed && _pid == o._pid
                    && _memoryUtil.equals(o._memoryUtil) && _cpuUtil.equals(o._cpuUtil);
        }

        @Override
        public boolean equals(Object obj) {
            return obj instanceof ServiceTreeObject && _serviceItem.serviceID.equals(((ServiceTreeObject) obj)._serviceItem.serviceID);
        }

        @Override
        public int hashCode() {
            return _serviceItem.serviceID.hashCode();
        }

        @Override
        public String toString() {
            return JSpaceUtilities.createServiceName(_label.toLowerCase(), _gsAgentID, _pid);
        }
    }

    public static class GSMTreeObject extends ServiceTreeObject {
        GSMTreeObject(ServiceItem serviceItem) {
            super(serviceItem, "GSM");
        }
    }

    public static class GSCTreeObject extends ServiceTreeObject {
        GSCTreeObject(ServiceItem serviceItem) {
            super(serviceItem, "GSC");
        }
    }

    public static class GSATreeObject extends ServiceTreeObject {
        GSATreeObject(ServiceItem serviceItem) {
            super(serviceItem, "GSA");
        }
    }

    public static class ESMTreeObject extends ServiceTreeObject {
        ESMTreeObject(ServiceItem serviceItem) {
            super(serviceItem, "ESM");
        }
    }

    public static class LUSTreeObject extends ServiceTreeObject {
        /** The GSM whose process runs this lookup service, if any. */
        private GSMTreeObject _gsmOwner;

        LUSTreeObject(ServiceItem serviceItem) {
            super(serviceItem, "LUS");
        }

        /**
         * Null until linkLUSToGSM finds a GSM on the same host whose pid equals this lookup
         * service's pid.
         */
        public GSMTreeObject getGsmOwnerTreeObject() {
            return _gsmOwner;
        }
    }
}
