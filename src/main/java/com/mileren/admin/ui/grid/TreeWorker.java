/*
 * Keeps a Swing tree of deployments, their instances and unmanaged spaces in step with GSM reports
 * and lookup. Public methods may be called from any thread: remote reads run on the caller, and
 * every structural change is handed through onEDT to the event dispatch thread, while each
 * instance's own services are read on the shared pool and then applied on the event thread. The
 * maps _opStringNodes, _serviceHolders and _spaceNodes index the nodes by deployment name and
 * service ID, and each removal path clears the matching entry. insert and remove go through the
 * tree model only for nodes below _root, so detached subtrees are built without firing model
 * events. makeTree must run before any method that uses _tree or _treeModel.
 */
package com.mileren.admin.ui.grid;

import com.mileren.admin.ui.AdminUIThreadPool;
import com.mileren.admin.ui.MainUI;
import com.mileren.admin.ui.grid.gsc.HostGSCsComponent;
import com.mileren.security.service.SecuredService;
import com.torvelio.core.IJSpace;
import com.torvelio.core.admin.ContainerConfig;
import com.torvelio.core.admin.IJSpaceContainerAdmin;
import com.torvelio.core.admin.SpaceConfig;
import com.torvelio.jdbc.driver.GDriver;
import com.torvelio.kernel.JSpaceUtilities;
import com.torvelio.tools.cluster.EditCluster;
import com.torvelio.tools.spacebrowser.SpaceBrowser;
import com.torvelio.tools.spacebrowser.utils.JSpaceUIUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import net.jini.core.lookup.ServiceID;
import net.jini.core.lookup.ServiceItem;
import net.jini.id.Uuid;

import org.isqlviewer.sql.DatabaseConnection;
import org.jini.rio.core.OperationalString;
import org.jini.rio.core.OperationalStringManager;
import org.jini.rio.core.ServiceBeanInstance;
import org.jini.rio.core.ServiceElement;
import org.jini.rio.monitor.DeployAdmin;
import org.jini.rio.monitor.ProvisionMonitor;
import org.openspaces.pu.container.servicegrid.PUServiceBean;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Builds and keeps the "Service Grid Network" tree of the deployments view:
 * Processing Units > deployment (OpStringHolder) > "Processing Unit Instances" (PURootNode) >
 * instance (ServiceHolder) > its services, and Unmanaged Spaces > space (SpaceNode) > operations.
 * A deployment with several service elements gets one ServiceElementHolder node per element
 * between the PURootNode and its instances. Remote calls run on the caller's thread; the tree
 * itself is changed on the event dispatch thread only.
 */
public class TreeWorker {
    private static final Logger LOGGER = LoggerFactory.getLogger("com.mileren.admin.ui");

    /**
     * Static, so it is shared by every instance; makeTree clears its children and hangs it under
     * this instance's root.
     */
    public static final DefaultMutableTreeNode puRoot = new DefaultMutableTreeNode("Processing Units");
    static final String PU_INSTANCES = "Processing Unit Instances";

    /**
     * Hidden by setRootVisible(false), so its children, the processing units node and the
     * unmanaged spaces node, appear as top-level entries.
     */
    private final DefaultMutableTreeNode _root = new DefaultMutableTreeNode("Service Grid Network");
    /**
     * Inserted with the first unmanaged space and taken out again when its last space is removed.
     */
    private final DefaultMutableTreeNode _unmanagedRoot = new DefaultMutableTreeNode("Unmanaged Spaces");
    private DefaultTreeModel _treeModel;
    private JTree _tree;
    private TreeServiceSelectionHandler _treeServiceNotificationListener;
    private OpStringGraph _opStringGraph;

    // read from any thread, changed on the event dispatch thread
    private final Map<String, DefaultMutableTreeNode> _opStringNodes = new ConcurrentHashMap<String, DefaultMutableTreeNode>();
    /**
     * Keyed by instance service ID; removals pass the holder to remove(key, value) so that a newer
     * holder already registered under the same ID is kept.
     */
    private final Map<ServiceID, ServiceHolder> _serviceHolders = new ConcurrentHashMap<ServiceID, ServiceHolder>();
    /**
     * Unmanaged spaces by space ID; the same ID is also tried when instances are removed.
     */
    private final Map<ServiceID, SpaceNode> _spaceNodes = new ConcurrentHashMap<ServiceID, SpaceNode>();
    // cluster trees whose space node is not in the tree yet, by space ID
    private final Map<ServiceID, JTree> _pendingClusterTrees = new ConcurrentHashMap<ServiceID, JTree>();
    // names of deployments that are nested in another deployment
    private final Set<String> _nestedOpStringNames = Collections.synchronizedSet(new HashSet<String>());

    /**
     * The main window is not needed by the tree itself.
     */
    public TreeWorker(MainUI mainUI) {
    }

    public JTree makeTree() {
        // Cleared because puRoot is static and may still hold nodes from an earlier tree.
        puRoot.removeAllChildren();
        _root.add(puRoot);
        _treeModel = new DefaultTreeModel(_root);
        _tree = new JTree(_treeModel);
        _tree.setRootVisible(false);
        _tree.setShowsRootHandles(true);
        _tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        return _tree;
    }

    public DefaultTreeModel getTreeModel() {
        return _treeModel;
    }

    public void setTreeServiceNotificationListener(TreeServiceSelectionHandler listener) {
        _treeServiceNotificationListener = listener;
    }

    public TreeServiceSelectionHandler getTreeServiceNotificationListener() {
        return _treeServiceNotificationListener;
    }

