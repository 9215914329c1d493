/*
 * Builds and maintains the single-column tree-table model that an admin UI uses to show discovered
 * grid services. Under the root, GSC nodes sit before the nodes for other services (GSM, GSA,
 * lookup service, ESM), and each GSC node holds its deployed PU instance nodes. Three maps keyed
 * by ServiceID index the GSC nodes, the other service nodes and the PU instance nodes. The add and
 * remove methods change these maps and the tree together and fire the matching model events.
 * GSCHolder caches a container's remote details and fetches its service records on demand, and
 * ServiceRecordWrapper pairs a GSC item with those records.
 */
package com.mileren.admin.ui.grid.gsc;

import com.mileren.admin.ui.MainUI;
import com.mileren.admin.ui.ResourceBundleHandler;
import com.mileren.admin.ui.grid.Repository;
import com.mileren.admin.ui.grid.treenode.BasicPUServiceNode;
import com.mileren.admin.ui.jtreetable.AbstractTreeTableModel;
import com.mileren.admin.ui.jtreetable.TreeTableModel;
import com.mileren.admin.ui.util.DiscoveryUtil;
import com.mileren.grid.esm.ESM;
import com.mileren.grid.gsa.AgentIdAware;
import com.mileren.grid.gsa.GSA;
import com.mileren.grid.gsc.GSC;
import com.mileren.grid.gsm.GSM;
import com.mileren.grid.zone.GridZoneProvider;
import com.mileren.internal.jvm.JVMDetails;
import com.mileren.lrmi.nio.info.NIOInfoProvider;
import com.mileren.security.service.SecuredService;
import com.torvelio.kernel.JSpaceUtilities;
import com.torvelio.tools.spacebrowser.utils.JConsoleUIUtils;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import javax.swing.JMenuItem;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import net.jini.core.lookup.ServiceID;
import net.jini.core.lookup.ServiceItem;
import net.jini.core.lookup.ServiceRegistrar;
import net.jini.id.Uuid;
import net.jini.id.UuidFactory;
import net.jini.lookup.entry.Name;

import org.jini.rio.core.provision.ServiceRecord;
import org.jini.rio.cybernode.Cybernode;
import org.jini.rio.cybernode.CybernodeAdmin;
import org.jini.rio.entry.ApplianceInfo;
import org.jini.rio.entry.ComputeResourceUtilization;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A TreeTableModel class that represent a service tree table model
 */
public class ServiceTreeTableModel extends AbstractTreeTableModel {
    final static long serialVersionUID = 1809246856218828246L;

    /**
     * Supplies the service tree-table whose JTree is expanded after a node is added, and is the
     * panel that each GSCHolder reloads and repaints.
     */
    private HostGSCsComponent _hostGSCsComponent;

    /**
     * Receives the removed PU instance IDs, grouped by operational string name, when a GSC is
     * removed.
     */
    private MainUI _mainUI;

    // Names of the columns.
    final String[] columnNames = { "Services" };

    // Types of the columns.
    private Class[] cTypes = { TreeTableModel.class };

    /**
     * the nodes map which represents PUInstances with their ServiceIDs
     */
    private Map<ServiceID, DefaultMutableTreeNode> _serviceRecordsNodesMap = new HashMap<ServiceID, DefaultMutableTreeNode>();

    /**
     * the first level nodes map which represents GSCs with their ServiceIDs
     */
    private ConcurrentMap<ServiceID, ServiceTreeTable.GSCNode> _gscsNodesMap = new ConcurrentHashMap<ServiceID, ServiceTreeTable.GSCNode>();

    /**
     * the first level nodes map which represents other services (GSM, GSA, LUS, ESM) with their ServiceIDs
     */
    private Map<ServiceID, DefaultMutableTreeNode> _servicesNodesMap = new HashMap<ServiceID, DefaultMutableTreeNode>();

    /**
     * Shared by the model and its nested classes to report remote-call and construction failures.
     */
    private static final Logger _logger = LoggerFactory.getLogger("com.mileren.admin.ui");

    public ServiceTreeTableModel(HostGSCsComponent hostGSCsComponent, MainUI mainUI) {
        // The root is a plain node whose direct children are the GSC and other-service nodes
        // placed by addTreeNode.
        super(new DefaultMutableTreeNode("JTreeTableRoot"));

        _hostGSCsComponent = hostGSCsComponent;
        _mainUI = mainUI;
    }

    /**
     * Looks only in the non-GSC services map, so a GSC or PU instance ID yields null.
     */
    public ServiceUserObject getServiceUserObject(ServiceID serviceID) {
        DefaultMutableTreeNode treeNode = _servicesNodesMap.get(serviceID);
        if (treeNode != null) {
            return (ServiceUserObject) treeNode.getUserObject();
        }

        return null;
    }

