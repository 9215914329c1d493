/*
 * Turns each selection in the administration tree into the matching right-hand panel. The handler
 * checks the selected node, its parent and its grandparent, checks the user's privileges, and
 * shows the panel through the DisplayControl, where each panel is registered under a string key.
 * Cluster and space panels are built on first use, registered once, and then reused; some are
 * cached per cluster name or per ServiceID. It also builds right-click menus, keeps the undeploy
 * button and menu item enabled or disabled, and runs undeploys in the background. It reacts to
 * service discovery, provisioning events and logins by redrawing the graph or re-rendering the
 * selection. setTree, setDisplayControl and the toolbar and menu setters must run before
 * selections arrive, because the handlers read those fields directly.
 */
package com.mileren.admin.ui.grid;

import com.mileren.admin.security.AuthenticationListener;
import com.mileren.admin.security.SecurityServicesRepository;
import com.mileren.admin.ui.AdminUIThreadPool;
import com.mileren.admin.ui.MainUI;
import com.mileren.admin.ui.ResourceBundleHandler;
import com.mileren.admin.ui.grid.deploy.DeployUpdate;
import com.mileren.admin.ui.grid.descriptor.JEEPUServiceDescriptor;
import com.mileren.admin.ui.grid.descriptor.SpaceServiceDescriptor;
import com.mileren.admin.ui.grid.gsc.HostGSCsComponent;
import com.mileren.admin.ui.grid.space.SpaceViewPanel;
import com.mileren.admin.ui.grid.treenode.DeployedServiceNode;
import com.mileren.admin.ui.grid.treenode.EventContainersNode;
import com.mileren.admin.ui.grid.treenode.JeePUServiceNode;
import com.mileren.admin.ui.grid.treenode.RemoteServicesNode;
import com.mileren.admin.ui.grid.treenode.userobject.EventContainersHolder;
import com.mileren.admin.ui.grid.treenode.userobject.RemoteServicesHolder;
import com.mileren.admin.ui.grid.views.EventContainersPanel;
import com.mileren.admin.ui.grid.views.JEEConfigurationPanelsContainer;
import com.mileren.admin.ui.grid.views.NoPermissionsView;
import com.mileren.admin.ui.grid.views.PUConfigurationPanel;
import com.mileren.admin.ui.grid.views.PUInstancePropertiesPanel;
import com.mileren.admin.ui.grid.views.PUInstancesPanel;
import com.mileren.admin.ui.grid.views.RemoteServicesPanel;
import com.mileren.admin.ui.util.UIHelper;
import com.mileren.grid.gsc.GSC;
import com.mileren.grid.gsm.GSM;
import com.mileren.internal.jmx.JMXUtilities;
import com.mileren.internal.jvm.JavaUtils;
import com.mileren.security.Authentication;
import com.mileren.security.authorities.GridAuthority;
import com.mileren.security.authorities.MonitorAuthority;
import com.mileren.security.authorities.Privilege;
import com.mileren.security.service.SecuredService;
import com.torvelio.core.IJSpace;
import com.torvelio.core.NoSuchNameException;
import com.torvelio.core.admin.ContainerConfig;
import com.torvelio.core.admin.IJSpaceContainerAdmin;
import com.torvelio.core.admin.IRemoteJSpaceAdmin;
import com.torvelio.core.cluster.ClusterMemberInfo;
import com.torvelio.kernel.JSpaceUtilities;
import com.torvelio.tools.cluster.EditCluster;
import com.torvelio.tools.cluster.view.ClusterPanel;
import com.torvelio.tools.cluster.view.ClusterViewDlg;
import com.torvelio.tools.cluster.view.ServiceManagerImpl;
import com.torvelio.tools.spacebrowser.ClusterConnectionsPanel;
import com.torvelio.tools.spacebrowser.ClusterSpaceRuntimePanel;
import com.torvelio.tools.spacebrowser.ClusterTransactionsPanel;
import com.torvelio.tools.spacebrowser.SpaceBrowser;
import com.torvelio.tools.spacebrowser.SpaceConnectionsPanel;
import com.torvelio.tools.spacebrowser.SpaceRuntimePanel;
import com.torvelio.tools.spacebrowser.SpaceTransactionsPanel;
import com.torvelio.tools.spacebrowser.SpacesViewPanel;
import com.torvelio.tools.spacebrowser.benchmark.BenchMarkPanel;
import com.torvelio.tools.spacebrowser.benchmark.ClusterBenchMarkPanel;
import com.torvelio.tools.spacebrowser.statistics.ClusterStatisticPanel;
import com.torvelio.tools.spacebrowser.statistics.StatisticPanel;
import com.torvelio.tools.spacebrowser.utils.JSpaceUIUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.net.URI;
import java.net.URL;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.TimerTask;

import javax.management.MBeanServerConnection;
import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import net.jini.core.lookup.ServiceID;
import net.jini.core.lookup.ServiceItem;

import org.isqlviewer.sql.DatabaseConnection;
import org.isqlviewer.ui.MainFrame;
import org.jini.rio.core.OperationalString;
import org.jini.rio.core.OperationalStringException;
import org.jini.rio.core.provision.ServiceRecord;
import org.jini.rio.monitor.DeployAdmin;
import org.jini.rio.monitor.ProvisionMonitor;
import org.jini.rio.monitor.ProvisionMonitorEvent;
import org.openspaces.pu.container.servicegrid.PUServiceBean;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Acts as both the tree notification listener and the authentication listener. The constructor
 * registers it with the security repository, so serviceAuthenticated can re-render the selected
 * node after a login.
 */