    public void setOpStringGraph(OpStringGraph opStringGraph) {
        _opStringGraph = opStringGraph;
    }

    public boolean isServicesDisplayed() {
        // True as soon as any deployment or unmanaged space is indexed.
        return !_opStringNodes.isEmpty() || !_spaceNodes.isEmpty();
    }

    public DefaultMutableTreeNode getOpStringTreeNode(String opStringName) {
        return opStringName == null ? null : _opStringNodes.get(opStringName);
    }

    // ---------------------------------------------------------------- deployments

    /**
     * Reads every deployment the GSM knows and adds or updates its nodes.
     */
    public void importOpStrings(ServiceItem item) {
        ProvisionMonitor monitor = (ProvisionMonitor) item.service;
        try {
            Repository.ProvisionMonitorHolder pmh = Repository.getInstance().getProvisionMonitorHolder(monitor);
            // The DeployAdmin held by the repository is preferred; otherwise it is fetched from
            // the monitor.
            DeployAdmin deployAdmin = pmh != null && pmh.getDeployAdmin() != null ?
                    pmh.getDeployAdmin() : (DeployAdmin) monitor.getAdmin();
            // No host address is passed, so the debug log shows null for it.
            addOpStrings(null, monitor, item.serviceID, deployAdmin, deployAdmin.getOperationalStringManagers());
        } catch (Exception e) {
            if (LOGGER.isErrorEnabled())
                LOGGER.error("Importing the deployments of GSM [" + item.serviceID + "]", e);
        }
    }

    /**
     * Adds the deployments of the given managers, or updates those already shown. The instance
     * list is taken only from a manager that manages its deployment (the primary GSM).
     */
    public void addOpStrings(String hostAddress, ProvisionMonitor monitor, ServiceID serviceID,
                             DeployAdmin deployAdmin, OperationalStringManager[] managers) {
        // Security is checked once per call and shared by every manager entry made below.
        final boolean isSecured = isSecured(monitor);
        for (OperationalStringManager manager : managers) {
            try {
                final OperationalString opString = manager.getOperationalString();
                final boolean isManaging = manager.isManaging();
                final ServiceElement[] elements = opString.getServices();
                // Instances are read only from a GSM that manages the deployment; a backup GSM
                // gives null, and addOpString then leaves the instance nodes as they are.
                final ServiceBeanInstance[][] instances = isManaging ? getInstances(manager, elements) : null;
                // Nested names are recorded before the node is added so that addOpString can mark
                // the deployment; the set only grows.
                for (OperationalString nested : opString.getNestedOperationalStrings())
                    _nestedOpStringNames.add(nested.getName());
                final ManagerEntry entry = new ManagerEntry(monitor, serviceID, deployAdmin, manager, isSecured);
                if (LOGGER.isDebugEnabled())
                    LOGGER.debug("Adding deployment [" + opString.getName() + "] from GSM at " + hostAddress);
                // All remote reads are done above on the caller's thread; only the tree change is
                // queued.
                onEDT(new Runnable() {
                    public void run() {
                        addOpString(opString, entry, isManaging, elements, instances);
                    }
                });
            } catch (Exception e) {
                if (LOGGER.isErrorEnabled())
                    LOGGER.error("Reading a deployment from GSM [" + serviceID + "]", e);
            }
        }
    }

    /**
     * A GSM reported a change in who manages the deployment: it is read again from that GSM.
     */
    public void setManaging(ProvisionMonitor monitor, ServiceID serviceID, String opStringName) {
        DefaultMutableTreeNode opNode = getOpStringTreeNode(opStringName);
        if (opNode == null)
            return;
        // Reads again through the manager entry this GSM registered earlier; a GSM with no entry
        // for the deployment is ignored.
        for (ManagerEntry entry : ((OpStringHolder) opNode.getUserObject())._managers) {
            if (entry.monitor.equals(monitor)) {
                addOpStrings(null, monitor, entry.serviceID, entry.deployAdmin,
                        new OperationalStringManager[]{entry.manager});
                return;
            }
        }
    }

    /**
     * The deployment changed: its elements and instances are read again from its primary GSM.
     */
    public void updateOpString(final OperationalString opString) {
        DefaultMutableTreeNode opNode = getOpStringTreeNode(opString.getName());
        if (opNode == null)
            return;
        final OpStringHolder holder = (OpStringHolder) opNode.getUserObject();
        final ServiceElement[] elements = opString.getServices();
        ServiceBeanInstance[][] instances = null;
        try {
            // Instances come only from the primary GSM; without one, or after a failure, instances
            // stay null and syncElements updates the elements while keeping the current instance
            // nodes.
            if (holder.getPrimary() != null)
                instances = getInstances(holder.getPrimary(), elements);
        } catch (Exception e) {
            if (LOGGER.isWarnEnabled())
                LOGGER.warn("Reading the instances of [" + opString.getName() + "]", e);
        }
        final ServiceBeanInstance[][] fInstances = instances;
        onEDT(new Runnable() {
            public void run() {
                holder._opString = opString;
                syncElements(holder, elements, fInstances);
                // The node is looked up again on the event thread, so the change event goes to the
                // node indexed at that time.
                _treeModel.nodeChanged(getOpStringTreeNode(opString.getName()));
            }
        });
    }

    public void removeOpString(final OperationalString opString) {
        onEDT(new Runnable() {
            public void run() {
                removeOpStringNode(opString.getName());
            }
        });
    }