    // Methods
    @Override
    public int getColumnCount() {
        return columnNames.length;
    }

    @Override
    public int getChildCount(Object node) {
        return ((TreeNode) node).getChildCount();
    }

    @Override
    public Object getChild(Object node, int i) {
        return ((TreeNode) node).getChildAt(i);
    }

    @Override
    public Class getColumnClass(int column) {
        return cTypes[column];
    }

    @Override
    public String getColumnName(int column) {
        return columnNames[column];

    }

    /**
     * Only column 0 exists, so each branch returns the node's name for that column. Any other
     * column, or a node of another type, falls through to toString, and a null node gives an empty
     * string.
     */
    @Override
    public Object getValueAt(Object node, int column) {

        if (node instanceof ServiceTreeTable.PUNode) {
            ServiceTreeTable.PUNode puNode = (ServiceTreeTable.PUNode) node;
            switch (column) {
            case 0:
                return puNode.getPresentationName();
            }
        }

        if (node instanceof ServiceTreeTable.GSCNode) {
            ServiceTreeTable.GSCNode gscNode = (ServiceTreeTable.GSCNode) node;
            switch (column) {
            case 0:
                return gscNode.toString();
            }

        }

        if (node instanceof BasicPUServiceNode) {
            switch (column) {
            case 0:
                return node.toString();
            }
        }

        return node == null ? "" : node.toString();
    }

    @Override
    public boolean isLeaf(Object node) {
        return ((TreeNode) node).isLeaf();
    }

    /**
     * Returns null when no container node has been created for this ID.
     */
    public MutableTreeNode getGSCNode(ServiceID gscID) {
        return _gscsNodesMap.get(gscID);
    }

    /**
     * Returns attached GSC tree nodes
     */
    public Collection<ServiceTreeTable.GSCNode> getGSCNodes() {
        return _gscsNodesMap.values();
    }

    public int getGSCCount() {
        return _gscsNodesMap.size();
    }

    /**
     * Counts the non-GSC service nodes plus the GSC nodes. PU instance nodes are not included.
     */
    public int getServicesCount() {
        return _servicesNodesMap.size() + getGSCCount();
    }

    /**
     * service node which represents existing deployed PUServiceBean
     * 
     * @param gscServiceItem
     *            the GSC hosting the service
     */
    public DefaultMutableTreeNode addService(ServiceID serviceID, ServiceRecord record, ServiceItem gscServiceItem) {
        // Gets or creates the container node first. If the holder for a new GSC could not be
        // built, there is no parent, so nothing is added and null is returned.
        MutableTreeNode gscNode = createGSCNodeIfNeededGSC(gscServiceItem);

        if (gscNode == null) {
            return null;
        }

        DefaultMutableTreeNode puNode = _serviceRecordsNodesMap.get(serviceID);

        // A PU instance already shown keeps its existing node, so calling this again for the same
        // ID does not duplicate it.
        if (puNode == null) {
            puNode = new ServiceTreeTable.PUNode(record);

            insertNodeInto(puNode, gscNode, gscNode.getChildCount());
            _serviceRecordsNodesMap.put(serviceID, puNode);
        }

        // Announces every current child of the PU node again, with indexes 0 to n-1. For example,
        // 3 children give {0, 1, 2}, so views redraw children that exist before the node is first
        // reported.
        int childCount = puNode.getChildCount();
        if (childCount > 0) {
            int[] childIndexes = new int[childCount];

            for (int index = 0; index < childCount; index++) {
                childIndexes[index] = index;
            }

            nodesWereInserted(puNode, childIndexes);
        }

        return puNode;
    }

    /**
     * creates GSC node if necessary. it is necessary create in the next cases: 1.) no GSC with input ServiceItem exists
     * 
     * @param gscServiceItem
     *            the GSC service item
     */
    public MutableTreeNode createGSCNodeIfNeededGSC(ServiceItem gscServiceItem) {
        // Finds the node by GSC ID, or creates a GSCHolder and node for a GSC not yet seen. The
        // lookup and creation run under the map's lock, so two callers with the same item cannot
        // both create a node.
        ServiceID gscID = gscServiceItem.serviceID;

        ServiceTreeTable.GSCNode gscNode = null;
        GSCHolder gscHolder = null;
        boolean gscFound = true;

        synchronized (_gscsNodesMap) {
            gscNode = _gscsNodesMap.get(gscID);

            if (gscNode == null) {
                gscFound = false;
                // The GSCHolder constructor makes remote calls. If it throws, the error is logged,
                // no node is stored, and the method returns null.
                try {
                    gscHolder = new GSCHolder(gscServiceItem, _hostGSCsComponent);
                    gscNode = new ServiceTreeTable.GSCNode(gscHolder);

                    _gscsNodesMap.put(gscID, gscNode);
                } catch (Exception e) {
                    if (_logger.isErrorEnabled()) {
                        _logger.error(e.toString());
                    }
                }
            }
        }

        // Only the caller that created the node inserts it into the tree. This step runs outside
        // the lock, so a caller that found an existing node returns it unchanged.
        if (!gscFound && gscNode != null && gscHolder != null) {
            addTreeNode(gscNode);

            gscHolder.updateHolder();

            TreePath treePath = new TreePath(gscNode.getPath());
            JTree tree = _hostGSCsComponent.getServiceTreeTable().getTree();

            // Collapsing and then expanding the new node's path makes the tree redisplay it
            // expanded.
            tree.collapsePath(treePath);
            tree.expandPath(treePath);

        }
        return gscNode;
    }