public class TreeServiceSelectionHandler implements TreeServiceNotificationListener
    , AuthenticationListener {

    /**
     * Logs under a fixed category name rather than the class name, so its output follows whatever
     * is configured for that category.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger("com.mileren.admin.ui");
    
    /**
     * Set by setTree, which also attaches the mouse handler. Every selection, popup and re-render
     * path reads it, so it must be set before the first selection event.
     */
    JTree theTree;
    /**
     * Holds every right-side panel under a string key. A panel must be added with
     * addDisplayComponent before display is called with that key, which is why each lazily built
     * panel registers itself when it is first created.
     */
    private DisplayControl displayControl; 
    private BlankPanel blankPanel;
    /**
     * Deployment graph shown for the "Processing Units" node. It also receives monitor add and
     * remove calls and undeploy notifications, and is redrawn while it is the current display.
     */
    OpStringGraph opStringGraph;
    /**
     * Cluster last passed to showClusterPanel. Most branches of the selection dispatcher reset it
     * to null. A cluster grandchild selection rebuilds the cluster view only when this differs
     * from the node's cluster, so repeated selections inside one cluster skip the rebuild.
     */
    private EditCluster currentCluster;
    private SpaceViewPanel spaceViewPanel;
    private SpacesViewPanel unmanagedSpacesViewPanel;
    /**
     * Shown by the single-privilege permission check when the required privilege is not granted.
     */
    private NoPermissionsView noPermissionsView;
    /**
     * Shown by the privilege-array check when none of the space-operation privileges is granted.
     */
    private NoPermissionsView noSpaceOperationsPermissionsView;

    // statistics and benchmark panels, cached per cluster and per space
    private Map<String, ClusterStatisticPanel> statisticsPerCluster = new Hashtable<String, ClusterStatisticPanel>();
    /**
     * Hashtable rejects null keys, so a null cluster name here makes get throw.
     * selectClusterBenchmarkPanel catches that and logs it only at debug level.
     */
    private Map<String, BenchMarkPanel> benchmarkPanelsPerCluster = new Hashtable<String, BenchMarkPanel>();
    /**
     * Keyed by the space's ServiceID. Each entry keeps the proxy it was built with, and
     * clearBenchmarks empties it together with the per-cluster map.
     */
    private Map<ServiceID, BenchMarkPanel> benchmarkPanelsPerSpace = new Hashtable<ServiceID, BenchMarkPanel>();
    
    /**
     * Single shared cluster runtime panel, created on first "Data Types" selection under a
     * cluster's Operations node and retargeted to whichever cluster is selected next.
     */
    private ClusterSpaceRuntimePanel clusterRuntimePanel;
    /**
     * Single shared cluster transactions panel; setCurrentClusterName switches it between clusters
     * instead of creating one per cluster.
     */
    private ClusterTransactionsPanel clusterTransactionPanel;
    /**
     * Single shared cluster connections panel, retargeted per cluster name like the transactions
     * panel.
     */
    private ClusterConnectionsPanel clusterConnectionsPanel;
    /**
     * Query frame for clusters, created lazily in showClusterQueryPanel. Its initial query string
     * is set only at creation.
     */
    private MainFrame clusterSQLPane;

    /**
     * Query frame for single spaces. It is shared by every space, and its database connection is
     * replaced on each showSpaceQueryPanel call.
     */
    private MainFrame _iSQLPane;
    /**
     * Created on first use and reused for every space; setSpace points it at the currently
     * selected proxy.
     */
    private SpaceTransactionsPanel spaceTransactionsPanel;
    private SpaceConnectionsPanel spaceConnectionsPanel;
    private SpaceRuntimePanel spaceRuntimePanel;
    /**
     * Declared with Object keys but filled only with ServiceIDs by selectSpaceStatisticsPanel. The
     * space is bound once, when the panel is created.
     */
    private Map<Object,StatisticPanel> statisticsPerSpace = new Hashtable<Object,StatisticPanel>();
    
    // set when processing popup from mouse clicks on top level TreeNodes
    private JPopupMenu _rootsPopupMenu;
    /**
     * Key for the empty panel, shown for unmatched nodes, for the Operations node itself, for
     * local cache and view nodes, and whenever no monitor remains.
     */
    final static String BLANK = "BLANK";
    /**
     * Display key taken from the resource bundle once, when the class loads, so it follows the
     * localized label text.
     */
    final static String OPSTRING_GRAPH =
    	ResourceBundleHandler.getInstance().getResource("label.DeploymentDescriptorGraph");

    private static final String CONFIRM_MESSAGE_COMMON = "\nAre you sure you want to continue?";
    /**
     * Built by appending the shared question to the warning text, so the dialog ends with the same
     * confirmation line as other messages.
     */
    public static final String CONFIRM_MESSAGE_CLEAN_CLUSTER = "All space instances will be cleaned and all data currently in the space will be deleted."
            + "\nYou will not be able to undo this operation."
            + CONFIRM_MESSAGE_COMMON;	
    
    /**
     * Toolbar undeploy button, found by accessible name in setToolBarButtons. It stays null until
     * then, which is why most uses check for null first.
     */
    private JButton undeploy;
    /**
     * Menu counterpart of the undeploy button, set by setMenuItems and enabled or disabled
     * together with it.
     */
    private JMenuItem undeployMenuItem;
    /**
     * Rewritten each time a popup opens on a ServiceHolder node, from the service item or, failing
     * that, from the space container's configuration.
     */
    private String jmxServiceUrl;
   
    private MainUI _mainUI;
    /**
     * Tree worker that owns the tree model and the expand and collapse operations used by the
     * roots popup menu.
     */
    private TreeWorker _treeWorker;
    /**
     * Guards the single registration of the cluster panel under "ClusterGraph" in
     * showClusterPanel.
     */
    private boolean isClusterViewInitialized = false;

    private EventContainersPanel eventContainersPanel;
    private RemoteServicesPanel remoteServicesPanel;
    /**
     * The processing-unit panels from here to the instance properties panel are built in the
     * constructor and registered in setDisplayControl, so they exist before any selection.
     */
    private PUInstancesPanel puInstancesPanel;
    private PUConfigurationPanel puConfigurationPanel;
    private JEEConfigurationPanelsContainer jEEConfigurationPanelsContainer;
    private PUInstancePropertiesPanel puInstancePropertiesPanel;
    
    /**
     * Builds the panels that are created up front and the root popup menu, but registers nothing
     * with a display control; setDisplayControl does that.
     */
    public TreeServiceSelectionHandler(MainUI mainUI, 
            ClusterViewDlg clusterViewDialog,
            TreeWorker treeWorker,
            SpacesViewPanel unmanagedSpacesViewPanel) {
        _mainUI = mainUI;
        _treeWorker = treeWorker;
        _clusterViewDialog = clusterViewDialog;
        this.unmanagedSpacesViewPanel = unmanagedSpacesViewPanel;
        blankPanel = new BlankPanel();
        blankPanel.setLayout(new BorderLayout());
        opStringGraph = new OpStringGraph(_mainUI);
        opStringGraph.setPreferredSize(new Dimension(90, 200));
        // Must run after _mainUI and _treeWorker are assigned, since the space view panel is built
        // from both.
        createSpaceViewPanel();
        noPermissionsView = new NoPermissionsView(MonitorAuthority.MonitorPrivilege.MONITOR_PU.toString());
        noSpaceOperationsPermissionsView = new NoPermissionsView("Space Operation");
        puInstancesPanel = new PUInstancesPanel(mainUI);
        puConfigurationPanel = new PUConfigurationPanel(_mainUI);
        eventContainersPanel = new EventContainersPanel();
        remoteServicesPanel = new RemoteServicesPanel();
        jEEConfigurationPanelsContainer = new JEEConfigurationPanelsContainer(_mainUI);
        puInstancePropertiesPanel = new PUInstancePropertiesPanel();
        // One observer serves both event tables. Any change to either table refreshes the current
        // display, and it does nothing until setDisplayControl has stored the display control.
        TableChangeListener changeListener = new TableChangeListener();
        Repository.getInstance().getSLAEventTable().addObserver(changeListener);
        Repository.getInstance().getProvisionFailureEventTable().addObserver(changeListener);
        
        // Registers for authentication callbacks so serviceAuthenticated can re-render the
        // selection after a login.
        SecurityServicesRepository.getInstance().addAuthenticationListener(this);
        
        // Shown only when the right-clicked node's text is "Processing Units". Every item just
        // hands the request to the tree worker.
        _rootsPopupMenu = new JPopupMenu();
        JMenuItem collapseTreeMenuItem = new JMenuItem("Collapse Tree");
        collapseTreeMenuItem.setToolTipText("Collapse the entire tree");
        JMenuItem expandTreeMenuItem = new JMenuItem("Expand Tree");
        expandTreeMenuItem.setToolTipText("Expand the entire tree");
        JMenuItem expandPUsMenuItem = new JMenuItem("Expand Processing Units");
        expandPUsMenuItem.setToolTipText("Expand Processing Units");
        JMenuItem collapsePUsMenuItem = new JMenuItem("Collapse Processing Units");
        collapsePUsMenuItem.setToolTipText("Collapse Processing Units");    
        JMenuItem expandPUInstancesMenuItem = new JMenuItem("Expand Processing Unit Instances");
        expandPUInstancesMenuItem.setToolTipText("Expand Processing Unit Instances");
        JMenuItem collapsePUInstancesMenuItem = new JMenuItem("Collapse Processing Unit Instances");
        collapsePUInstancesMenuItem.setToolTipText("Collapse Processing Unit Instances");        

        _rootsPopupMenu.add(collapseTreeMenuItem);
        _rootsPopupMenu.add(expandTreeMenuItem);
        _rootsPopupMenu.addSeparator();
        _rootsPopupMenu.add(collapsePUsMenuItem);
        _rootsPopupMenu.add(expandPUsMenuItem);
        _rootsPopupMenu.addSeparator();
        _rootsPopupMenu.add(collapsePUInstancesMenuItem);
        _rootsPopupMenu.add(expandPUInstancesMenuItem);
        // add listeners
        collapseTreeMenuItem.addActionListener(new ActionListener() {
           @Override
           public void actionPerformed(ActionEvent e) {
               // Uses the constructor parameter rather than the field; both refer to the same
               // worker object.
               treeWorker.collapseTree();
           }
        });
        expandTreeMenuItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                treeWorker.expandTree();
            }
        });
        
        collapsePUsMenuItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
               treeWorker.collapsePUs();
            }
        });
        expandPUsMenuItem.addActionListener(new ActionListener() {
             @Override
             public void actionPerformed(ActionEvent e) {
                treeWorker.expandPUs();
             }           
        });
        collapsePUInstancesMenuItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
               treeWorker.collapsePUInstances();
            }
        });
        expandPUInstancesMenuItem.addActionListener(new ActionListener() {
             @Override
             public void actionPerformed(ActionEvent e) {
                treeWorker.expandPUInstances();
             }           
        });  
    }
    
    private void createSpaceViewPanel() {
        // Needs _mainUI and _treeWorker already set, which is why the constructor calls it only
        // after assigning them.
        spaceViewPanel = new SpaceViewPanel(_mainUI, _treeWorker);
    }

    /**
     * Declared after the constructor but assigned inside it. It supplies the service manager, the
     * per-cluster trees and the cluster panel used by every cluster branch.
     */
    private ClusterViewDlg _clusterViewDialog;
    
    /**
     * get the proxy for the provided cluster member info
     */
    private IJSpace getSpaceProxy( ClusterMemberInfo clusterMemberInfo)
        throws RemoteException, NoSuchNameException
    {
        String memberName = clusterMemberInfo.memberName;
        IJSpace spaceProxy = null;
        
        // Looks the member up by name in the dialog's service manager. When no member of that name
        // is known, the method returns null rather than throwing.
        ServiceManagerImpl.ClusterMember clusterMember = 
            _clusterViewDialog.getServiceManager().getClusterMember(memberName);
        if ( clusterMember != null ) {
            spaceProxy = clusterMember.getClusteredProxy();
        }

        return spaceProxy;
    }
        
    @Override
    public void setTree(JTree theTree) {
        // Each call attaches another TreeMouseHandler, so double-click and popup handling depend
        // on this having been called.
        this.theTree = theTree;
        theTree.addMouseListener(new TreeMouseHandler());
    }
    
    @Override
    public void setToolBarButtons(JButton[] toolbarButtons) {
        // Only the button whose accessible name is "undeploy" is kept. It starts disabled and gets
        // its own UndeployHandler; every other button is left untouched.
        for (JButton button : toolbarButtons) {
            String name = button.getAccessibleContext().getAccessibleName();
            if (name.equals("undeploy")) {
                undeploy = button;
                undeploy.setEnabled(false);
                undeploy.addActionListener(new UndeployHandler());
            }
        }
    }

    @Override
    public void setDisplayControl(DisplayControl displayControl) {
        // The graph gets the same display control so it can drive its own views.
        this.displayControl = displayControl;
        opStringGraph.setDisplayControl(displayControl);
        // The keys registered here must match the keys used in later display calls, character for
        // character; "EventContaienrs", for example, is spelled the same way in the events branch.
        displayControl.addDisplayComponent(blankPanel, BLANK);
        displayControl.addDisplayComponent(opStringGraph, OPSTRING_GRAPH);
        displayControl.addDisplayComponent(spaceViewPanel, "SpaceView");
        displayControl.addDisplayComponent(unmanagedSpacesViewPanel, "UnmanagedSpaces");
        displayControl.addDisplayComponent(puInstancesPanel, "PUInstances");
        displayControl.addDisplayComponent(puConfigurationPanel, "PUConfiguration");
        displayControl.addDisplayComponent(eventContainersPanel, "EventContaienrs");
        displayControl.addDisplayComponent(remoteServicesPanel, "RemoteServices");
        displayControl.addDisplayComponent(jEEConfigurationPanelsContainer, "JEEConfiguration");
        displayControl.addDisplayComponent(puInstancePropertiesPanel, "PUInstanceProperties");
        displayControl.addDisplayComponent(noPermissionsView, "ViewNoPermissions");
        displayControl.addDisplayComponent(noSpaceOperationsPermissionsView, "ViewNoSpaceOperationsPermissions");
        
        // Starts with the blank panel until the first selection is processed.
        displayControl.display(blankPanel, BLANK);
    }

    /**
     * The handler for Undeploy button pressed
     * 
     */
    class UndeployHandler implements ActionListener {    
        @Override
        public void actionPerformed(ActionEvent e) {
            // Acts only while the processing unit configuration panel is showing, which happens
            // only after an OpStringHolder node was selected. It then undeploys the deployment
            // held by the selected node.
            JComponent currentComp = displayControl.getCurrentDisplay();
            if (currentComp != null &&
                currentComp instanceof PUConfigurationPanel) {
                    DefaultMutableTreeNode node = (DefaultMutableTreeNode)theTree.getLastSelectedPathComponent();
                    if(node == null)
                        return;
                    Object uo = node.getUserObject();
                 if(uo instanceof TreeWorker.OpStringHolder) {
                     TreeWorker.OpStringHolder oh = (TreeWorker.OpStringHolder)uo;
                     // The single null argument becomes a one-element array. handleUndeploy skips
                     // null entries and disables the shared controls itself.
                     handleUndeploy(oh, (AbstractButton)null);
                 }

            }
        }    
    }
    
    @Override
    public void valueChanged(TreeSelectionEvent e) {
        // Every tree selection goes through the selection executor, not through the shared thread
        // pool.
        initViewForSelectedTreeNode(true);
    }

    /**
     * Fills in the Processing Units root when nothing is selected. Selecting that root fires
     * another selection event, which is handled the same way.
     */
    private void initViewForSelectedTreeNode(boolean isNodeSelectionEvent) {
        DefaultMutableTreeNode node = (DefaultMutableTreeNode)theTree.getLastSelectedPathComponent();
        if (node == null) {
            node = TreeWorker.puRoot;
            theTree.setSelectionPath(new TreePath(TreeWorker.puRoot.getPath()));
        }
        final DefaultMutableTreeNode selTreeNode = node;
        // The view is built off the event thread. Exceptions are only logged, because no caller is
        // waiting on the task.
        Runnable initSelectionTask = new Runnable() {
            @Override
            public void run() {
                try {
                    TreeServiceSelectionHandler.this.initViewForSelectedTreeNode(selTreeNode, true);
                }
                catch (Exception e) {
                    if (LOGGER.isErrorEnabled()) {
                        LOGGER.error(e.toString(), e);
                    }
                }
            }
        };
        // Real selection events are queued on the main UI's tree-selection executor, keyed by the
        // node. Re-renders triggered by a login go straight to the shared thread pool instead.
        if (isNodeSelectionEvent) {
            _mainUI.getTreeSelectionsExecutor().submit(selTreeNode, initSelectionTask);
        }
        else {
            AdminUIThreadPool.getThreadPool().execute(initSelectionTask);
        }
    }
    
    /**
     * Dispatches on the node's user object, its own class, its parent and its grandparent. The
     * tests run in order and the first match wins, so a node that fits several cases is handled by
     * the earliest. isPerformedWithinThread is only passed on to the graph.
     */
    private void initViewForSelectedTreeNode(DefaultMutableTreeNode node, boolean isPerformedWithinThread) throws Exception {
        try {
            // Shows the wait cursor for the whole dispatch; the finally block always restores the
            // default cursor, even after an early return or an exception.
            _mainUI.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            Object uo = node.getUserObject();
            DefaultMutableTreeNode parentNode = (DefaultMutableTreeNode)node.getParent();
            
            // Each auto-refreshing panel is told whether it is the one about to be shown, so only
            // the current node's panel keeps refreshing. The space view refreshes for deployed
            // service nodes and discovered space nodes.
            if (spaceViewPanel != null) {
                spaceViewPanel.setInvokeRefresh(node instanceof DeployedServiceNode || 
                        node instanceof TreeWorker.SpaceNode);
            }
            
            remoteServicesPanel.setInvokeRefresh(node instanceof RemoteServicesNode);
            
            eventContainersPanel.setInvokeRefresh(node instanceof EventContainersNode);
            
            // A null user object yields false here, because of the uo != null guard.
            puInstancesPanel.setInvokeRefresh(uo != null && uo.equals("Processing Unit Instances"));
            
            // Per-space panels exist only after they were first opened, so each one is checked for
            // null before its refresh flag is set. Under a DeployedServiceNode the user object is
            // expected to be non-null.
            if (parentNode instanceof DeployedServiceNode) {
                if(spaceTransactionsPanel != null) {
                    spaceTransactionsPanel.setInvokeRefresh(uo.equals("Transactions"));
                }
                if(spaceConnectionsPanel != null) {
                    spaceConnectionsPanel.setInvokeRefresh(uo.equals("Connections"));
                }
                
                if(spaceRuntimePanel != null) {
                    spaceRuntimePanel.setInvokeRefresh(uo.equals("Data Types"));
                }
            }
            
            // Cluster panels refresh only while a child of an "Operations" node is selected. Each
            // refreshes only for its own label: "Connections", "Data Types" or "Transactions".
            if (parentNode != null && parentNode.toString().equals("Operations")) {
                if (clusterConnectionsPanel != null) {
                    clusterConnectionsPanel.
                       setInvokeRefresh(uo.equals("Connections"));
                }
                if (clusterRuntimePanel != null) {                
                    clusterRuntimePanel.setInvokeRefresh(uo.equals("Data Types"));                    
                }
                if (clusterTransactionPanel != null) {
                   clusterTransactionPanel.
                     setInvokeRefresh(uo.equals("Transactions"));      
                }                
            }
            
            // Both stay null for the root node, so the later parent and grandparent tests simply
            // fail for it.
            DefaultMutableTreeNode granNode = null;
            Object parentObj = null;
            if(parentNode != null) {
                granNode = (DefaultMutableTreeNode)parentNode.getParent();
                parentObj = parentNode.getUserObject();
            }
            TreePath selPath = new TreePath(node.getPath());
            // The Processing Units node shows the deployment graph and disables undeploy, since no
            // single deployment is selected.
            if (uo instanceof String && uo.equals("Processing Units")){ 
                if (undeploy != null ) undeploy.setEnabled(false);
                if (undeployMenuItem != null ) undeployMenuItem.setEnabled(false);
                opStringGraph.display(isPerformedWithinThread);
                
                displayControl.display(opStringGraph, OPSTRING_GRAPH);
                currentCluster = null;
            }
            else if (uo != null && uo.equals("Processing Unit Instances")) {
                // The parent of the "Processing Unit Instances" node is expected to hold the
                // deployment's OpStringHolder.
                TreeWorker.OpStringHolder opStringHolder = (TreeWorker.OpStringHolder) parentObj;
                puInstancesPanel.setPUInstancesDefinition(parentNode, opStringHolder);
                displayControl.display(puInstancesPanel,"PUInstances");   
            }            
            else if(uo instanceof TreeWorker.OpStringHolder) {
                TreeWorker.OpStringHolder opStringHolder = (TreeWorker.OpStringHolder)uo;
                puConfigurationPanel.setPUConfiguration(opStringHolder);
                TreeWorker.OpStringHolder oh = (TreeWorker.OpStringHolder)uo;
                JComponent panel = puConfigurationPanel;
                String componentName = "PUConfiguration"; 
                // Undeploy is enabled only when the user may provision processing units and the
                // deployment is not already being undeployed.
                if( hasProvisionPUPermission(oh) && !oh.isUndeploying() ){
                     if (undeploy != null)
                         undeploy.setEnabled(true);
                     if (undeployMenuItem != null)
                         undeployMenuItem.setEnabled(true);
                }
                
                displayControl.display(panel, componentName);
                currentCluster = null;
            }
            else if(uo instanceof TreeWorker.ServiceElementHolder) {
                buttonsFalse();
                currentCluster = null;
            }
            else if(uo instanceof ServiceRecord) {
                buttonsFalse();
                currentCluster = null;
            }
            else if(uo instanceof TreeWorker.ServiceHolder) {
                buttonsFalse();
                // The properties panel is shown, and then filled, only after the MONITOR_PU check
                // passes. On failure the no-permissions view is already on screen.
                if (handleSecuredServiceView(((TreeWorker.ServiceHolder)uo).getSecuredService(),
                                             ((TreeWorker.ServiceHolder)uo).getSecuredServiceID(),
                                             MonitorAuthority.MonitorPrivilege.MONITOR_PU,
                                             ((TreeWorker.ServiceHolder) uo).isSecured())) {
                    
                    displayControl.display(puInstancePropertiesPanel, "PUInstanceProperties");

                    EventContainersHolder eventContainersHolder = null;
                    RemoteServicesHolder remoteServicesHolder = null;
                    List<JEEPUServiceDescriptor> jeeServiceDescriptorList = new ArrayList<JEEPUServiceDescriptor>();
                    List<SpaceServiceDescriptor> remoteSpacesList = new ArrayList<SpaceServiceDescriptor>();
                    List<SpaceServiceDescriptor> embeddedSpacesList = new ArrayList<SpaceServiceDescriptor>();
                    
                    // Scans direct children only. If several children hold an
                    // EventContainersHolder or a RemoteServicesHolder, the last one wins. Space
                    // children whose type is neither "embedded" nor "remote" are skipped.
                    int childrenNodesCount = node.getChildCount();
                    for (int index = 0; index < childrenNodesCount; ++index) {
                        DefaultMutableTreeNode childTreeNode = (DefaultMutableTreeNode)node.getChildAt(index);
                        Object userObject = childTreeNode.getUserObject();
                        if (userObject instanceof EventContainersHolder) {
                            eventContainersHolder = (EventContainersHolder) userObject;
                        } else if (userObject instanceof RemoteServicesHolder){
                            remoteServicesHolder = (RemoteServicesHolder) userObject;
                        } else if (userObject instanceof JEEPUServiceDescriptor) {
                            jeeServiceDescriptorList.add((JEEPUServiceDescriptor)userObject);
                        } else if (childTreeNode instanceof DeployedServiceNode) {
                            DeployedServiceNode spaceNode = (DeployedServiceNode) childTreeNode;
                            String type = spaceNode.getType();
                            if (type.equals("embedded")) {
                               embeddedSpacesList.add((SpaceServiceDescriptor)userObject);
                            } else if (type.equals("remote")) {
                               remoteSpacesList.add((SpaceServiceDescriptor)userObject);
                            }  
                        } 
                    }
                    
                    puInstancePropertiesPanel.setPUInstanceProperties(eventContainersHolder,
                        remoteServicesHolder,jeeServiceDescriptorList,embeddedSpacesList,remoteSpacesList);
                }
                
                currentCluster = null;
            }    
            else if(node instanceof DeployedServiceNode) {
                buttonsFalse();
                String type = ((DeployedServiceNode)node).getType();
                // Local cache and local view nodes have no panel of their own, so the blank panel
                // is shown.
                if(type.equals("localcache") || type.equals("localview")) {
                    displayControl.display(blankPanel, BLANK);  
                }
                else {
                    ServiceID serviceID = ((DeployedServiceNode)node).getServiceID();
                    IJSpace space = ((DeployedServiceNode)node).getSpaceProxy();
                    // For remote spaces the ServiceID is taken from the proxy instead of the node.
                    if (type.equals("remote")) {
                         serviceID  = JSpaceUtilities.getSpaceServiceID(space);
                    }
                    // The space is set on the panel before the permission check, but the panel is
                    // shown only when MONITOR_PU is granted. The node itself is cast to
                    // IConnectionProvider.
                    spaceViewPanel.setSpace(space,serviceID, type, 
                                        (IConnectionProvider)node);
                    if(handleSecuredServiceView((SecuredService) space,
                                                serviceID,
                                                MonitorAuthority.MonitorPrivilege.MONITOR_PU,
                                                space.isSecured())) {
                        displayControl.display(spaceViewPanel, "SpaceView");
                    }
                }
                currentCluster = null;
            }
            // user clicked cluster name
            else if (uo instanceof EditCluster) { 
                 // showClusterPanel stores this cluster as currentCluster, so selections below it
                 // can skip rebuilding the view.
                 EditCluster edCluster = (EditCluster)uo;
                // switch the right panel into ClusterPanel
                showClusterPanel(edCluster, false, false, true);
                String clusterName = edCluster.getClusterName();
                // Highlights the selected cluster node in that cluster's own tree.
                _clusterViewDialog.getClusterTree(clusterName).showHighLevelNode(node, null);
                
                // wake service manager thread which may be suspended
                // while some tab repaints or upates
                _clusterViewDialog.getServiceManager().awakeThread();
            }
            else if(parentObj instanceof EditCluster)  {
                // The "Operations" node has no view of its own and clears the right side. Any
                // other direct child of a cluster is handled by the cluster's own tree through its
                // path.
                if(node.toString().equals("Operations")) {
                    clearRightSplitPanel();  
                    currentCluster = null;
                }
                else {
                    try {
                        EditCluster edCluster = (EditCluster) parentObj;
                        showClusterPanel(edCluster, false, false, true);
                        String clusterName = edCluster.getClusterName();
                        _clusterViewDialog.getClusterTree(clusterName).performNodeAction(selPath);     
                        
                        // wake service manager thread which may be suspended
                        // while some tab repaints or upates
                        _clusterViewDialog.getServiceManager().awakeThread();
                    }
                    catch(Exception exc) {
                        // A failure is logged as a warning, and the cluster panel already shown
                        // stays on screen.
                        if (LOGGER.isWarnEnabled()) {
                            LOGGER.warn(exc.toString(), exc);
                        }
                    }
                }
            }
            // node is a grandchild of a cluster node
            else if (granNode != null && granNode.getUserObject() instanceof EditCluster) {
                EditCluster edCluster = (EditCluster)granNode.getUserObject(); 
                if(parentNode.toString().equals("Operations")) {
                   // The cluster's members are handed to the service manager before it is asked
                   // for the live members of that cluster.
                   ClusterMemberInfo[] clusterMemberInfo = edCluster.getClusterMembers();
                   _clusterViewDialog.getServiceManager().setCurrentClusterMembers(clusterMemberInfo, false);
                   String clusterName = edCluster.getClusterName();                   
                   ServiceManagerImpl.ClusterMember[] aliveClusterMembers = 
                       _clusterViewDialog.getServiceManager().
                         getClusterMembers(clusterName,false);  
                   // The first live member's proxy and ServiceID stand in for the whole cluster in
                   // the permission checks. With no live member, nothing new is displayed.
                   if(aliveClusterMembers.length > 0) {
                      IJSpace space = aliveClusterMembers[0].
                         getClusteredProxy();
                      ServiceID serviceID = aliveClusterMembers[0].
                       getServiceID();
                      // "Data Types", "Transactions", "Connections" and "Statistics" need
                      // MONITOR_PU. "Query" and "Benchmark" below need any one of the space
                      // privileges.
                      if ( node.toString().equals("Data Types") ||
                           node.toString().equals("Transactions") ||
                           node.toString().equals("Connections") ||
                           node.toString().equals("Statistics") ) {
                          if (handleSecuredServiceView((SecuredService) space, serviceID, 
                                                       MonitorAuthority.MonitorPrivilege.MONITOR_PU,
                                                       space.isSecured())) {
                              if (node.toString().equals("Data Types")) {
                                  selectClusterRuntimePanel(edCluster);
                              } else if (node.toString().equals("Transactions")) { 
                                  selectClusterTransactionsPanel(clusterName);
                              } else if (node.toString().equals("Connections")) {
                                  selectClusterConnectionsPanel(clusterName);
                              } else if (node.toString().equals("Statistics")) {
                                  ServiceManagerImpl.ClusterMember[] 
                                      curClusterMembers = _clusterViewDialog.getServiceManager().getClusterMembers(clusterName, false);
                                  // The live members are queried again just before opening
                                  // statistics. The early return keeps currentCluster unchanged,
                                  // while the finally block still resets the cursor.
                                  if(curClusterMembers.length == 0) {
                                      JOptionPane.showMessageDialog(_mainUI,
                                          "Unable to display Cluster Statistics since there are no any alive cluster member in cluster.",
                                          "Cluster Statistics",JOptionPane.WARNING_MESSAGE);   
                                      return;
                                  }
                                  selectClusterStatisticsPanel(edCluster);
                              }
                          }
                      } else if (node.toString().equals("Query") ||
                                 node.toString().equals("Benchmark")) {
                          if (handleSecuredServiceView((SecuredService) space, serviceID,
                                                       SpaceBrowser.SPACE_PRIVILIGIES, space.isSecured())) {
                              if (node.toString().equals("Query")) {
                                  // Cluster query always opens with the system-tables query, so
                                  // the workbench only gets the space name and runs nothing.
                                  selectClusterSQLQueryPanel(clusterName, "SELECT * FROM SYSTABLES");
                              } else if (node.toString().equals("Benchmark")) {
                                  selectClusterBenchmarkPanel(edCluster);
                              }
                          }
                      }  
                   }
                   currentCluster = null;
                }
                else {
                    try {
                        // The cluster view is rebuilt, with the member-selected flag set, only
                        // when switching to a different cluster. The cluster tree then runs the
                        // node's action for the selected path.
                        if(currentCluster == null ||
                           currentCluster != edCluster) {
                            showClusterPanel(edCluster, true, false, true);
                        }
                        _clusterViewDialog.getClusterTree(edCluster.
                           getClusterName()).performNodeAction(selPath);     
                        
                        // wake service manager thread which may be suspended
                        // while some tab repaints or upates  
                        _clusterViewDialog.getServiceManager().awakeThread(); 
                    }
                    catch(Exception exc) {
                        if (LOGGER.isErrorEnabled()) {
                            LOGGER.error(exc.toString(), exc);
                        }
                    }
                }
            }
            // tree node associated with a deployed service
            else if (parentNode instanceof DeployedServiceNode) {
                // Operation child of a deployed space. Each operation runs its own privilege check
                // against the space proxy and ServiceID stored on the parent node.
                DeployedServiceNode spaceNode = (DeployedServiceNode) parentNode;
                IJSpace spaceProxy = spaceNode.getSpaceProxy();
                ServiceID spaceID = spaceNode.getServiceID();
                
                if (uo.equals("Data Types")) {
                    if (handleSecuredServiceView((SecuredService) spaceProxy, spaceID, 
                                                 MonitorAuthority.MonitorPrivilege.MONITOR_PU, 
                                                 spaceProxy.isSecured())) {
                        selectSpaceClassesPanel(spaceProxy, spaceID, spaceNode);
                    }
                } else if (uo.equals("Transactions")) {
                    if (handleSecuredServiceView((SecuredService) spaceProxy, spaceID,
                                                 MonitorAuthority.MonitorPrivilege.MONITOR_PU,
                                                 spaceProxy.isSecured())) {
                        selectSpaceTransactionPanel(spaceProxy);
                    }
                } else if (uo.equals("Query")) {
                    if (handleSecuredServiceView((SecuredService) spaceProxy, spaceID, 
                                                 SpaceBrowser.SPACE_PRIVILIGIES, spaceProxy.isSecured())) {
                        selectSpaceSQLQueryPanel(spaceNode.getConnection(), spaceProxy.getName());
                    }
                } else if (uo.equals("Statistics")) {
                    if (handleSecuredServiceView((SecuredService) spaceProxy, spaceID, 
                                                 MonitorAuthority.MonitorPrivilege.MONITOR_PU, 
                                                 spaceProxy.isSecured())) {
                        selectSpaceStatisticsPanel(spaceProxy, spaceID, spaceNode.toString());
                    }
                } else if (uo.equals("Connections")) {
                    if (handleSecuredServiceView((SecuredService) spaceProxy, spaceID,
                                                 MonitorAuthority.MonitorPrivilege.MONITOR_PU,
                                                 spaceProxy.isSecured())) {
                        selectSpaceConnectionsPanel(spaceProxy);
                    }
                } else if (uo.equals("Benchmark")) {
                    if (handleSecuredServiceView((SecuredService) spaceProxy, spaceID, 
                                                 SpaceBrowser.SPACE_PRIVILIGIES, 
                                                 spaceProxy.isSecured())) {
                        selectSpaceBenchmarkPanel(spaceProxy, spaceID);
                    }
                }
                currentCluster = null;    
            }
            // tree node associated with a discovered unmanaged service
            else if (parentNode instanceof TreeWorker.SpaceNode) {
                // Children of discovered unmanaged spaces open the same panels as deployed spaces,
                // but without any privilege check.
                TreeWorker.SpaceNode spaceNode = (TreeWorker.SpaceNode) parentNode;
                IJSpace space = spaceNode.getSpace();
                ServiceID spaceID = spaceNode.getSpaceID();

                if (uo.equals("Data Types")) {
                    selectSpaceClassesPanel(space, spaceID, spaceNode);
                } else if (uo.equals("Transactions")) {
                    selectSpaceTransactionPanel(space);
                } else if (uo.equals("Query")) {
                    selectSpaceSQLQueryPanel(spaceNode.getConnection(), space.getName());
                } else if (uo.equals("Statistics")) {
                    selectSpaceStatisticsPanel(space, spaceID, spaceNode.toString());
                } else if (uo.equals("Connections")) {
                    selectSpaceConnectionsPanel(space);
                } else if (uo.equals("Benchmark")) {
                    selectSpaceBenchmarkPanel(space, spaceID);
                }
                currentCluster = null;  
            }
            else if(node instanceof EventContainersNode) {
                // The parent node is expected to hold a ServiceHolder. The events panel is shown
                // only when the held service is a PUServiceBean; otherwise the display stays as it
                // was.
                TreeWorker.ServiceHolder serviceHolder = (TreeWorker.ServiceHolder)parentObj;
                SecuredService securedService = serviceHolder.getSecuredService();
                ServiceID securedServiceID = serviceHolder.getSecuredServiceID();
                boolean isSecured = serviceHolder.isSecured();
                
                if (handleSecuredServiceView(securedService, securedServiceID, 
                                             MonitorAuthority.MonitorPrivilege.MONITOR_PU, isSecured)) {
                    Object puServiceBean = serviceHolder.item.service;
                    if (puServiceBean instanceof PUServiceBean){  
                        eventContainersPanel.setEventContainersHolder(
                            (EventContainersHolder)uo, (PUServiceBean)puServiceBean);
                        displayControl.display(eventContainersPanel,
                                "EventContaienrs");
                    }
                }
            }
            else if(node instanceof RemoteServicesNode) {
                // Same pattern as the events branch: permission from the parent ServiceHolder, and
                // display only for a PUServiceBean service.
                TreeWorker.ServiceHolder serviceHolder = (TreeWorker.ServiceHolder)parentObj;
                SecuredService securedService = serviceHolder.getSecuredService();
                ServiceID securedServiceID = serviceHolder.getSecuredServiceID();
                boolean isSecured = serviceHolder.isSecured();
                
                if (handleSecuredServiceView(securedService, securedServiceID, 
                                             MonitorAuthority.MonitorPrivilege.MONITOR_PU, isSecured)) {
                    Object puServiceBean = serviceHolder.item.service;
                    if (puServiceBean instanceof PUServiceBean){  
                        remoteServicesPanel.setRemoteServicesHolder((RemoteServicesHolder)uo,
                            (PUServiceBean)puServiceBean);
                        displayControl.display(remoteServicesPanel,
                               "RemoteServices");
                    }
                }
            } 
            else if(node instanceof JeePUServiceNode) {
                // JEE nodes are shown without a permission check. The ServiceID comes from the
                // parent's service item rather than from the descriptor.
                TreeWorker.ServiceHolder serviceHolder = (TreeWorker.ServiceHolder)parentObj;
                Object puServiceBean = serviceHolder.item.service;
                ServiceID serviceID = serviceHolder.item.serviceID;
                JEEPUServiceDescriptor jeeDescriptor = (JEEPUServiceDescriptor)uo;
                
                if (puServiceBean instanceof PUServiceBean){
                    jEEConfigurationPanelsContainer.setJEEConfiguration( 
                        jeeDescriptor,serviceID, (PUServiceBean)puServiceBean );
                    displayControl.display(jEEConfigurationPanelsContainer, 
                            "JEEConfiguration");
                }
            }  
            else if (uo != null && uo.equals("Unmanaged Spaces")) {
                displayControl.display(unmanagedSpacesViewPanel, "UnmanagedSpaces");
            }
            else {
                // Any node not matched above disables undeploy and shows the blank panel.
                buttonsFalse();
                displayControl.display(blankPanel,BLANK);
            }
        } finally {
            _mainUI.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }
    }
    
    /**
     * Returns true when the privilege is granted, as decided by JSpaceUIUtils for the given
     * secured flag. Otherwise it shows the no-permissions view and returns false, so callers
     * display their own panel only on true.
     */
    private boolean handleSecuredServiceView(SecuredService securedService, 
                                             ServiceID securedServiceId, 
                                             Privilege permittedPrivilege,
                                             boolean isSecured) {
        if (!JSpaceUIUtils.hasPermittedPermission(securedService, 
                                                  securedServiceId, 
                                                  permittedPrivilege,
                                                  isSecured)) {
            displayControl.display(noPermissionsView, 
                                   "ViewNoPermissions");
            return false;
        }
        return true;
    }
    
    /**
     * Stops at the first granted privilege. With three privileges where only the second is
     * granted, two checks run and the method returns true. An empty array leaves the flag false
     * and shows the space-operations denial view.
     */
    private boolean handleSecuredServiceView(SecuredService securedService, 
                                             ServiceID securedServiceId, 
                                             Privilege[] permittedPrivilegesArray,
                                             boolean isSecured) {
        boolean isAtLeastOneSpaceOperationPermitted = false;
        for (Privilege privilege : permittedPrivilegesArray) {
            isAtLeastOneSpaceOperationPermitted = JSpaceUIUtils.hasPermittedPermission(securedService, 
                    securedServiceId, 
                    privilege,
                    isSecured);
            if (isAtLeastOneSpaceOperationPermitted) {
                break;
            }
        }
        
        if (!isAtLeastOneSpaceOperationPermitted) {
            displayControl.display(noSpaceOperationsPermissionsView, 
                    "ViewNoSpaceOperationsPermissions");
            return false;
        }
        
        return true;
    }
    
    /**
     * Does nothing when no statistics panel was ever opened for that cluster name.
     */
    public void stopStatisticsClusterComponent(String clusterName) {
        ClusterStatisticPanel clusterStatisticPanel = statisticsPerCluster.get(clusterName);
        if (clusterStatisticPanel != null) {
            clusterStatisticPanel.stopRefresh();
        }
    }
    
    /**
     * One panel per cluster name, registered under "ClusterStatistics_" plus the name. Refresh is
     * restarted on every selection, and stopStatisticsClusterComponent is its counterpart.
     */
    private void  
        selectClusterStatisticsPanel(EditCluster editCluster) {
        try {
            String clusterName = editCluster.getClusterName();
            ClusterStatisticPanel statistic = statisticsPerCluster.get(clusterName);
            
            if (statistic == null) {
                statistic = new ClusterStatisticPanel(_mainUI,
                                _clusterViewDialog.getServiceManager(),
                                editCluster);
                 
                statisticsPerCluster.put(clusterName, statistic);
                displayControl.addDisplayComponent(statistic, 
                                                   createClusterStatisticsPanelName(clusterName));
            }
            statistic.startRefresh();
            
            // Wakes the service manager thread so the panel gets fresh member data right away.
            _clusterViewDialog.getServiceManager().awakeThread();
            
            displayControl.display(statistic, 
                                   createClusterStatisticsPanelName(clusterName));
        } catch (Exception e) {
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug(e.toString(), e);
            }
        }
    }
    
    protected void 
          selectClusterSQLQueryPanel(String clusterName, String query) {
          // Always passes the system-tables query, which only selects the space name and runs
          // nothing.
          showClusterQueryPanel(query, clusterName);
    }
        
    /**
     * Synchronized so concurrent selections cannot create two cluster query frames. For clusters,
     * multi-space query is forced on and locked, and the target name is shown as "CLUSTER [name]".
     */
    public synchronized void showClusterQueryPanel(String query, String clusterName) {
        try {
            if (clusterSQLPane == null) {
                clusterSQLPane = new MainFrame();
                clusterSQLPane.getWorkBench().setQueryString(clusterName,
                    "SELECT * FROM SYSTABLES");
                displayControl.addDisplayComponent(clusterSQLPane.getPanel(),
                        "ClusterQuery");
            }
            clusterSQLPane.getWorkBench().setMultiSpaceQuerySelected(true);
            clusterSQLPane.getWorkBench().setMultiSpaceQueryEnabled(false);
            
            initClusterQueryPanel(query, clusterName,
                "CLUSTER [" + clusterName + "]");
        } catch (Exception e) {
            if (LOGGER.isErrorEnabled()) {
                LOGGER.error(e.toString(), e);
            }
        }
    }
        
    private void initClusterQueryPanel(String query,
        String clusterName, String spaceName) {                
        // The cluster name is set before the panel is shown, so the workbench targets the right
        // cluster.
        clusterSQLPane.setClusterName(clusterName);
        displayControl.display(clusterSQLPane.getPanel(),
                               "ClusterQuery");
        // The system-tables query only sets the space name. Any other query is run with a row cap
        // appended, so "SELECT * FROM T" becomes "SELECT * FROM T WHERE rownum<5000".
        if (query.equals("SELECT * FROM SYSTABLES")) {
            clusterSQLPane.getWorkBench().setSpaceName(spaceName);
        }
        else {
            clusterSQLPane.getWorkBench().
                runQuery(spaceName, query +  " WHERE rownum<5000");   
        }
    }
    
    private void selectClusterConnectionsPanel(String clusterName) {
        // Created once with refresh on, and reused for every cluster by switching its current
        // cluster name.
        if (clusterConnectionsPanel == null) {
            clusterConnectionsPanel = new ClusterConnectionsPanel(_clusterViewDialog.getBrowser(),
                _clusterViewDialog.getServiceManager());
            clusterConnectionsPanel.setInvokeRefresh(true);

            displayControl.addDisplayComponent(clusterConnectionsPanel, 
                                               "ClusterConnections");
        }
        clusterConnectionsPanel.setCurrentClusterName(clusterName);
        displayControl.display(clusterConnectionsPanel, "ClusterConnections");

        // wake service manager thread which may be suspended
        // while some tab repaints or upates
        _clusterViewDialog.getServiceManager().awakeThread();        
    }
    
   private void  selectClusterTransactionsPanel(String clusterName) {
       // Created once and reused for every cluster. Unlike the runtime and connections panels, it
       // does not wake the service manager here.
       if(clusterTransactionPanel == null) {
           clusterTransactionPanel = new ClusterTransactionsPanel(_mainUI, 
               _clusterViewDialog.getServiceManager());
           clusterTransactionPanel.setInvokeRefresh(true);

           displayControl.addDisplayComponent(clusterTransactionPanel, 
                                              "ClusterTransactions"); 
       }
       clusterTransactionPanel.setCurrentClusterName(clusterName);
       displayControl.display(clusterTransactionPanel, "ClusterTransactions");
   }

   private void selectClusterRuntimePanel(EditCluster editCluster) {
        // Created once and reused. It is given the whole cluster definition, not just the name.
        if(clusterRuntimePanel == null) {
           clusterRuntimePanel =  new ClusterSpaceRuntimePanel(_mainUI, _mainUI.getUIComponent(), 
               _clusterViewDialog.getBrowser(), true, _clusterViewDialog.getServiceManager());
           clusterRuntimePanel.setInvokeRefresh(true);

           displayControl.addDisplayComponent(clusterRuntimePanel, 
                                              "ClusterClasses");
        }
        clusterRuntimePanel.setCurrentClusterDefinition(editCluster); 
        displayControl.display(clusterRuntimePanel, "ClusterClasses");
        
        // wake service manager thread which may be suspended
        // while some tab repaints or upates
        _clusterViewDialog.getServiceManager().awakeThread(); 
   }
   
   private void 
   selectClusterBenchmarkPanel(EditCluster editCluster) {
       try {
           String clusterName = editCluster.getClusterName();
           
           // One benchmark panel per cluster name, registered under "ClusterBenchmark_" plus the
           // name. Unlike statistics, no refresh is started.
           BenchMarkPanel benchmarkPanel = 
               benchmarkPanelsPerCluster.get(clusterName);
           
            if (benchmarkPanel == null) {
                benchmarkPanel = 
                    new ClusterBenchMarkPanel(_mainUI, 
                                    _clusterViewDialog.getServiceManager(),
                                    clusterName);
                 
                benchmarkPanelsPerCluster.put(clusterName, benchmarkPanel);
                displayControl.addDisplayComponent(benchmarkPanel, 
                           createClusterBenchmarkPanelName(clusterName));
            }
            
            _clusterViewDialog.getServiceManager().awakeThread();
            
            displayControl.display(benchmarkPanel, 
                                   createClusterBenchmarkPanelName(clusterName));
        } catch (Exception e) {
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug(e.toString(), e);
            }
        }
   }
   
   /**
    * Selects a space's child node by name. The resulting selection event then opens the matching
    * panel through the usual dispatch. Nothing happens when the repository has no node for the
    * ServiceID.
    */
   public void 
       selectSpaceOperationNode(ServiceID spaceID, String childNodeName) {
        DefaultMutableTreeNode spaceNode = 
            Repository.getInstance().getSpaceNode(spaceID);
        
        if (spaceNode != null) {
            TreeNode childNode = 
                JSpaceUIUtils.getChildTreeNode(spaceNode, childNodeName);
            TreeNode[] pn =_treeWorker.getTreeModel().getPathToRoot(childNode);
            TreePath selPath = new TreePath(pn);
            // Scrolls the path into view before selecting it, so the user sees the node that was
            // opened.
            theTree.scrollPathToVisible(selPath);
            theTree.setSelectionPath(selPath);
        }
    }
        
    private void 
    selectSpaceBenchmarkPanel(IJSpace spaceProxy, ServiceID spaceServiceID) {
        try {
            // One panel per space ServiceID. The proxy is bound when the panel is created, so
            // later selections reuse the first panel built for that ID.
            BenchMarkPanel benchmarkPanel = 
                benchmarkPanelsPerSpace.get(spaceServiceID);
            
            if (benchmarkPanel == null) {
                benchmarkPanel = new BenchMarkPanel(_mainUI, false, spaceProxy);
                 
                benchmarkPanelsPerSpace.put(spaceServiceID, benchmarkPanel);
                
                displayControl.addDisplayComponent(benchmarkPanel, 
                           createSpaceBenchmarkPanelName(spaceServiceID));
            }

            displayControl.display(benchmarkPanel, 
                                   createSpaceBenchmarkPanelName(spaceServiceID));
        } catch (Exception e) {
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug(e.toString(), e);
            }
        }
    }
    private void selectSpaceConnectionsPanel(IJSpace spaceProxy) {
        // Created once and reused for every space. The panel is shown before it is initialized for
        // the chosen space.
        if(spaceConnectionsPanel == null) {
            spaceConnectionsPanel = 
                new SpaceConnectionsPanel(SpaceBrowser.getInstance());
            spaceConnectionsPanel.setInvokeRefresh(true);
            
            displayControl.addDisplayComponent(spaceConnectionsPanel, 
                                               "SingleSpaceConnections");
        }
        displayControl.display(spaceConnectionsPanel, "SingleSpaceConnections");
        try {
            // The MBean server connection is reached through the container admin of the space's
            // direct proxy. On any failure the error is logged and the panel keeps its earlier
            // content.
            IJSpaceContainerAdmin containerAdmin = 
                (IJSpaceContainerAdmin)spaceProxy.
                    getDirectProxy().getContainer();
            MBeanServerConnection mBeanServerConnection = 
                Repository.getMBeanServerConnection(containerAdmin);
            spaceConnectionsPanel.
                initPanel(mBeanServerConnection, spaceProxy);    
        }
        catch(Exception exc) {
            if (LOGGER.isErrorEnabled()) {
                LOGGER.error(exc.toString(), exc);
            }
        }
    }
    
    private void  selectSpaceTransactionPanel(IJSpace spaceProxy) {
        if( spaceTransactionsPanel == null) {
            spaceTransactionsPanel = new SpaceTransactionsPanel(_mainUI);
            spaceTransactionsPanel.setInvokeRefresh(true);

            displayControl.addDisplayComponent(spaceTransactionsPanel, 
                                               "SingleSpaceTransactions"); 
        }
        // Shown first, then pointed at the selected proxy.
        displayControl.display(spaceTransactionsPanel, "SingleSpaceTransactions");
        spaceTransactionsPanel.setSpace(spaceProxy);
    }
    
    private void 
    selectSpaceClassesPanel(IJSpace spaceProxy, 
                            ServiceID spaceID,
                            IConnectionProvider connectionProvider) {
        IRemoteJSpaceAdmin spaceAdmin = null;
        
        if(spaceRuntimePanel == null) {
            spaceRuntimePanel = new SpaceRuntimePanel(_mainUI, SpaceBrowser.getInstance(), true);
            spaceRuntimePanel.setInvokeRefresh(true);
            
            displayControl.addDisplayComponent(spaceRuntimePanel, 
                                               "SingleSpaceClasses");
        }
        displayControl.display(spaceRuntimePanel, "SingleSpaceClasses");
        
        // On RemoteException the admin stays null and the panel, already on screen, is not updated
        // for this space.
        try {
            spaceAdmin = 
                Repository.addSpaceAdminObjectToMap(spaceProxy);
        } catch (RemoteException re) {
            if (LOGGER.isErrorEnabled()) {
                LOGGER.error(re.toString(), re);
            }
        }
        if (spaceAdmin != null) {
            spaceRuntimePanel.setSpaceAdmin(spaceProxy, spaceAdmin, spaceID, connectionProvider);
          }
    }
    
    public void selectSpaceSQLQueryPanel(DatabaseConnection databaseConnection, 
                                         String spaceName) 
    {
          // Always opens with the system-tables query, which only sets the space name.
          showSpaceQueryPanel("SELECT * FROM SYSTABLES", databaseConnection, spaceName);
    }
    
    /**
     * Synchronized so concurrent calls cannot create two single-space query frames. Each call
     * swaps in the given connection and restores the workbench's saved multi-space choice for
     * regular spaces.
     */
    public synchronized void showSpaceQueryPanel(String query,
                             DatabaseConnection dbConnection, String spaceName) {
        try {
            if (_iSQLPane == null) {
                _iSQLPane = new MainFrame();
                _iSQLPane.getWorkBench().setQueryString(spaceName,
                    "SELECT * FROM SYSTABLES");
                displayControl.addDisplayComponent(_iSQLPane.getPanel(),
                        "SingleSpaceQuery");
            }
            _iSQLPane.getWorkBench().setMultiSpaceQueryEnabled(true);
            _iSQLPane.setDBConnection(dbConnection);
            _iSQLPane.getWorkBench().setMultiSpaceQuerySelected(
            _iSQLPane.getWorkBench().isMultiSpaceQuerySelectedForRegularSpace());
            initQueryPanel(query, spaceName);
        } catch (Exception e) {
            if (LOGGER.isErrorEnabled()) {
                LOGGER.error(e.toString(), e);
            }
        }
    }

    private void initQueryPanel(String query, String spaceName) {
        displayControl.display(_iSQLPane.getPanel(),
                               "SingleSpaceQuery");
        // Same rule as the cluster version: the system-tables query only sets the name, and any
        // other query runs capped at rownum<5000.
        if (query.equals("SELECT * FROM SYSTABLES")) {
            _iSQLPane.getWorkBench().setSpaceName(spaceName);
        }
        else {
            _iSQLPane.getWorkBench().
                runQuery(spaceName, query + " WHERE rownum<5000");
        }
    }
        
    private void clearRightSplitPanel() {
        displayControl.display(blankPanel, BLANK);
    }
    
    /**
     * Space benchmark keys use the ServiceID's string form after the "ClusterBenchmark_" prefix.
     */
    private String createSpaceBenchmarkPanelName(ServiceID spaceServiceID) {
        return "ClusterBenchmark_" + spaceServiceID;
    }
	
    private String createClusterBenchmarkPanelName(String clusterName) {
        // For example, cluster "c1" is registered as "ClusterBenchmark_c1".
        return "ClusterBenchmark_" + clusterName;
    }
    
    private String createClusterStatisticsPanelName(String clusterName) {
        // For example, cluster "c1" is registered as "ClusterStatistics_c1".
        return "ClusterStatistics_" + clusterName;
    }
    
    private String createStatisticsPanelName(ServiceID serviceID) {
        return "SingleSpaceStatistics_" + serviceID;
    }
    
    /**
     * Disables both undeploy controls. Each may still be null if its setter has not run yet.
     */
    void buttonsFalse() {
        if (undeploy != null)
            undeploy.setEnabled(false);
        if (undeployMenuItem != null)
            undeployMenuItem.setEnabled(false);
    }

    /**
     * Stores the cluster as currentCluster, has the dialog rebuild its view with the given flags,
     * and registers the shared cluster panel the first time only.
     */
    public void showClusterPanel(EditCluster editCluster,
    		boolean isClusterMemberSelected,
    		boolean isServiceManagerThreadPaused,
    		boolean isAddOperationsNode) {
        currentCluster = editCluster;
        _clusterViewDialog.setClusterView(editCluster, true, 
                isClusterMemberSelected, 
                isServiceManagerThreadPaused,
                isAddOperationsNode);        
        if (!isClusterViewInitialized) {
            displayControl.addDisplayComponent(_clusterViewDialog.getClusterPanel(), 
                                               "ClusterGraph");
            isClusterViewInitialized = true;
        }
        displayControl.display(_clusterViewDialog.getClusterPanel(), "ClusterGraph");
    }

    private void
          selectSpaceStatisticsPanel(IJSpace spaceProxy, ServiceID spaceID,
                                     String spaceName) {
        try {
            StatisticPanel statistic = statisticsPerSpace.get(spaceID);
            String statisticsPanelName = createStatisticsPanelName(spaceID);
            
            // The space proxy and name are bound only when the panel is first created for this
            // ServiceID.
            if (statistic == null) {
                statistic = new StatisticPanel(_mainUI);
                statistic.setSpace(spaceProxy, spaceName);
                statisticsPerSpace.put(spaceID, statistic);
                displayControl.addDisplayComponent(statistic, statisticsPanelName);
            }
                
            displayControl.display(statistic, statisticsPanelName);
        } catch (Exception e) {
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug(e.toString(), e);
            }
        }
    }
    
    void setWaitCursor() {
        // Sets the cursor on whichever panel is currently displayed, not on the whole window.
        UIHelper.setWaitCursor(displayControl.getCurrentDisplay());
    }

    void setDefaultCursor() {
        UIHelper.setDefaultCursor(displayControl.getCurrentDisplay());
    }    
    
    @Override
    public void serviceAdded(ServiceItem item) {
        // New monitors are added to the graph, and failures are shown in an error dialog. New
        // spaces are forwarded to the cluster panel only if one exists.
        if (item.service instanceof ProvisionMonitor) {
            try {
                opStringGraph.addMonitor(item);
            }
            catch (Exception e) {
                UIHelper.showError(e, "Adding a GSM to the graph");
            }
        }
        else if (item.service instanceof IJSpace) {
          ClusterPanel clusterPanel = _clusterViewDialog.getClusterPanelComponent();
          if (clusterPanel != null) {
             clusterPanel.spaceAdded(item);
          }
        }        
        
        JComponent currentComp = displayControl.getCurrentDisplay();        
        // The graph is redrawn only while it is the current display, and only for a monitor or
        // processing-unit service.
        if(currentComp != null && currentComp instanceof OpStringGraph &&
           (item.service instanceof ProvisionMonitor ||
            item.service instanceof PUServiceBean)) {
            opStringGraph.display(true);
        }
    }

    @Override
    public void serviceRemoved(ServiceItem item) {
        if (item.service instanceof ProvisionMonitor) {
            opStringGraph.removeMonitor((ProvisionMonitor)item.service);
        }
        else if (item.service instanceof IJSpace) {
            ClusterPanel clusterPanel = _clusterViewDialog.getClusterPanelComponent();
            if (clusterPanel != null) {
                clusterPanel.removeSpace(item.serviceID);
            }
       }
        
        // Once no monitor remains, the blank panel replaces whatever was on display.
        if(Repository.getInstance().getMonitorCount() == 0)
           displayControl.display(blankPanel, BLANK); 
        
        // Runs for every removed service, so any JEE configuration cached under that ServiceID is
        // cleared.
        jEEConfigurationPanelsContainer.clear(item.serviceID);
    }

    @Override
    public void serviceChanged(ServiceItem item) {
    }

    @Override
    public void notify(ProvisionMonitorEvent pme, String hostAddress) {
        try {
            int action = pme.getAction();
            JComponent currentComp = displayControl.getCurrentDisplay();
            // Only action code 7 is handled here: the event's operational string is undeployed
            // from the graph, and the graph is redrawn if it is on display. Every other action is
            // ignored.
            switch(action) {
                case 7:
                    opStringGraph.undeploy(pme.getOperationalString());
                    if (currentComp != null && currentComp instanceof OpStringGraph) {
                        setWaitCursor();
                        opStringGraph.display(false);
                        setDefaultCursor();
                    }
                    break;
                default:
                    break;
            }
        }catch(Throwable t) {
            // Any Throwable, including errors, is shown in a dialog rather than passed to the
            // event source.
            UIHelper.showError(t, "Processing a RemoteEvent from a GSM");
        }
    }

    /**
     * Removes the first node found for the named deployment under the model's lock, then signals a
     * structure change from the root. When the root is left with no children, both undeploy
     * controls are disabled.
     */
    void removeOpStringTreeNodes(String name) {
        DefaultTreeModel treeModel = (DefaultTreeModel)theTree.getModel();
        DefaultMutableTreeNode root = (DefaultMutableTreeNode)treeModel.getRoot();
        DefaultMutableTreeNode node = findOpStringTreeNode(root, name);
        if (node != null) {
            synchronized(treeModel) {
                treeModel.removeNodeFromParent(node);
                treeModel.nodeStructureChanged(root);
                if(root.getChildCount() == 0)
                   { undeploy.setEnabled(false);
                     undeployMenuItem.setEnabled(false);
                   }
            }
        }
    }
    
    /**
     * Depth-first search that checks the node itself before its children and returns the first
     * match, or null when no deployment has that name.
     */
    DefaultMutableTreeNode findOpStringTreeNode(DefaultMutableTreeNode node, String name) {
        DefaultMutableTreeNode opNode = null;
        Object uo = node.getUserObject();
        if (uo instanceof TreeWorker.OpStringHolder) {
            TreeWorker.OpStringHolder ops = (TreeWorker.OpStringHolder)uo;
            if (ops.getOpString(false).getName().equals(name)) {
                opNode = node;
            }
        }
        if (opNode == null && node.getChildCount() >= 0) {
            for (Enumeration e = node.children(); e.hasMoreElements(); ) {
                DefaultMutableTreeNode n = (DefaultMutableTreeNode) e.nextElement();
                opNode = findOpStringTreeNode(n, name);
                if (opNode != null) {
                    break;
                }
            }
        }
        return opNode;
    }
    
    class TreeMouseHandler extends MouseAdapter {        
        @Override
        public void mouseClicked(MouseEvent e) {
        	if (e.getClickCount() > 1) {
        		TreePath path = theTree.getPathForLocation(e.getX(), e.getY());
                if(path == null) {
                    return;
                }
                Object selTreeComponent = path.getLastPathComponent();
                if(selTreeComponent instanceof DefaultMutableTreeNode) {
                    DefaultMutableTreeNode selNode = (DefaultMutableTreeNode)selTreeComponent;
            		if (selNode instanceof JeePUServiceNode) {
            			String url = "http://" + selNode.toString();
            			JSpaceUIUtils.showInBrowser(_mainUI, url, LOGGER);
            		}
            	}
        	}
        }
        @Override
        public void mouseReleased(MouseEvent e) {
            // Popups are handled on release, and only for the right mouse button.
            maybeShowPopup(e);
        }
        
        private void maybeShowPopup(MouseEvent e) {
            if (!SwingUtilities.isRightMouseButton(e)) {
                return;
            } 
            TreePath path = theTree.getPathForLocation(e.getX(), e.getY());
            if(path == null) {
                if (LOGGER.isDebugEnabled()) {
                    LOGGER.debug("Selected TreePath is NULL");
                }
                return;
            }
            
            Object selNode = path.getLastPathComponent();
            if(selNode instanceof DefaultMutableTreeNode) {
                // The clicked path is selected first, which also starts the normal view dispatch
                // for that node.
                theTree.setSelectionPath(path);
                Object uo = ((DefaultMutableTreeNode)selNode).getUserObject();
                doShowPopup(e, uo, (TreeNode) selNode);
            }
        }
        
        /**
         * The menu depends on the node. Processing Units gets the shared roots menu. A deployment
         * gets Undeploy and Update. A processing unit instance gets Restart and launch items. An
         * embedded space gets a go-to-space item. The menu appears only if something was added.
         */
        private void doShowPopup(final MouseEvent e, Object uo, TreeNode selNode) {
            JPopupMenu popup = null;
            if(selNode.toString().equals("Processing Units")) {
                _rootsPopupMenu.show(e.getComponent(), e.getX(), e.getY()); 
                return;
            }
            else if(uo instanceof TreeWorker.OpStringHolder) {
                final TreeWorker.OpStringHolder oh = (TreeWorker.OpStringHolder)uo;
                if(!oh.svcGridDeployment){
                    // This local item shadows the undeploy field. Its listener passes the item
                    // itself, so it is disabled once the undeploy is confirmed.
                    JMenuItem undeploy = new JMenuItem("Undeploy");
                    undeploy.addActionListener(new ActionListener() {
                        @Override
                        public void actionPerformed(ActionEvent e) {
                            handleUndeploy(oh, undeploy);
                        }
                    });
                    
                    if(!hasProvisionPUPermission(oh) ||  oh.isUndeploying())
                        undeploy.setEnabled(false);
                    
                    JMenuItem update = new JMenuItem("Update");
                    // Update is enabled only when the deployment was loaded from a file that still
                    // exists. When the major Java version is 4, the file is built from the URL
                    // text and its existence is not checked.
                    URL loadedFrom = oh.getOpString(false).loadedFrom();
                    if(loadedFrom == null) {
                        update.setEnabled(false);
                    }
                    else {
                        File f = null;
                        int jvmVersion = JavaUtils.getMajorJavaVersion();
                        if (jvmVersion == 4) {
                            f = new File(loadedFrom.toExternalForm());
                        }
                        else {
                            try {
                                f = new File(new URI(loadedFrom.toString()));
                                if (!f.exists()) {
                                   update.setEnabled(false);
                                }
                            } catch(Exception e1) {
                               update.setEnabled(false);
                            }
                        }
                    }
                    update.addActionListener(new ActionListener() {
                        @Override
                        public void actionPerformed(ActionEvent e) {
                            Component comp = 
                                SwingUtilities.getRoot(displayControl.getCurrentDisplay());
                            try {
                                // Redeploys from the display control's last path, using the
                                // deployment and its primary monitor, and shows any failure in an
                                // error dialog.
                                DeployUpdate.exec(comp, 
                                                  displayControl.getLastPath(), 
                                                  oh.getOpString(false), oh.getPrimary());
                            } catch(Exception e1) {
                                UIHelper.showError(e1, "Updating Deployment");
                            }
                        }
                    });
                    if(popup == null)
                        popup = new JPopupMenu();
                    popup.add(undeploy);
                    popup.add(update);  
                }                
            }else if(uo instanceof TreeWorker.ServiceHolder) {
                final TreeWorker.ServiceHolder sh = (TreeWorker.ServiceHolder)uo;
                // The JMX URL comes from the service item first. Otherwise it is built from the
                // jndiUrl of the space container's configuration, using the holder's instance
                // before its item. Failures are logged as warnings.
                jmxServiceUrl = sh.item == null ? null : JSpaceUtilities.getJMXConnectionUrl(sh.item);
                try{
                    if(jmxServiceUrl == null){
                        IJSpaceContainerAdmin containerAdmin = null;
                        if(sh.instance != null){
                            if (sh.instance.getService() instanceof IJSpace) {
                                IJSpace spaceProxy = (IJSpace)sh.instance.getService();
                                containerAdmin = 
                                    (IJSpaceContainerAdmin)spaceProxy.getDirectProxy().getContainer();
                            }
                        }                   
                        else if(sh.item != null && sh.item.service instanceof IJSpace) {
                             IJSpace spaceProxy = (IJSpace)sh.item.service;
                             containerAdmin = 
                                    (IJSpaceContainerAdmin)spaceProxy.getDirectProxy().getContainer();
                        }
                        if(containerAdmin != null) {
                            ContainerConfig containerConfig = containerAdmin.getConfig();
                            jmxServiceUrl = JMXUtilities.createJMXUrl(containerConfig.jndiUrl);
                        }
                    }
                }catch(Exception exc){LOGGER.warn(exc.toString(), exc);}
                  
                // An empty description is used when the holder has none, so the menu text reads
                // "Restart ".
                final String descr = sh.getDescription() != null ? sh.getDescription() : "";
    
                final TreeNode parentNode = selNode.getParent();
                // Restart is offered only for instances directly under a PURootNode. For a secured
                // service it is enabled only when MANAGE_PU is granted; for an unsecured one it
                // stays enabled.
                if (parentNode != null 
						&& parentNode instanceof TreeWorker.PURootNode) {
                	SecuredService securedServiceOwner = sh.getSecuredService();
                	if (popup == null) {
                		popup = new JPopupMenu();
                	} 

					JMenuItem restartPUInstanceMenuItem = new JMenuItem(
							"Restart " + descr);
					popup.add(restartPUInstanceMenuItem);
					try {
						if (securedServiceOwner != null
								&& securedServiceOwner.isServiceSecured()) {
							ServiceID securedServiceID = sh.getSecuredServiceID();
							SecuredService securedService = sh.getSecuredService();
							boolean isManagePUPermitted = JSpaceUIUtils
									.hasPermittedPermission(securedService,
											securedServiceID, 
											GridAuthority.GridPrivilege.MANAGE_PU, true);
							JSpaceUIUtils.hasPermittedPermission(securedService,
									                             securedServiceID,
									                             MonitorAuthority.MonitorPrivilege.MONITOR_PU, 
									                             true);
							restartPUInstanceMenuItem.setEnabled(isManagePUPermitted);
						}
					} catch (Exception exc) {
						if (LOGGER.isErrorEnabled()){
							LOGGER.error(exc.toString(), exc);
						}
					}

					// The restart action is attached only when the grandparent holds the
					// deployment's OpStringHolder. Otherwise the item is shown but does nothing.
					final DefaultMutableTreeNode parentParentTreeNode = (DefaultMutableTreeNode) parentNode.getParent();
					if (parentParentTreeNode != null) {
						final Object userObject = parentParentTreeNode.getUserObject();
						if (userObject instanceof TreeWorker.OpStringHolder) {
							restartPUInstanceMenuItem.addActionListener(new ActionListener() {
	
										@Override
										public void actionPerformed(ActionEvent actionEvent) {
											// After a yes answer, the instance is relocated
											// through the holder's monitor, to the GSC ID the main
											// UI reports for that service. Failures are only
											// logged.
											int returnValue = JOptionPane.showConfirmDialog( 
												_mainUI,
												"<HTML>Are you sure you want to restart <FONT COLOR=BLUE>" 
												+ descr	+ "</FONT> Processing Unit Instance?<HTML>",
												"Restart Processing Unit Instance",
												JOptionPane.YES_NO_OPTION,
												JOptionPane.INFORMATION_MESSAGE);
	
											if (returnValue != JOptionPane.YES_OPTION) {
												return;
											}
	
											TreeWorker.OpStringHolder opStringHolder = (TreeWorker.OpStringHolder) userObject;
											String opStringName = opStringHolder.getOpString(false).getName();
											GSM gsm = (GSM) opStringHolder.monitor;
											ServiceID serviceToRelocate = sh.item.serviceID;
											ServiceID gscToRelocateTo = _mainUI.getGscOwnerServiceID(serviceToRelocate);
											try {
												gsm.relocate(opStringName,
														     serviceToRelocate,
														     gscToRelocateTo, null);
											} catch (Exception exc) {
												if (LOGGER.isErrorEnabled()) {
													LOGGER.error(exc.toString(), exc);
												}
											}
										}
									});
						}
					}
				}

				// Launch menu items are added only for service nodes three levels below the
				// Processing Units root, and only when the item holds a service object.
				if (sh != null && sh.item != null &&
					selNode.getParent() != null && 
					selNode.getParent().getParent() != null &&
					selNode.getParent().getParent().getParent() != null &&
					selNode.getParent().getParent().getParent().equals(TreeWorker.puRoot)) {
					Object serviceObj = sh.item.service;
					if (serviceObj != null) {
                        if (popup == null) 
                            popup = new JPopupMenu();
                        HostGSCsComponent.addLaunchToSpacesMenuItems(popup,
                            serviceObj, _mainUI);
                    }
                }
            }             
            else if(uo instanceof SpaceServiceDescriptor) {
               SpaceServiceDescriptor spaceServiceDescriptor = 
                    (SpaceServiceDescriptor)uo;
               String type = spaceServiceDescriptor.getType();
               // Only embedded spaces get a go-to-space item; other space descriptor types produce
               // no menu.
               if(type.equals("embedded")) { 
                  if(popup == null)
                     popup =  new JPopupMenu();
                  
                  String spaceContainerName = 
                      spaceServiceDescriptor.getSpaceContainerName();
                  String spaceName = spaceServiceDescriptor.getSpaceName();
                  ServiceID spaceID = spaceServiceDescriptor.getServiceID();
                  
                  HostGSCsComponent.addGoToSpaceMenuItem(spaceContainerName, 
                      spaceName, null, spaceID, _mainUI, popup);
               }
            }
            if(popup != null) {
                // Packed before showing so the menu is sized to the items added above.
                popup.pack();
                popup.show(e.getComponent(), e.getX(), e.getY());
            }
        }
        
    }

    class TableChangeListener implements Observer {
        @Override
        public void update(Observable o, Object arg) {
            // Change events can arrive before setDisplayControl has run, so they are ignored until
            // then.
            if (displayControl == null)
                return;
            displayControl.refresh();
        }
    }
 
    class BlankPanel extends JPanel {};

    @Override
    public void setMenuItems(JMenuItem[] menuItems) {
        // Same lookup as the toolbar setter: only the item whose accessible name is "undeploy" is
        // kept, starts disabled, and gets an UndeployHandler.
        for (JMenuItem menuItem : menuItems) {
            String name = menuItem.getAccessibleContext().getAccessibleName();
            if (name.equals("undeploy")) {
                undeployMenuItem = menuItem;
                undeployMenuItem.setEnabled(false);
                undeployMenuItem.addActionListener(new UndeployHandler());
            }
        }        
    }

    /**
     * Does nothing while the deployment is already undeploying. After doUndeploy returns true, the
     * holder is marked as undeploying and the passed and shared controls are disabled; null
     * entries in the array are skipped.
     */
    private void handleUndeploy(TreeWorker.OpStringHolder oh, AbstractButton ... undeployButtons) {
        if (!oh.isUndeploying()) {
            if (doUndeploy( oh.getOpString(false), oh.deployAdmin)) {
                oh.setUndeploying(true);
                if(undeployButtons != null) {
                    for (AbstractButton undeployButton : undeployButtons) {
                        if (undeployButton != null)
                            undeployButton.setEnabled(false);
                    }
                }
                undeploy.setEnabled(false);
                undeployMenuItem.setEnabled(false);
             }
         }
    }
    
    /**
     * Opens a non-modal progress dialog from the timer thread. Its dialog field stays null unless
     * the task actually ran, which is why the undeploy thread checks it before disposing.
     */
    class WaitingToUndeployTask extends TimerTask{
        String deployName;
        JDialog dialog;
        WaitingToUndeployTask(String deployName){
            this.deployName = deployName;
        }
        @Override
        public void run(){
            JOptionPane pane = new JOptionPane(
                "<html><font color=black>Undeploying the </font><font color=blue>"
                + deployName + "</font> <font color=black>deployment, <br>" +
                "service termination in process ...</font></html>",
                JOptionPane.INFORMATION_MESSAGE);
            dialog = pane.createDialog(_mainUI, "Undeployment In Progress");
            dialog.setModal(false);
            dialog.setVisible(true);
        }
    }
    
    /**
     * Returns false only when the user declines. Otherwise it returns true as soon as the undeploy
     * thread starts, or right away when deployAdmin is null, without waiting for the result.
     */
    boolean doUndeploy(final OperationalString opString, final DeployAdmin deployAdmin) {
        final String opStringName = opString.getName();
        int option = JOptionPane.showConfirmDialog(_mainUI, 
                "Undeploy the [" + opStringName + "] application ?", 
                "Undeploy Confirmation",
                JOptionPane.YES_NO_OPTION);

        if (option != JOptionPane.YES_OPTION) {
            return false;
        }

        if (deployAdmin != null) { 
            // A daemon timer, so a pending progress dialog never keeps the JVM alive.
            final Timer taskTimer = new Timer(true);
            long now = System.currentTimeMillis();
            final WaitingToUndeployTask waitingToUndeployTask = 
                                      new WaitingToUndeployTask(opString.getName());
            // The progress dialog appears only if the undeploy is still running 5000 ms later, so
            // a quick undeploy never shows it.
            taskTimer.schedule(waitingToUndeployTask,new Date(now+5000));

            Runnable doUndeploy = new Runnable() {
                @Override
                public void run() {
                   try {
                       deployAdmin.undeploy(opStringName);
                   } catch (OperationalStringException e1) {
				       if (LOGGER.isErrorEnabled()) {
                           LOGGER.error(e1.toString(), e1);
                       }
                       return;
                   } catch (Exception e1) {
                       if (LOGGER.isErrorEnabled()) {
                           LOGGER.error(e1.toString(), e1);
                       }
                       waitingToUndeployTask.cancel();
                       int option = JOptionPane.showConfirmDialog(_mainUI,
                               "<html>Exception: <font color=red>" +
                                       e1.getClass().getName() +
                                       "</font><br> undeploying [<font color=blue>" +
                                       opStringName + "</font>] application," +
                                       "<br>force removal?</html>",
                               "Undeploy Removal Confirmation",
                               JOptionPane.YES_NO_OPTION);
                       if (option != JOptionPane.YES_OPTION) {
                           return;
                       }
                       opString.setDeployed(0);
                       opStringGraph.undeploy(opString);
                       removeOpStringTreeNodes(opString.getName());
                       OperationalString[] nested = opString.getNestedOperationalStrings();
                       for (int i = 0; i < nested.length; i++) {
                           removeOpStringTreeNodes(nested[i].getName());
                       }
                       return;
                   } finally {
                       // Runs on every exit path: cancelling the timer drops a dialog that has not
                       // yet appeared, and a dialog that has appeared is disposed.
                       taskTimer.cancel();
                       if(waitingToUndeployTask.dialog != null) {
                           waitingToUndeployTask.dialog.dispose();
                       }
                   }
                }
            };
            Thread t = new Thread(doUndeploy);
            t.start();
        }
        else {
            if (LOGGER.isInfoEnabled()) {
                LOGGER.info("Unknown DeployAdmin, unable to undeploy");
            }
            return true;
        }
        return true;
    }
    
    /**
     * Re-renders the selection only when the selected node has a grandparent and is tied to the
     * authenticated service. That means a cluster Operations child for spaces, a space descriptor
     * whose ServiceID matches, an instance node for a GSM or GSC, or a deployment, event-container
     * or remote-services node for a GSM.
     */
    @Override
    public void serviceAuthenticated(ServiceItem serviceItem,
            boolean isLoginSucceed,
            Authentication authentication,
            String failureMessage) {
        TreePath selTreePath = theTree.getSelectionPath();
        if (selTreePath != null) {
            DefaultMutableTreeNode selTreeNode = (DefaultMutableTreeNode) selTreePath.getLastPathComponent();
            if (selTreeNode != null) {
                DefaultMutableTreeNode parentTreeNode = (DefaultMutableTreeNode) selTreeNode.getParent();
                if (parentTreeNode != null) {
                    DefaultMutableTreeNode parentParentTreeNode = (DefaultMutableTreeNode) parentTreeNode.getParent();
                    if (parentParentTreeNode != null) {
                        Object userObj = selTreeNode.getUserObject();
                        Object userParentObj = parentTreeNode.getUserObject();
                        Object userParentParentObj = parentParentTreeNode.getUserObject();
                        if ((serviceItem.service instanceof IJSpace &&
                             userParentObj.equals("Operations") &&
                             userParentParentObj instanceof EditCluster) ||
                             (userParentObj instanceof SpaceServiceDescriptor &&
                             ((SpaceServiceDescriptor)userParentObj).getServiceID().equals(serviceItem.serviceID)) ||   //RemoteSpace
                             (userObj instanceof SpaceServiceDescriptor &&
                             ((SpaceServiceDescriptor)userObj).getServiceID().equals(serviceItem.serviceID)) ||   //SpaceName                             
                            ((serviceItem.service instanceof GSM || serviceItem.service instanceof GSC) &&     //GSM||GSC
                                        userObj instanceof TreeWorker.ServiceHolder &&
                                        userParentObj.toString().equals("Processing Unit Instances")) ||                             
                            (serviceItem.service instanceof GSM &&  //GSM
                                        (userObj instanceof TreeWorker.OpStringHolder ||
                                        selTreeNode instanceof EventContainersNode ||
                                        selTreeNode instanceof RemoteServicesNode))) {
                           // Uses the thread-pool path rather than the selection executor.
                           initViewForSelectedTreeNode(false);
                        }
                    }
                }
            }  
        }
    }

    public void clearBenchmarks() {
        // Later benchmark selections build new panels, because both caches are emptied.
        benchmarkPanelsPerCluster.clear();
        benchmarkPanelsPerSpace.clear();
     }
    
    /**
     * Unsecured deployments always allow provisioning. A secured one needs a stored authentication
     * for its ServiceID that grants PROVISION_PU; with no stored authentication the answer is
     * false.
     */
    protected boolean hasProvisionPUPermission(TreeWorker.OpStringHolder oh) {
        if (oh.isSecured()) {
            ServiceID securedServiceID = oh.getSecuredServiceID();
            Authentication authentication = 
                SecurityServicesRepository.getInstance().getSecurityAuthentication(securedServiceID);
            if (authentication != null && 
                authentication.getGrantedAuthorities().isGranted(GridAuthority.GridPrivilege.PROVISION_PU)) {
                return true;
            } else {
                return false;
            }
        }
        
        return true;
    }
}