    /**
     * A GSM is gone: its managers are dropped, and deployments no GSM manages any more go away.
     */
    public void removeMonitor(final ServiceItem item) {
        onEDT(new Runnable() {
            public void run() {
                // A copy of the values, because removeOpStringNode changes the map during the
                // loop.
                for (DefaultMutableTreeNode opNode : new ArrayList<DefaultMutableTreeNode>(_opStringNodes.values())) {
                    OpStringHolder holder = (OpStringHolder) opNode.getUserObject();
                    // removeManager returns false once no GSM is left, which removes the
                    // deployment; otherwise the primary may have moved, so the node is redrawn.
                    if (!holder.removeManager(item.service))
                        removeOpStringNode(holder.getOpString(false).getName());
                    else
                        _treeModel.nodeChanged(opNode);
                }
            }
        });
    }

    public void addServiceElementNode(final ServiceElement element) {
        onEDT(new Runnable() {
            public void run() {
                OpStringHolder holder = getOpStringHolder(element.getOperationalStringName());
                // A duplicate element name is ignored; the new element starts without instances,
                // and layout may now move instances under per-element nodes because there are two
                // elements.
                if (holder == null || holder.getServiceElementHolder(element.getName()) != null)
                    return;
                holder._elements.add(new ServiceElementHolder(element));
                layout(holder);
            }
        });
    }

    public void updateServiceElement(final ServiceElement element) {
        onEDT(new Runnable() {
            public void run() {
                OpStringHolder holder = getOpStringHolder(element.getOperationalStringName());
                ServiceElementHolder seh = holder == null ? null : holder.getServiceElementHolder(element.getName());
                if (seh != null) {
                    seh._element = element;
                    // With a single element its node is not in the tree (layout leaves it out), so
                    // the change is only announced for an attached node.
                    if (seh.node.getParent() != null)
                        _treeModel.nodeChanged(seh.node);
                }
            }
        });
    }

    public void removeServiceElement(final ServiceElement element) {
        onEDT(new Runnable() {
            public void run() {
                OpStringHolder holder = getOpStringHolder(element.getOperationalStringName());
                ServiceElementHolder seh = holder == null ? null : holder.getServiceElementHolder(element.getName());
                if (seh == null)
                    return;
                // Instances go first so their entries in _serviceHolders are dropped along with
                // their nodes.
                for (ServiceHolder sh : seh._services)
                    removeServiceHolder(sh);
                holder._elements.remove(seh);
                remove(seh.node);
                // E.g. going from two elements to one moves the remaining instances straight under
                // the PURootNode.
                layout(holder);
            }
        });
    }

    // ---------------------------------------------------------------- instances and spaces

    /**
     * A processing unit instance found in lookup gets its services (spaces, event containers...)
     * as child nodes. Other services are not shown by this tree.
     */
    public void addService(final ServiceItem item) {
        // Only processing unit instances are handled, and only when the GSM already reported them;
        // otherwise syncInstances reads their services once the GSM's list arrives.
        if (!(item.service instanceof PUServiceBean))
            return;
        onEDT(new Runnable() {
            public void run() {
                ServiceHolder sh = _serviceHolders.get(item.serviceID);
                if (sh != null)
                    loadServices(sh, item);
            }
        });
    }

    public void removeService(final ServiceItem item) {
        // Removal goes through removeServices, which checks both instance and unmanaged space
        // nodes for the ID.
        removeServices(Collections.singletonList(item.serviceID));
    }

    /**
     * Removes the instance a GSM reported as failed.
     */
    public void removeService(ServiceBeanInstance instance, String opStringName) {
        // The ID is derived from the bean's Uuid, the same conversion syncInstances used as the
        // key, so the lookup finds the instance.
        removeServices(Collections.singletonList(toServiceID(instance.getServiceBeanID())));
    }

    /**
     * Removes the given instances from the tree only; nothing is undeployed.
     */
    public void removePUInstances(List<ServiceID> removedPUInstanceIds, String operStringName) {
        // Copied so that later changes to the caller's list do not affect the queued removal.
        removeServices(new ArrayList<ServiceID>(removedPUInstanceIds));
    }

    private void removeServices(final List<ServiceID> serviceIDs) {
        onEDT(new Runnable() {
            public void run() {
                for (ServiceID serviceID : serviceIDs) {
                    ServiceHolder sh = _serviceHolders.get(serviceID);
                    if (sh != null)
                        removeServiceHolder(sh);
                    // The same ID is looked up both as an instance and as an unmanaged space.
                    SpaceNode spaceNode = _spaceNodes.remove(serviceID);
                    if (spaceNode != null) {
                        remove(spaceNode);
                        // The unmanaged node is taken out when empty; addUnmanagedSpace inserts it
                        // again.
                        if (_unmanagedRoot.getChildCount() == 0)
                            remove(_unmanagedRoot);
                    }
                }
            }
        });
    }

    /**
     * Adds a space that was not started by a GSC under "Unmanaged Spaces".
     */
    public void addUnmanagedSpace(final IJSpace space, final ServiceID spaceID) {
        String name = space.getName();
        boolean isClustered = false;
        try {
            // Remote reads of the container and space configuration run on the caller; if any
            // fails, the plain space name and not clustered are used.
            ContainerConfig containerConfig = Repository.addContainerToMap(
                    (IJSpaceContainerAdmin) space.getDirectProxy().getContainer());
            name = JSpaceUtilities.createFullSpaceName(containerConfig.containerName, name);
            SpaceConfig spaceConfig = Repository.addSpaceConfigToMap(Repository.addSpaceAdminObjectToMap(space));
            isClustered = spaceConfig.getClusterInfo().isClustered();
        } catch (Exception e) {
            if (LOGGER.isWarnEnabled())
                LOGGER.warn("Reading the configuration of space [" + name + "]", e);
        }
        final SpaceNode spaceNode = new SpaceNode(space, spaceID, name);
        // Child nodes are added while the space node is still detached, so no model events are
        // fired.
        HostGSCsComponent.addChildNodesToSpace(spaceID, isClustered, spaceNode);
        onEDT(new Runnable() {
            public void run() {
                // A node already indexed for this ID is removed from the tree before the new one
                // is added.
                SpaceNode old = _spaceNodes.put(spaceID, spaceNode);
                if (old != null)
                    remove(old);
                if (_unmanagedRoot.getParent() == null)
                    insert(_unmanagedRoot, _root, _root.getChildCount());
                insert(spaceNode, _unmanagedRoot, _unmanagedRoot.getChildCount());
                Repository.getInstance().addSpaceNode(spaceID, spaceNode);
                // A cluster tree that arrived before the space node is attached now.
                attachPendingClusterTree(spaceID);
            }
        });
    }