    /**
     * Creates nodes only for GSM, GSA, lookup service and ESM items, because
     * createServiceUserObject returns null for other types. In that case nothing is stored and
     * null is returned.
     */
    public MutableTreeNode createServiceNode(ServiceItem serviceItem) {
        ServiceID serviceID = serviceItem.serviceID;

        DefaultMutableTreeNode serviceNode = null;
        ServiceUserObject serviceUserObject = null;
        boolean serviceNodeFoundFound = true;

        // Guards the plain HashMap so that concurrent discoveries of the same service create only
        // one node.
        synchronized (_servicesNodesMap) {
            serviceNode = _servicesNodesMap.get(serviceID);

            if (serviceNode == null) {
                serviceNodeFoundFound = false;
                try {
                    serviceUserObject = createServiceUserObject(serviceItem);

                    if (serviceUserObject != null) {
                        serviceNode = new DefaultMutableTreeNode(serviceUserObject);

                        _servicesNodesMap.put(serviceID, serviceNode);
                    }

                } catch (Exception e) {
                    if (_logger.isErrorEnabled()) {
                        _logger.error(e.toString());
                    }
                }
            }
        }

        // As for GSC nodes, only the creating caller attaches the node and expands its path.
        if (!serviceNodeFoundFound && serviceNode != null) {
            addTreeNode(serviceNode);

            TreePath treePath = new TreePath(serviceNode.getPath());
            JTree tree = _hostGSCsComponent.getServiceTreeTable().getTree();

            tree.collapsePath(treePath);
            tree.expandPath(treePath);

        }
        return serviceNode;
    }

    /**
     * adds new tree node to root. GSC is added between GSC nodes,other services are added to end of root
     * 
     * @param newTreeNode
     *            the node to add
     */
    private synchronized void addTreeNode(DefaultMutableTreeNode newTreeNode) {
        // Inserts a GSC node at the index of the first child that is not a GSC, which keeps
        // containers grouped first. For example, root children [GSC, GSC, LUS] give index 2, so
        // the node goes before the LUS. An empty root gives index 0.
        if (newTreeNode instanceof ServiceTreeTable.GSCNode) {
            int lastGSCNodeIndex = 0;

            int childCount = ((DefaultMutableTreeNode) getRoot()).getChildCount();

            for (int index = 0; index < childCount; index++) {
                TreeNode childNode = ((DefaultMutableTreeNode) getRoot()).getChildAt(index);

                if (!(childNode instanceof ServiceTreeTable.GSCNode)) {
                    lastGSCNodeIndex = index;
                    break;
                }
            }

            ((DefaultMutableTreeNode) getRoot()).insert(newTreeNode, lastGSCNodeIndex);

            nodesWereInserted((TreeNode) getRoot(), new int[] { lastGSCNodeIndex });
        } else {
            ((DefaultMutableTreeNode) getRoot()).add(newTreeNode);

            nodesWereInserted((TreeNode) getRoot(), new int[] { ((TreeNode) getRoot()).getChildCount() - 1 });
        }
    }

    /**
     * Picks the display label from the service's type. Any other type gives null, which means no
     * node is created.
     */
    private ServiceUserObject createServiceUserObject(ServiceItem serviceItem) {
        Object service = serviceItem.service;

        ServiceUserObject serviceUserObject = null;

        if (service instanceof GSM) {
            serviceUserObject = new ServiceUserObject(serviceItem, "gsm");
        } else if (service instanceof GSA) {
            serviceUserObject = new ServiceUserObject(serviceItem, "gsa");
        } else if (service instanceof ServiceRegistrar) {
            serviceUserObject = new ServiceUserObject(serviceItem, "lus");
        } else if (service instanceof ESM) {
            serviceUserObject = new ServiceUserObject(serviceItem, "esm");
        }

        return serviceUserObject;
    }