    // ---------------------------------------------------------------- clusters

    /**
     * Shows a copy of the cluster tree (its root holding the cluster, with "Operations" and the
     * groups below it) under the deployment that holds the space, or under the unmanaged space.
     * Until that node exists the tree is kept and added later.
     */
    public void addClusterTree(final JTree clusterTree, final String clusterName,
                               final ServiceID spaceID, final boolean isUnmanagedSpace) {
        onEDT(new Runnable() {
            public void run() {
                // Stored first, then tried; without a parent node it stays pending, and a later
                // tree for the same space replaces it.
                _pendingClusterTrees.put(spaceID, clusterTree);
                attachPendingClusterTree(spaceID);
            }
        });
    }

    /**
     * The parent is the unmanaged space node if there is one; otherwise the space node registered
     * in the repository, provided it hangs under this tree, and then the nearest enclosing
     * deployment node found by walking up from it.
     */
    private void attachPendingClusterTree(ServiceID spaceID) {
        JTree clusterTree = _pendingClusterTrees.get(spaceID);
        DefaultMutableTreeNode parent = _spaceNodes.get(spaceID);
        if (clusterTree == null)
            return;
        if (parent == null) {
            DefaultMutableTreeNode spaceNode = Repository.getInstance().getSpaceNode(spaceID);
            // A space node that is missing or not under _root leaves the tree pending.
            if (spaceNode == null || spaceNode.getRoot() != _root)
                return;
            parent = spaceNode;
            for (TreeNode node = spaceNode; node != null; node = node.getParent()) {
                // If no enclosing deployment node is found, the space node itself stays the
                // parent.
                if (((DefaultMutableTreeNode) node).getUserObject() instanceof OpStringHolder) {
                    parent = (DefaultMutableTreeNode) node;
                    break;
                }
            }
        }
        // Taken out of the pending map only once a parent is known.
        _pendingClusterTrees.remove(spaceID);
        // A deep copy, because inserting the original nodes would take them out of the cluster
        // tree's own JTree.
        DefaultMutableTreeNode copy = copyNode((DefaultMutableTreeNode) clusterTree.getModel().getRoot());
        // An existing child with the same label is replaced, so adding the cluster tree again does
        // not duplicate it.
        TreeNode old = JSpaceUIUtils.getChildTreeNode(parent, copy.toString());
        if (old != null)
            remove((MutableTreeNode) old);
        insert(copy, parent, parent.getChildCount());
    }

    private static DefaultMutableTreeNode copyNode(DefaultMutableTreeNode node) {
        // The user objects are shared with the original nodes; only the node structure is new.
        DefaultMutableTreeNode copy = new DefaultMutableTreeNode(node.getUserObject(), node.getAllowsChildren());
        for (int i = 0; i < node.getChildCount(); i++)
            copy.add(copyNode((DefaultMutableTreeNode) node.getChildAt(i)));
        return copy;
    }

    /**
     * Selects an operation ("Query", "Data Types"...) under the "Operations" node of a cluster.
     */
    public void selectClusterOperationNode(final ServiceID spaceID, final String operationName,
                                           final String clusterName) {
        onEDT(new Runnable() {
            public void run() {
                // The whole tree is searched depth first, and the first matching operation is
                // selected.
                for (Enumeration<?> e = _root.depthFirstEnumeration(); e.hasMoreElements(); ) {
                    DefaultMutableTreeNode node = (DefaultMutableTreeNode) e.nextElement();
                    Object uo = node.getUserObject();
                    // A node counts as the cluster when its user object is an EditCluster of that
                    // name, or otherwise when its label begins with the cluster name.
                    boolean isCluster = uo instanceof EditCluster ?
                            clusterName.equals(((EditCluster) uo).getClusterName()) : node.toString().startsWith(clusterName);
                    TreeNode operations = isCluster ? JSpaceUIUtils.getChildTreeNode(node, "Operations") : null;
                    TreeNode operation = operations == null ? null : JSpaceUIUtils.getChildTreeNode(operations, operationName);
                    if (operation != null) {
                        TreePath path = new TreePath(_treeModel.getPathToRoot(operation));
                        // Scrolled first so that the selected node is visible.
                        _tree.scrollPathToVisible(path);
                        _tree.setSelectionPath(path);
                        return;
                    }
                }
            }
        });
    }

    // ---------------------------------------------------------------- expand and collapse

    public void collapseTree() {
        // Collapsing a row only changes the rows after it, so going from the last row up keeps the
        // remaining indexes valid.
        for (int row = _tree.getRowCount() - 1; row >= 0; row--)
            _tree.collapseRow(row);
    }

    public void expandTree() {
        // getRowCount is read again each time, so rows revealed by an expansion are expanded too
        // and the whole tree opens.
        for (int row = 0; row < _tree.getRowCount(); row++)
            _tree.expandRow(row);
    }

    public void collapsePUs() {
        for (int i = 0; i < puRoot.getChildCount(); i++)
            _tree.collapsePath(new TreePath(((DefaultMutableTreeNode) puRoot.getChildAt(i)).getPath()));
    }

    public void expandPUs() {
        // puRoot is expanded first so that its children's paths can be shown.
        _tree.expandPath(new TreePath(puRoot.getPath()));
        for (int i = 0; i < puRoot.getChildCount(); i++)
            _tree.expandPath(new TreePath(((DefaultMutableTreeNode) puRoot.getChildAt(i)).getPath()));
    }

    public void collapsePUInstances() {
        for (DefaultMutableTreeNode opNode : _opStringNodes.values())
            _tree.collapsePath(new TreePath(((OpStringHolder) opNode.getUserObject()).puRootNode.getPath()));
    }

    public void expandPUInstances() {
        for (DefaultMutableTreeNode opNode : _opStringNodes.values())
            _tree.expandPath(new TreePath(((OpStringHolder) opNode.getUserObject()).puRootNode.getPath()));
    }

    // ---------------------------------------------------------------- event dispatch thread only

    private void addOpString(OperationalString opString, ManagerEntry entry, boolean isManaging,
                             ServiceElement[] elements, ServiceBeanInstance[][] instances) {
        String name = opString.getName();
        DefaultMutableTreeNode opNode = _opStringNodes.get(name);
        // A node still indexed but no longer under _root is dropped from the index and built anew.
        if (opNode != null && opNode.getRoot() != _root) {
            // taken out of the tree by a forced undeploy: start afresh
            removeOpStringNode(name);
            opNode = null;
        }
        OpStringHolder holder;
        if (opNode == null) {
            holder = new OpStringHolder(opString);
            opNode = new DefaultMutableTreeNode(holder);
            opNode.add(holder.puRootNode);
            _opStringNodes.put(name, opNode);
            insert(opNode, puRoot, puRoot.getChildCount());
            // The processing units node is opened so the new deployment is visible.
            _tree.expandPath(new TreePath(puRoot.getPath()));
        } else {
            holder = (OpStringHolder) opNode.getUserObject();
        }
        // Set again on every call because the nested names may have grown since the node was
        // built.
        holder.svcGridDeployment = _nestedOpStringNames.contains(name);
        holder.addManager(entry, isManaging);
        // Only the primary's data replaces elements and instances. E.g. GSM A managing, then GSM B
        // as backup: B's entry is added, but A stays primary, so B's data is not applied.
        if (holder.getPrimary() == entry.manager) {
            holder._opString = opString;
            syncElements(holder, elements, instances);
        }
        _treeModel.nodeChanged(opNode);
        // display(false) reloads the graph only while it is the displayed view.
        refreshGraph();
    }

    private void removeOpStringNode(String name) {
        DefaultMutableTreeNode opNode = _opStringNodes.remove(name);
        if (opNode == null)
            return;
        // Instance entries are removed with remove(key, value), so an ID already taken by another
        // holder stays indexed.
        for (ServiceElementHolder seh : ((OpStringHolder) opNode.getUserObject())._elements) {
            for (ServiceHolder sh : seh._services)
                _serviceHolders.remove(sh.getServiceID(), sh);
        }
        remove(opNode);
        refreshGraph();
    }

    /**
     * Makes the element holders match the elements (by name) and, when instances are given, the
     * instance holders match the instances; then lays the nodes out again.
     */
    private void syncElements(OpStringHolder holder, ServiceElement[] elements, ServiceBeanInstance[][] instances) {
        // The new list follows element order; existing holders are matched by name and kept so
        // their nodes and instances survive.
        List<ServiceElementHolder> elementHolders = new ArrayList<ServiceElementHolder>(elements.length);
        for (int i = 0; i < elements.length; i++) {
            ServiceElementHolder seh = holder.getServiceElementHolder(elements[i].getName());
            if (seh == null)
                seh = new ServiceElementHolder(elements[i]);
            seh._element = elements[i];
            elementHolders.add(seh);
            // instances[i] belongs to elements[i], as getInstances builds it.
            if (instances != null && instances[i] != null)
                syncInstances(holder, seh, instances[i]);
        }
        // Holders whose name is no longer reported are removed along with their instance nodes.
        for (ServiceElementHolder seh : holder._elements) {
            if (!elementHolders.contains(seh)) {
                for (ServiceHolder sh : seh._services)
                    removeServiceHolder(sh);
                remove(seh.node);
            }
        }
        holder._elements.clear();
        holder._elements.addAll(elementHolders);
        layout(holder);
    }

    /**
     * Instances are matched by service ID: known ones are kept, new ones are numbered, indexed and
     * loaded, and those no longer reported are removed.
     */
    private void syncInstances(OpStringHolder holder, ServiceElementHolder seh, ServiceBeanInstance[] instances) {
        Set<ServiceID> ids = new HashSet<ServiceID>();
        for (ServiceBeanInstance instance : instances) {
            ServiceID serviceID = toServiceID(instance.getServiceBeanID());
            ids.add(serviceID);
            if (seh.getServiceHolder(serviceID) != null)
                continue;
            ServiceHolder sh = new ServiceHolder(holder, seh, instance, serviceID);
            seh.addServiceHolder(sh);
            ServiceHolder old = _serviceHolders.put(serviceID, sh);
            // A different holder indexed under the same ID is removed from its element and from
            // the tree.
            if (old != null && old != sh)
                removeServiceHolder(old);
            // If lookup already has the service item, its services are read now; otherwise
            // addService does it when the item appears.
            ServiceItem item = Repository.getInstance().getServiceItem(serviceID);
            if (item != null)
                loadServices(sh, item);
        }
        // Removing inside the loop is possible because the copy-on-write list iterates a snapshot.
        for (ServiceHolder sh : seh._services) {
            if (!ids.contains(sh.getServiceID()))
                removeServiceHolder(sh);
        }
    }