    /**
     * Removes services node from the model for specific service, including removing dependant nodes
     * 
     * @param removedServiceID
     *            the removed service ID
     * @return true if any node was removed
     */
    protected boolean removeService(ServiceID removedServiceID) {
        // Other services have no child nodes, so removing the node is enough, and the method
        // returns at once.
        MutableTreeNode serviceNode = _servicesNodesMap.remove(removedServiceID);

        if (serviceNode != null) {
            removeNodeFromParent(serviceNode);

            return true;
        }

        boolean isRemoved = false;

        // If the ID belongs to a GSC, its PU instances are removed first, then the GSC node
        // itself.
        MutableTreeNode gscNode = _gscsNodesMap.remove(removedServiceID);

        if (gscNode != null) {

            Map<String, List<ServiceID>> operStringNameMap = new HashMap<String, List<ServiceID>>();
            int childCount = gscNode.getChildCount();

            // The children are copied into a list before removal, because clear detaches each one
            // from gscNode and shifts the remaining child indexes.
            List<ServiceTreeTable.PUNode> puChildNodes = new ArrayList<ServiceTreeTable.PUNode>(childCount);
            for (int childIndex = 0; childIndex < childCount; childIndex++) {
                // Assumes every child of a GSC node is a PUNode, as inserted by addService.
                puChildNodes.add((ServiceTreeTable.PUNode) gscNode.getChildAt(childIndex));
            }

            for (int childIndex = 0; childIndex < childCount; childIndex++) {
                ServiceTreeTable.PUNode puNode = puChildNodes.get(childIndex);

                String operStringName = puNode.getOperationalStringName();
                ServiceRecord serviceRecord = (ServiceRecord) puNode.getUserObject();
                Uuid uuid = serviceRecord.getServiceID();
                // Converts the record's Uuid into a ServiceID built from the same 128 bits, the
                // same key that the PU node map uses.
                ServiceID puInstanceID = new ServiceID(uuid.getMostSignificantBits(), uuid
                        .getLeastSignificantBits());

                List<ServiceID> removedPUInstanceIds = operStringNameMap.get(operStringName);
                if (removedPUInstanceIds == null) {
                    removedPUInstanceIds = new ArrayList<ServiceID>();
                    operStringNameMap.put(operStringName, removedPUInstanceIds);
                }

                removedPUInstanceIds.add(puInstanceID);

                if (_logger.isDebugEnabled()) {
                    _logger.debug("--removeService method, serviceID=" + removedServiceID);
                    _logger.debug(""
                            + removedServiceID
                            + " "
                            + JSpaceUtilities.getStackTrace(new Exception(
                                    "DEBUG removeService")));
                }

                // Detaches the PU node and removes its map entry, firing removal events.
                clear(puInstanceID);

            }

            // Notifies the main UI once for each operational string. For example, PUs a1 and a2 of
            // "A" and b1 of "B" give two calls: ([a1, a2], "A") and ([b1], "B").
            Set<Map.Entry<String, List<ServiceID>>> entrySet = operStringNameMap.entrySet();
            Iterator<Map.Entry<String, List<ServiceID>>> iterator = entrySet.iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, List<ServiceID>> mapEntry = iterator.next();
                String opStringName = mapEntry.getKey();
                List<ServiceID> removedPUInstanceIds = mapEntry.getValue();
                _mainUI.removePUInstances(removedPUInstanceIds, opStringName);
            }

            removeNodeFromParent(gscNode);

            isRemoved = true;
        }

        // Also handles an ID that names a PU instance directly rather than a container.
        if (clear(removedServiceID)) {
            isRemoved = true;
        }