    private void removeServiceHolder(ServiceHolder sh) {
        sh._elementHolder._services.remove(sh);
        // The index entry is dropped only while it still points to this holder.
        _serviceHolders.remove(sh.getServiceID(), sh);
        remove(sh.node);
    }

    /**
     * Instances go straight under the PURootNode when the deployment has one element, and under
     * one node per element otherwise.
     */
    private void layout(OpStringHolder holder) {
        // E.g. two elements give the PURootNode the two element nodes, each holding its instances;
        // one element gives it the instances directly, and the element node stays detached.
        boolean isSingleElement = holder._elements.size() == 1;
        List<DefaultMutableTreeNode> children = new ArrayList<DefaultMutableTreeNode>();
        for (ServiceElementHolder seh : holder._elements) {
            List<DefaultMutableTreeNode> instanceNodes = new ArrayList<DefaultMutableTreeNode>();
            for (ServiceHolder sh : seh._services)
                instanceNodes.add(sh.node);
            if (isSingleElement) {
                children.addAll(instanceNodes);
            } else {
                setChildren(seh.node, instanceNodes);
                children.add(seh.node);
            }
        }
        setChildren(holder.puRootNode, children);
    }

    /**
     * Makes the node's children exactly the given nodes, in their order.
     */
    private void setChildren(DefaultMutableTreeNode parent, List<DefaultMutableTreeNode> children) {
        // Removed from the end so the indexes of the children still to check do not shift.
        for (int i = parent.getChildCount() - 1; i >= 0; i--) {
            if (!children.contains(parent.getChildAt(i)))
                remove((MutableTreeNode) parent.getChildAt(i));
        }
        for (int i = 0; i < children.size(); i++) {
            DefaultMutableTreeNode child = children.get(i);
            // A child already under this parent keeps its place; only newly attached children go
            // in at index i, clamped to the child count.
            if (child.getParent() != parent) {
                remove(child);
                insert(child, parent, Math.min(i, parent.getChildCount()));
            }
        }
    }

    /**
     * Reads the instance's services off the event dispatch thread, then shows them under its node.
     */
    private void loadServices(final ServiceHolder sh, final ServiceItem item) {
        // The item is recorded before reading, so getServiceItem returns it while the services are
        // still being read.
        sh.item = item;
        AdminUIThreadPool.getThreadPool().execute(new Runnable() {
            public void run() {
                final DefaultMutableTreeNode services = new DefaultMutableTreeNode();
                final List<ServiceID> spaceIDs = new ArrayList<ServiceID>();
                try {
                    // Built under a detached temporary node so no model events are fired off the
                    // event thread.
                    spaceIDs.addAll(HostGSCsComponent.addDeployedServicesNodes(item, services, true));
                } catch (Exception e) {
                    if (LOGGER.isWarnEnabled())
                        LOGGER.warn("Reading the services of [" + sh.getDescription() + "]", e);
                }
                onEDT(new Runnable() {
                    public void run() {
                        // The result is dropped if the holder was removed or replaced while
                        // reading.
                        if (_serviceHolders.get(sh.getServiceID()) != sh)
                            return;
                        sh.node.removeAllChildren();
                        // add moves the child out of services, so child 0 is taken each time until
                        // none are left.
                        while (services.getChildCount() > 0)
                            sh.node.add((MutableTreeNode) services.getChildAt(0));
                        // A structure event is fired only while the node hangs under _root.
                        if (sh.node.getRoot() == _root)
                            _treeModel.nodeStructureChanged(sh.node);
                        // Spaces found under the instance may have cluster trees waiting for them.
                        for (ServiceID spaceID : spaceIDs)
                            attachPendingClusterTree(spaceID);
                    }
                });
            }
        });
    }

    private void insert(DefaultMutableTreeNode child, DefaultMutableTreeNode parent, int index) {
        // Nodes under _root go through the model so the JTree is told; detached subtrees are
        // changed directly.
        if (parent.getRoot() == _root)
            _treeModel.insertNodeInto(child, parent, index);
        else
            parent.insert(child, index);
    }

    private void remove(MutableTreeNode node) {
        DefaultMutableTreeNode parent = (DefaultMutableTreeNode) node.getParent();
        // A node without a parent is ignored, so removing it twice has no effect.
        if (parent == null)
            return;
        if (parent.getRoot() == _root)
            _treeModel.removeNodeFromParent(node);
        else
            parent.remove(node);
    }

    // ---------------------------------------------------------------- helpers

    private OpStringHolder getOpStringHolder(String opStringName) {
        DefaultMutableTreeNode opNode = getOpStringTreeNode(opStringName);
        return opNode == null ? null : (OpStringHolder) opNode.getUserObject();
    }

    private static ServiceBeanInstance[][] getInstances(OperationalStringManager manager, ServiceElement[] elements)
            throws Exception {
        // One entry per element, in the same order as elements.
        ServiceBeanInstance[][] instances = new ServiceBeanInstance[elements.length][];
        for (int i = 0; i < elements.length; i++)
            instances[i] = manager.getServiceBeanInstances(elements[i]);
        return instances;
    }

    private static boolean isSecured(ProvisionMonitor monitor) {
        Repository.ProvisionMonitorHolder pmh = Repository.getInstance().getProvisionMonitorHolder(monitor);
        // The repository's value is used when present; otherwise the monitor is asked, and a
        // failure counts as not secured.
        if (pmh != null)
            return pmh.isSecured();
        try {
            return monitor instanceof SecuredService && ((SecuredService) monitor).isServiceSecured();
        } catch (Exception e) {
            return false;
        }
    }

    static ServiceID toServiceID(Uuid uuid) {
        // The Uuid's two 64-bit halves make up the ServiceID, so the same Uuid always gives an
        // equal ServiceID.
        return new ServiceID(uuid.getMostSignificantBits(), uuid.getLeastSignificantBits());
    }

    private void refreshGraph() {
        if (_opStringGraph != null)
            _opStringGraph.display(false);
    }

    private static void onEDT(Runnable task) {
        // On the event thread the task runs at once, before the caller continues; otherwise it is
        // queued behind earlier tasks.
        if (SwingUtilities.isEventDispatchThread())
            task.run();
        else
            SwingUtilities.invokeLater(task);
    }

    // ---------------------------------------------------------------- holders and nodes

    /**
     * One GSM's manager of a deployment.
     */
    private static class ManagerEntry {
        final ProvisionMonitor monitor;
        final ServiceID serviceID;
        final DeployAdmin deployAdmin;
        final OperationalStringManager manager;
        final boolean isSecured;

        ManagerEntry(ProvisionMonitor monitor, ServiceID serviceID, DeployAdmin deployAdmin,
                     OperationalStringManager manager, boolean isSecured) {
            this.monitor = monitor;
            this.serviceID = serviceID;
            this.deployAdmin = deployAdmin;
            this.manager = manager;
            this.isSecured = isSecured;
        }
    }

    /**
     * A deployment (operational string) and the GSMs that manage it. The monitor and deployAdmin
     * fields are those of the primary GSM; svcGridDeployment marks a deployment nested in another
     * one, which is undeployed and updated through that other deployment.
     */
    public static class OpStringHolder {
        /**
         * monitor and deployAdmin are set only by setPrimary and mirror the primary entry.
         */
        ProvisionMonitor monitor;
        DeployAdmin deployAdmin;
        boolean svcGridDeployment;
        private volatile OperationalString _opString;
        private volatile ManagerEntry _primary;
        private volatile boolean _isUndeploying;
        private final List<ManagerEntry> _managers = new CopyOnWriteArrayList<ManagerEntry>();
        private final List<ServiceElementHolder> _elements = new CopyOnWriteArrayList<ServiceElementHolder>();
        final PURootNode puRootNode = new PURootNode();

        OpStringHolder(OperationalString opString) {
            _opString = opString;
        }

        /**
         * With refresh set, the deployment is read again from the primary GSM.
         */
        public OperationalString getOpString(boolean refresh) {
            // The volatile field is read once, so the null check and the call use the same entry.
            ManagerEntry primary = _primary;
            if (refresh && primary != null) {
                try {
                    // On failure the previously held deployment is returned.
                    _opString = primary.manager.getOperationalString();
                } catch (Exception e) {
                    if (LOGGER.isWarnEnabled())
                        LOGGER.warn("Reading deployment [" + _opString.getName() + "]", e);
                }
            }
            return _opString;
        }

        /**
         * Makes the first GSM that manages the deployment the primary one; if none does, the
         * current primary is kept.
         */
        public void findPrimary() {
            // Managers are tried in the order they were added; one that throws is skipped.
            for (ManagerEntry entry : _managers) {
                try {
                    if (entry.manager.isManaging()) {
                        setPrimary(entry);
                        return;
                    }
                } catch (Exception e) {
                    if (LOGGER.isDebugEnabled())
                        LOGGER.debug(e.toString(), e);
                }
            }
        }

        public OperationalStringManager getPrimary() {
            ManagerEntry primary = _primary;
            return primary == null ? null : primary.manager;
        }

        void addManager(ManagerEntry entry, boolean isManaging) {
            // One entry per GSM: an earlier entry of the same monitor is replaced.
            for (ManagerEntry old : _managers) {
                if (old.monitor.equals(entry.monitor))
                    _managers.remove(old);
            }
            _managers.add(entry);
            // The entry becomes primary if it manages the deployment, if there is no primary yet,
            // or if it replaces the primary's own GSM; a backup added later does not take over.
            if (isManaging || _primary == null || _primary.monitor.equals(entry.monitor))
                setPrimary(entry);
        }

        /**
         * Returns false when no GSM is left.
         */
        boolean removeManager(Object monitor) {
            for (ManagerEntry entry : _managers) {
                if (entry.monitor.equals(monitor))
                    _managers.remove(entry);
            }
            if (_managers.isEmpty())
                return false;
            // If the removed GSM was the primary, the first remaining manager becomes primary,
            // whether it manages the deployment or not.
            if (_primary.monitor.equals(monitor))
                setPrimary(_managers.get(0));
            return true;
        }

        private void setPrimary(ManagerEntry entry) {
            _primary = entry;
            monitor = entry.monitor;
            deployAdmin = entry.deployAdmin;
        }

        public int getManagersCount() {
            return _managers.size();
        }

        public ServiceID getMonitorServiceID() {
            ManagerEntry primary = _primary;
            return primary == null ? null : primary.serviceID;
        }

        public boolean isUndeploying() {
            return _isUndeploying;
        }

        public void setUndeploying(boolean isUndeploying) {
            _isUndeploying = isUndeploying;
        }