        return isRemoved;
    }

    /**
     * Removes the PU instance node of the given service, together with its children
     * 
     * @param removedServiceID
     *            the removed PU instance ID
     * @return true if a node was removed
     */
    public boolean clear(ServiceID removedServiceID) {
        // Removes the node from the PU map, so a second call for the same ID returns false.
        boolean isRemoved = false;
        MutableTreeNode treeNode = _serviceRecordsNodesMap.remove(removedServiceID);

        if (_logger.isDebugEnabled()) {
            _logger.debug("---BEFORE IF( treeNode != null ) removeService method,  treeNode=" + treeNode
                    + ",  serviceid=" + removedServiceID);
        }

        if (treeNode != null) {
            isRemoved = true;

            int childCount = treeNode.getChildCount();
            // Removes children from last to first, so the indexes reported to nodesWereRemoved
            // match each child's position at removal time.
            for (int index = childCount - 1; index >= 0; index--) {
                MutableTreeNode childNode = (MutableTreeNode) treeNode.getChildAt(index);

                treeNode.remove(childNode);

                nodesWereRemoved(treeNode, new int[] { index }, new TreeNode[] { childNode });
            }

            MutableTreeNode parentTreeNode = (MutableTreeNode) treeNode.getParent();

            if (_logger.isDebugEnabled()) {
                _logger.debug("---removeService method,  treeNode=" + treeNode + ",  BEFORE IF  parentTreeNode="
                        + parentTreeNode);
            }

            if (parentTreeNode != null) {
                // Reads the index before removing, because after removal the node is no longer
                // among the parent's children.
                int index = parentTreeNode.getIndex(treeNode);

                parentTreeNode.remove(treeNode);

                nodesWereRemoved(parentTreeNode, new int[] { index }, new TreeNode[] { treeNode });
            }
        }
        return isRemoved;
    }

    /**
     * Counts containers that have at least one service record. It passes refresh=false, so it uses
     * cached records and fetches them only when none are loaded yet.
     */
    public int getGSCsInUseCount() {
        int inUse = 0;

        for (DefaultMutableTreeNode gscTreeNode : _gscsNodesMap.values()) {
            GSCHolder gscHolder = (GSCHolder) gscTreeNode.getUserObject();

            ServiceRecord[] gscRecords = gscHolder.getServiceRecords(false);
            if (gscRecords != null && gscRecords.length > 0) {
                inUse++;
            }
        }

        return inUse;
    }

    public List<ServiceItem> getGSCItemsList() {
        List<ServiceItem> list = new ArrayList<ServiceItem>();

        for (DefaultMutableTreeNode gscTreeNode : _gscsNodesMap.values()) {
            GSCHolder gscHolder = (GSCHolder) gscTreeNode.getUserObject();

            list.add(gscHolder.getServiceItem());
        }

        return list;
    }

    /**
     * returns the ServiceRecord arrays of all GSCs, each wrapped with its GSC item
     * 
     * @return array of ServiceRecord wrappers
     */
    public ServiceRecordWrapper[] getServiceRecords(boolean refresh) {
        List<ServiceRecordWrapper> serviceRecordWrappersList = new ArrayList<ServiceRecordWrapper>();

        for (DefaultMutableTreeNode gscTreeNode : _gscsNodesMap.values()) {
            GSCHolder gscHolder = (GSCHolder) gscTreeNode.getUserObject();

            ServiceRecord[] serviceRecords = gscHolder.getServiceRecords(refresh);

            // A GSC that could not be reached and has no records yet is left out.
            if (serviceRecords == null)
                continue;

            serviceRecordWrappersList.add(new ServiceRecordWrapper(gscHolder.getServiceItem(),
                    serviceRecords));
        }

        ServiceRecordWrapper[] resultArray = new ServiceRecordWrapper[serviceRecordWrappersList
                .size()];

        return serviceRecordWrappersList.toArray(resultArray);
    }

    /**
     * The user object for non-GSC service nodes. It gathers zones, agent ID, process ID and
     * security state once, at construction.
     */
    static class ServiceUserObject {
        private ServiceItem _serviceItem;
        private long _pid;
        private boolean _isSecured;
        private int _gsaAgentID;
        private String _gsaOwnerServiceID;
        private String _serviceName;

        private String[] _zones;

        /**
         * Each remote query below logs its RemoteException and leaves its field at the default:
         * null zones, null owner ID, and false for secured.
         */
        public ServiceUserObject(ServiceItem serviceItem, String serviceName) {
            _serviceItem = serviceItem;
            _serviceName = serviceName;

            Object service = serviceItem.service;

            JVMDetails jvmDetails = Repository.getInstance().getJVMDetails(serviceItem, true);

            _gsaAgentID = Repository.getInstance().getGSAgentID(_serviceItem.serviceID);

            if (jvmDetails != null) {
                _pid = jvmDetails.getPid();
            }

            // For a lookup service, the object used in the checks below is the one
            // DiscoveryUtil.getRegistrar returns for the registrar.
            if (_serviceItem.service instanceof ServiceRegistrar) {
                service = DiscoveryUtil.getRegistrar((ServiceRegistrar) service);
            }

            if (service instanceof GridZoneProvider) {
                try {
                    _zones = ((GridZoneProvider) service).getZones();
                } catch (RemoteException re) {
                    if (_logger.isErrorEnabled()) {
                        _logger.error(re.toString(), re);
                    }
                }
            }

            if (service instanceof AgentIdAware) {
                try {
                    _gsaOwnerServiceID = ((AgentIdAware) service).getGSAServiceID();
                } catch (RemoteException re) {
                    if (_logger.isErrorEnabled()) {
                        _logger.error(re.toString(), re);
                    }
                }
            }

            if (service instanceof SecuredService) {
                try {
                    _isSecured = ((SecuredService) service).isServiceSecured();
                } catch (RemoteException re) {

                    if (_logger.isErrorEnabled()) {
                        _logger.error(re.toString(), re);
                    }
                }
            }

            // For a lookup service, the secured flag from the owning GSA replaces the value read
            // above, when that GSA can be found.
            if (_serviceItem.service instanceof ServiceRegistrar) {
                service = DiscoveryUtil.getRegistrar((ServiceRegistrar) _serviceItem.service);

                ServiceItem gsaOwnerServiceItem = Repository.getInstance().getGSAServiceItem(
                        _gsaOwnerServiceID);

                // When the repository does not know the owning GSA, its ID string is parsed as a
                // Uuid and looked up directly. A null or blank ID skips this lookup.
                if (gsaOwnerServiceItem == null && _gsaOwnerServiceID != null
                        && _gsaOwnerServiceID.trim().length() > 0) {

                    Uuid uuid = UuidFactory.create(_gsaOwnerServiceID);
                    ServiceID gsaOwnerServiceID = new ServiceID(uuid.getMostSignificantBits(), uuid
                            .getLeastSignificantBits());

                    gsaOwnerServiceItem = MainUI.lookupServiceItem(gsaOwnerServiceID);

                }

                if (gsaOwnerServiceItem != null) {
                    try {
                        // Casts the GSA's service to SecuredService to read its security state.
                        _isSecured = ((SecuredService) gsaOwnerServiceItem.service)
                                .isServiceSecured();
                    } catch (RemoteException re) {
                        if (_logger.isErrorEnabled()) {
                            _logger.error(re.toString(), re);
                        }
                    }
                }
            }
        }

        /**
         * Equality and hash use only the service ID, so two objects built for the same service
         * compare equal.
         */
        @Override
        public int hashCode() {
            return _serviceItem.serviceID.hashCode();
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }

            if (obj == null) {
                return false;
            }

            if (getClass() != obj.getClass()) {
                return false;
            }

            ServiceUserObject other = (ServiceUserObject) obj;
            if (_serviceItem == null) {
                if (other._serviceItem != null) {
                    return false;
                }
            } else if (!_serviceItem.serviceID.equals(other._serviceItem.serviceID)) {
                return false;
            }

            return true;
        }

        public long getPid() {
            return _pid;
        }

        public String getGSAOwnerServiceID() {
            return _gsaOwnerServiceID;
        }

        public int getGSAAgentID() {
            return _gsaAgentID;
        }

        public ServiceItem getServiceItem() {
            return _serviceItem;
        }

        public boolean isSecured() {
            return _isSecured;
        }

        public void setSecured(boolean secured) {
            this._isSecured = secured;
        }

        @Override
        public String toString() {
            // Builds the label from the type name, agent ID, process ID and zones. The process ID
            // is 0 when no JVM details were found.
            return JSpaceUtilities.createServiceName(_serviceName, _gsaAgentID, _pid, _zones);
        }
    }

    /**
     * Holds a container's proxy and admin, host details, zones, cached service records and JMX
     * launch menu items. It serves as the user object of a GSC node.
     */
    public static class GSCHolder {

        ServiceItem item;

        Cybernode cybernode;
        CybernodeAdmin admin;
        ComputeResourceUtilization cru;
        ApplianceInfo aInfo;
        String hostName;
        String hostAddress;

        /**
         * Stays null until getServiceRecords first fetches successfully. After a failed refresh it
         * keeps its previous value.
         */
        ServiceRecord[] records;

        String zones[];

        private JMenuItem _jConsoleMenuItem;
        private JMenuItem _jVisualVmMenuItem;
        private HostGSCsComponent _hostGSCsComponent;
        private Name serviceName;
        private boolean isManuallyRemovedFromPanel;
        private boolean isSecuredService = false;
        
        private final boolean jmxEnabled; 

        /**
         * Sets the item and reads its Name attribute before fetching the admin. A RemoteException
         * from getAdmin propagates, which makes createGSCNodeIfNeededGSC skip the node.
         */
        public GSCHolder(ServiceItem item, HostGSCsComponent hostGSCsComponent)
                throws RemoteException {
            this.item = item;
            this._hostGSCsComponent = hostGSCsComponent;

            cybernode = (Cybernode) item.service;
            updateHolder(item);
            admin = (CybernodeAdmin) cybernode.getAdmin();

            // A failure in any of these remote calls is logged, and the fields not yet set stay
            // null, or false for secured.
            try {
                isSecuredService = ((SecuredService) cybernode).isServiceSecured();
                hostAddress = JSpaceUtilities.retriveHostAddress((NIOInfoProvider) cybernode);
                hostName = JSpaceUtilities.retriveHostName((NIOInfoProvider) cybernode);
                
                zones = ((GridZoneProvider) cybernode).getZones();
            } catch (RemoteException re) {
                if (_logger.isErrorEnabled()) {
                    _logger.error(re.toString(), re);
                }
            }
            
            final String jmxServiceUrl = JSpaceUtilities.getJMXConnectionUrl(item);
            final boolean isJmxRemotePortDefined = JSpaceUtilities.isJMXRemotePortDefined(item);
            // The JMX state is computed once here and never updated.
            this.jmxEnabled = JSpaceUtilities.isJMXEnabled(Repository.getInstance().getJVMDetails(item.serviceID));
            
            this._jConsoleMenuItem = new JMenuItem("Launch JConsole...");
            this._jVisualVmMenuItem= new JMenuItem("Launch VisualVM...");
            JConsoleUIUtils.manageJConsoleMenuItem(hostGSCsComponent.getParentFrame(), _jConsoleMenuItem, jmxServiceUrl, !isJmxRemotePortDefined, _logger, true, true, hostGSCsComponent.getParentFrame());
            JConsoleUIUtils.manageJVisualVmMenuItem(hostGSCsComponent.getParentFrame(), _jVisualVmMenuItem, jmxServiceUrl , _logger,  true, true, hostGSCsComponent.getParentFrame(),false);
        }

        public JMenuItem getJConsoleMenuItem() {
            return _jConsoleMenuItem;
        }
        public JMenuItem getJVisualVmMenuItem() {
            return _jVisualVmMenuItem;
        }
        public HostGSCsComponent getHostGSCsComponent() {
            return _hostGSCsComponent;
        }

        /**
         * Removes the first cached record whose ID matches, by rebuilding the array without it. If
         * no record matches, the array is left unchanged.
         */
        public void removeService(ServiceID serviceID) {
            for (ServiceRecord serviceRecord : records) {
                Uuid uuid = serviceRecord.getServiceID();
                ServiceID servID = new ServiceID(uuid.getMostSignificantBits(), uuid
                        .getLeastSignificantBits());
                if (serviceID.equals(servID)) {
                    List<ServiceRecord> list = copyServiceRecordArrayToList();
                    list.remove(serviceRecord);
                    records = list.toArray(new ServiceRecord[list.size()]);
                    break;
                }
            }
        };

        private List copyServiceRecordArrayToList() {
            List<ServiceRecord> list = new ArrayList<ServiceRecord>(records.length);
            for (ServiceRecord serviceRecord : records) {
                list.add(serviceRecord);
            }
            return list;
        }

        @Override
        public boolean equals(Object obj) {
            // Compares containers by service ID only, matching hashCode.
            GSCHolder gscHolder = (GSCHolder) obj;

            return item.serviceID.equals(gscHolder.getServiceItem().serviceID);
        }

        @Override
        public int hashCode() {
            return item.serviceID.hashCode();
        }

        public boolean isSecuredService() {
            return isSecuredService;
        }

        /**
         * Sets the input GSC item as the relevant item in the holder
         * 
         * @param item
         *            the GSC service item
         */
        void updateHolder(ServiceItem item) {
            this.item = item;
            initServiceBasicProperties();
        }

        /**
         * Reloads and repaints the host component's services. It is called after a new GSC node is
         * attached to the tree.
         */
        public void updateHolder() {

            _hostGSCsComponent.reloadServices();
            _hostGSCsComponent.repaint();

        }

        /**
         * Fetches only on a refresh or when nothing is cached yet. On a RemoteException it logs a
         * warning, removes this item from the host's GSC panel, and prints a message, then returns
         * whatever was cached, possibly null.
         */
        public ServiceRecord[] getServiceRecords(boolean refresh) {
            if (refresh || (records == null)) {
                try {

                    // The argument 1 is passed through to the container unchanged.
                    records = cybernode.getServiceRecords(1);

                } catch (RemoteException e) {
                    if (_logger.isWarnEnabled()) {
                        _logger.warn(e.toString(), e);
                    }

                    _hostGSCsComponent.getGSCPanel().remove(item);

                    String addr = "unknown";
                    if (_hostGSCsComponent.getHostAddress() != null) {
                        addr = _hostGSCsComponent.getHostAddress();
                    }

                    String s = ResourceBundleHandler.getInstance().getResource(
                            "tooltip.GridServiceContainerAt");
                    System.out.println(s + "[" + addr + "] unreachable");
                }
            }

            return records;
        }

        /**
         * Searches the cached records by Uuid and returns null when none matches.
         */
        public ServiceRecord getServiceRecord(Uuid serviceUid) {
            int recordsAmount = records.length;

            for (int i = 0; i < recordsAmount; i++) {
                ServiceRecord serviceRecord = records[i];

                Uuid serviceRecordUid = serviceRecord.getServiceID();

                if (serviceRecordUid.equals(serviceUid)) {
                    return serviceRecord;
                }
            }

            return null;
        }

        /**
         * Takes the first Name entry. If there is none, the previous serviceName is kept, which is
         * null for a new holder.
         */
        private void initServiceBasicProperties() {
            for (int i = 0; i < item.attributeSets.length; i++) {
                if (item.attributeSets[i] instanceof Name) {
                    serviceName = (Name) item.attributeSets[i];

                    break;
                }
            }
        }

        public ServiceItem getServiceItem() {
            return item;
        }

        public Name getServiceName() {
            return serviceName;
        }

        public boolean isManuallyRemovedFromPanel() {
            return isManuallyRemovedFromPanel;
        }

        public void setManuallyRemovedFromPanel(boolean isManuallyRemovedFromPanel) {
            this.isManuallyRemovedFromPanel = isManuallyRemovedFromPanel;
        }

        /**
         * The process ID is -1 when the repository has no JVM details. Zones are included in the
         * name only when asked.
         */
        public String getPresentationName(boolean includingZones) {
            int gsAgentId = Repository.getInstance().getGSAgentID(item.serviceID);
            JVMDetails jvmDetails = Repository.getInstance().getJVMDetails(item, true);
            long pid = -1;

            if (jvmDetails != null) {
                pid = jvmDetails.getPid();
            }

            if (includingZones) {
                return JSpaceUtilities.createServiceName("gsc", gsAgentId, pid, zones);
            }

            return JSpaceUtilities.createServiceName("gsc", gsAgentId, pid);
        }

        public boolean isJmxEnabled(){
            return this.jmxEnabled;
        }
    }

    /**
     * represents pair of service ServiceItem(GSC) and corresponding ServiceRecord array
     */
    public static class ServiceRecordWrapper {
        private ServiceItem _gscItem;
        private ServiceRecord[] _serviceRecords;
        private Set<ServiceID> _serviceRecordIDsSet;

        {
            // This initializer runs before the constructor body, so the set exists when the loop
            // fills it.
            _serviceRecordIDsSet = new HashSet<ServiceID>();
        }

        public ServiceRecordWrapper(ServiceItem gscItem, ServiceRecord[] serviceRecords) {
            this._gscItem = gscItem;
            this._serviceRecords = serviceRecords;

            for (ServiceRecord serviceRecord : this._serviceRecords) {
                Uuid id = serviceRecord.getServiceID();

                _serviceRecordIDsSet.add(new ServiceID(id.getMostSignificantBits(), id
                        .getLeastSignificantBits()));
            }
        }

        public ServiceItem getGscItem() {
            return _gscItem;
        }

        public ServiceRecord[] getServiceRecords() {
            return _serviceRecords;
        }

        public Set<ServiceID> getServiceRecordIDsSet() {
            return _serviceRecordIDsSet;
        }
    }

    /**
     * A PU node's parent is the GSC node it was inserted under in addService. Its user object is
     * cast to GSCHolder to get the name without zones. Returns null for an unknown PU ID.
     */
    public String getGscOwnerName(ServiceID puInstanceServiceID) {
        DefaultMutableTreeNode puInstanceNode = _serviceRecordsNodesMap.get(puInstanceServiceID);
        String gscName = null;

        if (puInstanceNode != null) {
            DefaultMutableTreeNode gscNode = (DefaultMutableTreeNode) puInstanceNode.getParent();

            GSCHolder gscHolder = (GSCHolder) gscNode.getUserObject();

            gscName = gscHolder.getPresentationName(false);
        }

        return gscName;
    }

    /**
     * Resolves the owning container the same way as getGscOwnerName, but returns its service ID.
     */
    public ServiceID getGscOwnerServiceID(ServiceID puInstanceServiceID) {
        DefaultMutableTreeNode puInstanceNode = _serviceRecordsNodesMap.get(puInstanceServiceID);
        ServiceID serviceID = null;

        if (puInstanceNode != null) {
            DefaultMutableTreeNode gscNode = (DefaultMutableTreeNode) puInstanceNode.getParent();

            GSCHolder gscHolder = (GSCHolder) gscNode.getUserObject();

            serviceID = gscHolder.getServiceItem().serviceID;
        }

        return serviceID;
    }

    /**
     * Routes a discovered service: GSCs go to the container nodes, and all other items go to
     * createServiceNode, which ignores unsupported types.
     */
    public void addService(ServiceItem item) {
        if (item.service instanceof GSC) {
            createGSCNodeIfNeededGSC(item);
        } else {
            createServiceNode(item);
        }
    }
}