        /**
         * Security is that of the primary GSM.
         */
        public boolean isSecured() {
            ManagerEntry primary = _primary;
            return primary != null && primary.isSecured;
        }

        public ServiceID getSecuredServiceID() {
            return getMonitorServiceID();
        }

        public List<ServiceElementHolder> getServiceElementHolders() {
            return _elements;
        }

        ServiceElementHolder getServiceElementHolder(String elementName) {
            for (ServiceElementHolder seh : _elements) {
                if (seh.getServiceElement().getName().equals(elementName))
                    return seh;
            }
            return null;
        }

        @Override
        public String toString() {
            return _opString.getName();
        }
    }

    /**
     * One service element of a deployment and its instances, ordered by instance number.
     */
    public static class ServiceElementHolder {
        private volatile ServiceElement _element;
        private final List<ServiceHolder> _services = new CopyOnWriteArrayList<ServiceHolder>();
        final DefaultMutableTreeNode node = new DefaultMutableTreeNode(this);

        ServiceElementHolder(ServiceElement element) {
            _element = element;
        }

        public ServiceElement getServiceElement() {
            return _element;
        }

        public List<ServiceHolder> getServiceHolders() {
            return _services;
        }

        ServiceHolder getServiceHolder(ServiceID serviceID) {
            for (ServiceHolder sh : _services) {
                if (sh.getServiceID().equals(serviceID))
                    return sh;
            }
            return null;
        }

        /**
         * The new instance takes the lowest free number and its place in number order.
         */
        void addServiceHolder(ServiceHolder sh) {
            // Numbers are walked in order while they run 1, 2, 3...; the first gap is taken. E.g.
            // [1, 2, 4] gives number 3 at index 2, and [2, 3] gives number 1 at index 0.
            int number = 1;
            int index = 0;
            for (ServiceHolder other : _services) {
                if (other._number != number)
                    break;
                number++;
                index++;
            }
            sh._number = number;
            _services.add(index, sh);
        }

        @Override
        public String toString() {
            return _element.getName();
        }
    }

    /**
     * One processing unit instance: the instance the GSM reports and, once found in lookup, its
     * service item. Its security is that of the deployment's primary GSM.
     */
    public static class ServiceHolder {
        /**
         * volatile because loadServices sets it on the event thread and callers may read it
         * elsewhere; null until lookup provides the item.
         */
        volatile ServiceItem item;
        final ServiceBeanInstance instance;
        private final ServiceID _serviceID;
        private final OpStringHolder _opStringHolder;
        private final ServiceElementHolder _elementHolder;
        /**
         * Set once by addServiceHolder when the holder is listed.
         */
        private int _number;
        final DefaultMutableTreeNode node = new DefaultMutableTreeNode(this);

        ServiceHolder(OpStringHolder opStringHolder, ServiceElementHolder elementHolder,
                      ServiceBeanInstance instance, ServiceID serviceID) {
            _opStringHolder = opStringHolder;
            _elementHolder = elementHolder;
            this.instance = instance;
            _serviceID = serviceID;
        }

        public ServiceID getServiceID() {
            return _serviceID;
        }

        public ServiceItem getServiceItem() {
            return item;
        }

        public ServiceBeanInstance getInstance() {
            return instance;
        }

        public SecuredService getSecuredService() {
            // The monitor of the deployment's primary GSM at the time of the call.
            return (SecuredService) _opStringHolder.monitor;
        }

        public ServiceID getSecuredServiceID() {
            return _opStringHolder.getSecuredServiceID();
        }

        public boolean isSecured() {
            return _opStringHolder.isSecured();
        }

        /**
         * The element name and the instance number, e.g. "mySpace [2]".
         */
        public String getDescription() {
            return _elementHolder.getServiceElement().getName() + " [" + _number + "]";
        }

        @Override
        public String toString() {
            return getDescription();
        }
    }

    /**
     * The "Processing Unit Instances" node of a deployment.
     */
    public static class PURootNode extends DefaultMutableTreeNode {
        static final long serialVersionUID = 5327946024118403571L;

        PURootNode() {
            super(PU_INSTANCES);
        }
    }

    /**
     * A space not started by a GSC, with its query connection made on first use.
     */
    public static class SpaceNode extends DefaultMutableTreeNode implements IConnectionProvider {
        static final long serialVersionUID = -2957313414785830622L;

        private final IJSpace _space;
        private final ServiceID _spaceID;
        private final String _name;
        /**
         * Created on the first getConnection call.
         */
        private DatabaseConnection _dbConnect;

        SpaceNode(IJSpace space, ServiceID spaceID, String name) {
            super(name);
            _space = space;
            _spaceID = spaceID;
            _name = name;
        }

        public IJSpace getSpace() {
            return _space;
        }

        public ServiceID getSpaceID() {
            return _spaceID;
        }

        /**
         * synchronized so that concurrent callers share one connection instead of opening two.
         */
        public synchronized DatabaseConnection getConnection() {
            if (_dbConnect == null) {
                try {
                    _dbConnect = new DatabaseConnection(new GDriver(), JSpaceUIUtils.createSecuredContextProperties(), _space);
                    _dbConnect.gsConnect();
                } catch (Exception ex) {
                    // Reset so that the next call tries to connect again; the error is also shown
                    // to the user.
                    _dbConnect = null;
                    if (LOGGER.isErrorEnabled())
                        LOGGER.error("Connecting to space [" + _name + "]", ex);
                    SpaceBrowser.showException(ex.toString(), ex);
                }
            }
            return _dbConnect;
        }

        @Override
        public String toString() {
            return _name;
        }
    }
}
