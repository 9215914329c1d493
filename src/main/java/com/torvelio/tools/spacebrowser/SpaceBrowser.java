/*
 * Builds the space-browser view of an admin console: a docked split with a tree of discovered
 * containers, spaces and clusters on the left and one detail panel on the right. Discovery events
 * reach SpaceBrowserMainContainer, pass through a lookup listener to service managers, and end in
 * addContainerTree and addSpaceNode, which create nodes and register them in tables keyed by proxy
 * and by ServiceID. The remove methods unwind those tables and turn nodes into stale placeholders.
 * Every selection, by mouse, keyboard or code, ends in doNodeSelected, which checks permissions
 * and fills the right panel. getMainPanel must run first, since it sets the logger and creates the
 * single instance.
 */
package com.torvelio.tools.spacebrowser;

import com.mileren.admin.security.AuthenticationListener;
import com.mileren.admin.security.SecurityServicesRepository;
import com.mileren.admin.ui.AdminUIThreadPool;
import com.mileren.admin.ui.IServiceGridUIComponent;
import com.mileren.admin.ui.MainUI;
import com.mileren.admin.ui.ResourceBundleHandler;
import com.mileren.admin.ui.grid.Repository;
import com.mileren.admin.ui.grid.views.NoPermissionsView;
import com.mileren.cluster.activeelection.InactiveSpaceException;
import com.mileren.cluster.activeelection.SpaceMode;
import com.mileren.internal.client.spaceproxy.IDirectSpaceProxy;
import com.mileren.internal.cluster.SpaceClusterInfo;
import com.mileren.internal.jmx.JMXUtilities;
import com.mileren.security.Authentication;
import com.mileren.security.authorities.MonitorAuthority;
import com.mileren.security.authorities.Privilege;
import com.mileren.security.authorities.SpaceAuthority;
import com.mileren.security.service.SecuredService;
import com.mileren.server.space.suspend.SuspendInfo;
import com.mileren.server.space.suspend.SuspendType;
import com.mileren.start.SystemInfo;
import com.mileren.start.SystemLocations;
import com.torvelio.core.Constants;
import com.torvelio.core.CreateException;
import com.torvelio.core.IJSpace;
import com.torvelio.core.IJSpaceContainer;
import com.torvelio.core.NoSuchNameException;
import com.torvelio.core.admin.ContainerConfig;
import com.torvelio.core.admin.IInternalRemoteJSpaceAdmin;
import com.torvelio.core.admin.IJSpaceContainerAdmin;
import com.torvelio.core.admin.IRemoteJSpaceAdmin;
import com.torvelio.core.admin.LostConnectionException;
import com.torvelio.core.admin.RuntimeHolder;
import com.torvelio.core.admin.SpaceConfig;
import com.torvelio.core.client.JSpaceContainerProxyWrapper;
import com.torvelio.core.client.JSpaceProxyWrapper;
import com.torvelio.core.cluster.ClusterMemberInfo;
import com.torvelio.examples.benchmark.BenchmarkListener;
import com.torvelio.kernel.JSpaceUtilities;
import com.torvelio.tools.IServiceManager;
import com.torvelio.tools.LookupServiceListener;
import com.torvelio.tools.PrimaryBackupIndicationListener;
import com.torvelio.tools.cluster.EditCluster;
import com.torvelio.tools.cluster.FileFilterExt;
import com.torvelio.tools.cluster.view.ClusterTree;
import com.torvelio.tools.cluster.view.ClusterViewDlg;
import com.torvelio.tools.cluster.view.ServiceManagerImpl;
import com.torvelio.tools.spacebrowser.benchmark.BenchMarkPanel;
import com.torvelio.tools.spacebrowser.benchmark.BenchMarkPanelFactory;
import com.torvelio.tools.spacebrowser.benchmark.ClusterBenchMarkPanel;
import com.torvelio.tools.spacebrowser.statistics.ClusterStatisticPanel;
import com.torvelio.tools.spacebrowser.statistics.StatisticPanel;
import com.torvelio.tools.spacebrowser.statistics.space_operations.SpaceColorMap;
import com.torvelio.tools.spacebrowser.utils.IconsRepository;
import com.torvelio.tools.spacebrowser.utils.JConsoleUIUtils;
import com.torvelio.tools.spacebrowser.utils.JSpaceUIUtils;
import com.torvelio.tools.spacebrowser.utils.ProgressThread;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.rmi.ConnectException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.management.MBeanServerConnection;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import net.infonode.docking.RootWindow;
import net.infonode.docking.SplitWindow;
import net.infonode.docking.View;
import net.infonode.docking.properties.RootWindowProperties;
import net.infonode.docking.theme.DockingWindowsTheme;
import net.infonode.docking.theme.ShapedGradientDockingTheme;
import net.infonode.docking.util.DockingUtil;
import net.infonode.docking.util.ViewMap;
import net.jini.core.lookup.ServiceID;
import net.jini.core.lookup.ServiceItem;

import org.isqlviewer.sql.DatabaseConnection;
import org.isqlviewer.ui.MainFrame;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;

/**
 * Reached through getInstance once getMainPanel has built it. As an ActionListener it handles only
 * the cluster Close popup item; as an AuthenticationListener it re-runs the current selection
 * after a login; as a BenchmarkListener it shows benchmark errors in the shared exception dialog.
 */
public  class SpaceBrowser implements Constants.LookupManager,ActionListener,AuthenticationListener,BenchmarkListener {

    /********** sub-components' enable/disable state - BEGIN ******************/
    protected Vector<JComponent> spaceEnableComp;
    /**
     * Control groups switched together by setEnable. initEnabledComponts puts the ping button and
     * both ping menu items in spaceEnableComp and leaves containerEnableComp empty. Both vectors
     * are null until jbInit reaches initEnabledComponts, so setEnable must not be called on them
     * before that point.
     */
    protected Vector<JComponent> containerEnableComp;

    /**
     * The last node that doNodeSelected handled. A repeat selection of the same node is ignored,
     * and serviceAuthenticated sets this to null to force the current node to be handled again.
     */
    private DefaultMutableTreeNode curSelectedNode;
    /**
     * The path last passed to doNodeSelected(TreePath). Cluster member nodes hand it to the
     * cluster tree's performNodeAction, and closeCluster selects its parent path after a cluster
     * node is removed.
     */
    private TreePath curSelPath;

    /** Maps of docked views */
    private ViewMap viewMap;
    /**
     * Receives each space node that removeSpaceNode has turned into a stale placeholder. It runs
     * on its own thread, started at the end of the constructor, and exit puts it to sleep.
     */
    private StaleServiceCleanerThread m_StaleServiceCleaner;
    /** container tree node to container name */
    private final Map<DefaultMutableTreeNode, String > m_containerMutableNode = new HashMap<DefaultMutableTreeNode, String>();
    /** this map of ServiceID to DefaultMutableTreeNode */
    private final Hashtable<ServiceID, DefaultMutableTreeNode> m_serviceIDtable = new Hashtable<ServiceID, DefaultMutableTreeNode>();

    /**
     * A double hashtable with proxy objects as its keys and DefaultMutable Treenodes as its values
     *
     */
    final Hashtable<Object, DefaultMutableTreeNode> m_proxyServiceTable = new Hashtable<Object, DefaultMutableTreeNode>();

    /**
     * Resource keys read through JSpaceUIUtils.getResources. The returned arrays are read at fixed
     * positions (icons[5], tooltipText[5], spaceMenus[0] and [2], conMenus[5] and [6]), so the
     * resource lists must keep that order.
     */
    private static final String TOOLBAR_ICONS     = "toolbar.icons";
    private static final String TOOLBAR_TIPS	  = "toolbar.tips";
    private static final String CONTAINER_MENU    = "container.menu";
    private static final String CONTAINER_MENU_ICON = "container.menu.icon";
    private static final String SPACE_MENU 		  = "space.menu";
    private static final String SPACE_MENU_ICON	  = "space.menu.icon";
    private static final String SPACE_CONFIG      = "space.config";
    private static final String CONFIG_LABEL      = "config.label";
    /**
     * Texts of the fixed leaves under each space and cluster. doNodeSelected, the popup handler
     * and TreeRenderer recognise nodes by comparing the user object or node text with these
     * strings, so editing one changes which code runs for a node as well as its caption.
     */
    public  static final String CLASSES_LABEL     = "Data Types";
    public  static final String TRANSACTIONS_LABEL= "Transactions";
    public  static final String SQL_LABEL         = "Query";
    public  static final String STATISTICS_LABEL  = "Statistics";
    public  static final String CONNECTIONS_LABEL = "Connections";
    public  static final String BENCHMARK_LABEL   = "Benchmark";
    /**
     * Text of the node placed between a cluster node and its operation leaves. A leaf counts as a
     * cluster operation only when its parent's user object equals this label.
     */
    public  static final String OPERATIONS_NODE_LABEL   = "Operations";
    /**
     * Caption of the root under which every container node is inserted; selecting it shows the
     * spaces overview table.
     */
    private static final String SPACES_LABEL      = "Spaces";
    /**
     * Caption of the second top-level node; cluster nodes are inserted under it by addClusterTree.
     */
    public static final String CLUSTER_ROOT   = "Clusters";

    //sql
    public static final String SELECT="SELECT * FROM SYSTABLES";
    /**
     * Appended by initQueryPanel to any query other than SELECT before it runs. For example,
     * "SELECT * FROM Person" runs as "SELECT * FROM Person WHERE rownum<5000".
     */
    public static final String QUERY_CLUSTER_LIMIT=" WHERE rownum<5000";
    public static final String PERSISTENT_LRU_MENU_ITEM_NAME  = "Display Persistent LRU Space Metrics";
    public static final String SAVE_LOCATORS_MENU_ITEM_NAME  = "Save Locators Details";
    
    /**
     * Message shown when an inspected object can not be found in the space.
     */
    public static final String MESSAGE_OBJECT_DOES_NOT_EXIST = "Unable to inspect object. It can not be found, probably was already been removed from the space.";
    /**
     * The privileges tried in this order by the array form of handleSecuredServiceView. One
     * granted privilege is enough to open the Query or Benchmark views of a space or cluster.
     */
    public static final SpaceAuthority.SpacePrivilege[] SPACE_PRIVILIGIES = new SpaceAuthority.SpacePrivilege[] {SpaceAuthority.SpacePrivilege.ALTER, SpaceAuthority.SpacePrivilege.EXECUTE, SpaceAuthority.SpacePrivilege.READ, SpaceAuthority.SpacePrivilege.TAKE, SpaceAuthority.SpacePrivilege.WRITE, SpaceAuthority.SpacePrivilege.CREATE};

    /**
     * Loaded from the class path in the constructor, before jbInit builds the other components.
     */
    ImageIcon QUESTION_ICON ;
    ImageIcon EXCEPTION_ICON ;

    /** to store locahost's name */
    String localhost;

    /**
     * The cluster view used by the applications side. Clusters and member IDs are added to it
     * alongside _clusterViewBrowser, and removeClusterNode drops clusters from both.
     */
    private ClusterViewDlg _clusterViewApplications;

    /** models */
    private SpaceTreeNode selectedSpaceNode = null;
    /**
     * Statistics panels keyed by a space's object ID, so revisiting a space reuses its panel.
     * removeSpaceNode stops the panel's refresh and drops the entry when the space goes away.
     */
    private final Map<Object, StatisticPanel> statisticsPerSpace = new Hashtable<Object, StatisticPanel>();
    /**
     * Cluster statistics panels keyed by cluster name. doNodeSelected turns refresh off for every
     * entry except the cluster whose Statistics leaf is selected.
     */
    private final Map<String, ClusterStatisticPanel> statisticsPerCluster =
        new Hashtable<String, ClusterStatisticPanel>();
    /**
     * Cluster benchmark panels keyed by cluster name, created on first use and emptied by
     * clearBenchmarks.
     */
    private final Map<String, BenchMarkPanel> benchmarkPanelsPerCluster =
        new Hashtable<String, BenchMarkPanel>();

    /**
     * all the clustered spaces.
     *   */
    private final Map<String, Set<IJSpace>> _allClusteredSpaces =  new Hashtable<String, Set<IJSpace>>();
    /**
     * Cache of the space node that getClusterDBConnection settled on for each cluster name.
     * removeSpaceNode removes the entry whose value is the departing node, so a later call
     * searches again.
     */
    private final Map<String, DefaultMutableTreeNode> _availableClusteredSpaceTreeNodeMap =  new HashMap<String, DefaultMutableTreeNode>(1);

    /**
     * Containers found through RMI, mapped to their URLs
     */
    private final Map<IJSpaceContainer, String> _rmiContainersMap = new Hashtable<IJSpaceContainer, String>();

    /**
     * The outer panel handed to the host console. It holds the docking root window and serves the
     * host's menu, toolbar and service-event calls.
     */
    private final SpaceBrowserMainContainer mainContainer = new SpaceBrowserMainContainer();
    /**
     * The right-hand detail area. Each select and update method empties it with removeAll, adds
     * one view and then validates and repaints; a step skipped here leaves the old view or a blank
     * area.
     */
    private final JPanel                    mainConfigPanel = new JPanel();
    /**
     * Static and reassigned in createDialogs. The static showException helpers check it for null,
     * while instance code calls it directly.
     */
    public static  ExceptionDialog expDialog;
    private SpaceRuntimePanel               runtimePanel;
    private SpaceTransactionsPanel          spaceTransactionsPanel;
    private SpaceConnectionsPanel           spaceConnectionsPanel;

    private ClusterTransactionsPanel clusterTransactionPanel;
    private ClusterSpaceRuntimePanel clusterRuntimePanel;
    private ClusterConnectionsPanel   clusterConnectionsPanel;
    private NoPermissionsView noMonitorPUPermissionsView;
    private NoPermissionsView noSpacePermissionsView;
    ContainerConfigPanel      containerConfigPanel;

    SpaceConfigPanel spaceConfigPanel;
    private SpacesViewPanel					spacesViewPanel;
    //toolbar buttons declarations
    private JButton pingButton;
    /**
     * Replaced with a fresh label in initLabels; getStatusBar returns whichever label is current.
     */
    private JLabel _statusBar = new JLabel();
    private final JLabel configLabel     = new JLabel();

    private final JTextArea configText = new JTextArea();

    /**
     * The grid tree. Its model is shared with the discovery threads, which lock on conTreeModel
     * while editing nodes and lookup tables.
     */
    JTree conTree;

    private DefaultTreeModel conTreeModel;
    /** Layouts * */
    private final BorderLayout mainConBorderLayout = new BorderLayout();
    private final BorderLayout configConBorderLayout = new BorderLayout();

    /** The popup menu that will appear when the user presses the right
     * mouse button over the tree.
     */
    private final  JPopupMenu popupTree = new JPopupMenu();
    /**
     * Holds the single Close item; it is shown only over a cluster node that has at least one
     * alive member.
     */
    private final JPopupMenu clusterManagementPopupMenu = new JPopupMenu();
    private JMenuItem showDumpPopupMenuItem;
    private JMenuItem launchJConsoleMenuItem;
    private JMenuItem launchJVisualVmMenuItem;
    private JMenuItem closeClusterMenuItem;
    JMenu spaceMenu;
    /** menu items * */
    private JMenuItem pingMenuItem;

    /** pop-up tree menu items */
    JMenuItem pingPopupMenuItem;
    /**
     * Created in createDialogs; discoveryListenerInit reads its service manager, so it must exist
     * before that call.
     */
    private ClusterViewDlg _clusterViewBrowser;
    //single file chooser shared by all actions
    JFileChooser m_fileChooser;

    /**
     * The SrvManager which later passed to Lookup Manager
     * for discovery event and handshaking
     */
    IServiceManager m_srvManager;

    /** ISQL Pane */
    private MainFrame _iSQLPane;
    /**
     * Created once by getMainPanel and left null until then.
     */
    private static SpaceBrowser instance;

    /**
     * Property key under which doSave stores, and the constructor reads back, the
     * semicolon-separated column names of the spaces overview.
     */
    public static final String PROP_SPACE_NETWORK_VIEW_COLUMNS = "SPACES_NETWORK_VIEW_COLUMNS";
    
    /**
     * Static map from container display name to container node. addContainerTree fills it,
     * cleanContainerTables removes an entry only when it still points at the removed node, and
     * selectSpaceNode searches through it.
     */
    private static final Hashtable<String, DefaultMutableTreeNode> containerTreeNodeTable = new Hashtable<String, DefaultMutableTreeNode>(3);

    /**
     * Mirror services by ServiceID, mapped to their full member name. These IDs count as live
     * members in isClusterHasOnlyInactiveMembers and are re-sent to both cluster views whenever a
     * cluster is built.
     */
    private final Map<ServiceID, String> _mirrorSpacesMap = new HashMap<ServiceID, String>(1);
    
    /**
     * The two visible top-level nodes; createTree puts both under a hidden root. Several methods
     * compare nodes with them by equals to decide what a click means.
     */
    private final DefaultMutableTreeNode spacesRoot =
        new DefaultMutableTreeNode(SPACES_LABEL);
    private final DefaultMutableTreeNode clusterRoot =
        new DefaultMutableTreeNode(CLUSTER_ROOT);
    private ShowDumpResultsFrame dumpResultsFrame;
    /**
     * The cluster whose panel was shown last. doNodeSelected compares it by identity to decide
     * whether a member click must rebuild the cluster panel, and the Close popup item closes this
     * cluster.
     */
    private EditCluster currentCluster = null;


    /**
     * Static and set by getMainPanel before the constructor runs; the constructor and prepareRmiGC
     * log through it.
     */
    private static Logger _logger;

    private JMenu[] _menusArray;

    private JButton[] _toolbarButtonsArray;

    private MainUI _parentFrame;

    private View treeView;

    private View serviceView;

    private RootWindowProperties rootWindowProperties;

    private RootWindow rootWindow;

    /**
     * The Java home worked out while setting up the JConsole menu item; both launch actions pass
     * it to their command builders.
     */
    private String _calculatedJavaHome;
    
    /**
     * Column names for the spaces overview, read in the constructor and passed to spacesViewPanel
     * in a finally block.
     */
    private List<String> spacesViewColumnNames;

    /**
     * Constructs a new SpaceBrowser
     */
    private SpaceBrowser(MainUI parentFrame, ClusterViewDlg clusterViewApplications) {
        // Sets the RMI garbage-collection intervals before any remote lookup, and runs outside the
        // try below.
        prepareRmiGC();

        // Any failure while building is logged at error level and the constructor carries on, so
        // the authentication listener and the cluster view link after this block are registered
        // even if the view is incomplete.
        try  {
            _parentFrame = parentFrame;
            _clusterViewApplications = clusterViewApplications;

            URL questionIconName = getClass().getResource("/image/cluster-wizard/question.gif");

            URL exceptionIconName =
                getClass().getResource("/image/browser/exceptionIcon.gif");
            QUESTION_ICON = new ImageIcon(questionIconName);
            EXCEPTION_ICON = new ImageIcon(exceptionIconName);
            // jbInit creates spacesViewPanel, which the finally block below uses, so it must run
            // first.
            jbInit();

            Properties serializing = new Properties();
            try {
                serializing = Repository.getInstance().getProperties();
                
                String spacesNetworkViewColumns = (String)serializing.get(PROP_SPACE_NETWORK_VIEW_COLUMNS);
                spacesViewColumnNames = new ArrayList<String>(5);
                if (spacesNetworkViewColumns != null ) {
                	StringTokenizer strTokenizer = new StringTokenizer(spacesNetworkViewColumns, ";" , false);
                	while ( strTokenizer.hasMoreTokens() ) {
                		String columnName = strTokenizer.nextToken();
                		spacesViewColumnNames.add(columnName);
                	}
                	if (!spacesViewColumnNames.get(0).equals("\u00a0")) {
                		spacesViewColumnNames.add(0, "\u00a0");
                	}
                }
                if (spacesViewColumnNames.size() == 0) {
                    for ( String columnName : ISpacesView.DEFAULT_COLUMN_NAMES ) {
                    	spacesViewColumnNames.add(columnName);
                    }
                }
            }
            catch (Exception e) {
                // Errors while reading stored settings are logged only at trace level; the finally
                // block still hands whatever list exists to the panel.
                if (_logger.isTraceEnabled()) {
                    _logger.trace(e.toString(),e);
                }
            }
            finally {
            	spacesViewPanel.setColumnNames(spacesViewColumnNames);
            }
            // Selecting the spaces root first puts the spaces overview in the right panel.
            setSelectedTreeNode(spacesRoot,true,false);
            // Registers the service managers that discovery events feed; it needs
            // _clusterViewBrowser from jbInit.
            discoveryListenerInit();

            // The cleaner gets this browser and runs on a named thread started at once.
            m_StaleServiceCleaner = new StaleServiceCleanerThread(this);

            new Thread(m_StaleServiceCleaner,"GS-UI-stale-service-cleaner").start();

        } catch (Exception e) {
            if (_logger.isErrorEnabled()) {
                _logger.error(e.toString(),e);
            }
        }
        // Registered after the try block so login results reach serviceAuthenticated even when
        // construction failed part-way.
        SecurityServicesRepository.getInstance().addAuthenticationListener(this);
        _clusterViewApplications.setSpaceBrowser(this);
    }

    /**
     * Adds the treenode to map. This is used when displaying this treenode
     * in the JavaSpaces architecture tree as a container root.
     *
     * @param containerDisplayName The Display name of the container
     */
    public  static void addTreeNodeToContainerTreeNodeTable(DefaultMutableTreeNode treeNode, String containerDisplayName) {
        // Keyed by display name, so a second container with the same name replaces the earlier
        // entry.
        if (_logger.isDebugEnabled()) {
            _logger.debug("-- ADD container node to map for container: " + containerDisplayName);
        }
        containerTreeNodeTable.put(containerDisplayName, treeNode);
    }

    /**
     * Removes the treenode from the containerTreeNodeTable
     *
     * @param containerDisplayName The Display name of the container
     *
     */
    public static DefaultMutableTreeNode removeTreeNodeFromContainerTreeNodeTable(String containerDisplayName) {
        // Returns the removed node, or null when the name was not registered.
        return containerTreeNodeTable.remove(containerDisplayName);
    }

    /**
     * Returns a reference to the SpaceBrowser
     *
     * @return a reference to the SpaceBrowser, null If there is none.
     */
    public static SpaceBrowser getInstance() {

        // Null until getMainPanel has run.
        return instance;
    }

    /**
     * @return Returns the parentFrame.
     */
    public MainUI getParentFrame() {
        return _parentFrame;
    }

    public SpaceTreeNode getSelectedSpaceNode() {
        return selectedSpaceNode;
    }

    /**
     * Gets a database connection of a space from the specific cluster. If the space is in the backup state,
     * the connection of another alive cluster member is returned. If no such member exists
     * then null is returned.
     *
     * @param clusterName The cluster name to take the space from.
     * @return The database connection of an available cluster member, otherwise null.
     */
    public DatabaseConnection getClusterDBConnection(String clusterName) {
        // Starts from the cached node for the cluster, then walks the member proxies in order,
        // looking each up in m_proxyServiceTable, while the current node is missing, is not a
        // SpaceTreeNode, or has mode 3. Example: no cache and members [A, B], where A's node has
        // mode 3 and B's has mode 1: the loop fetches A, goes on, fetches B and stops, and B is
        // cached and used.
        DefaultMutableTreeNode spaceTreeNode = _availableClusteredSpaceTreeNodeMap.get(clusterName);
        // Member proxies come from the browser cluster view's service manager, called with the
        // flag set to false.
        IJSpace[] curClusterSpaceProxies = _clusterViewBrowser.getServiceManager().getClusterMemberProxies(clusterName, false);
        int index = 0;
        if (_logger.isDebugEnabled()) {
            _logger.debug("getClusterDBConnection(), curClusterSpaceProxies length=" + curClusterSpaceProxies.length + ", spaceTreeNode=" + spaceTreeNode);
        }

        while (spaceTreeNode == null || !(spaceTreeNode.getUserObject() instanceof SpaceTreeNode) || ((SpaceTreeNode)spaceTreeNode.getUserObject()).getSpaceMode() == 3) {
            if (_logger.isDebugEnabled()) {
                _logger.debug("Within while, spaceTreeNode=" + spaceTreeNode);
            }
            // When every member has been tried the loop stops, keeping the node fetched last; null
            // is returned only when that last lookup found no node.
            if (index >= curClusterSpaceProxies.length) {
                break;
            }
            spaceTreeNode = m_proxyServiceTable.get(curClusterSpaceProxies[index++]);
            if (_logger.isDebugEnabled()) {
                _logger.debug("Within while, spaceTreeNode=" + spaceTreeNode);
                if (spaceTreeNode != null && spaceTreeNode.getUserObject() instanceof SpaceTreeNode) {
                    _logger.debug("Within while, spaceMode=" + ((SpaceTreeNode)spaceTreeNode.getUserObject()).getSpaceMode());
                }
            }   
        }

        // Only the first node found for a cluster is stored. Later calls start from it and search
        // again if its mode is 3, without replacing the stored entry.
        if (!_availableClusteredSpaceTreeNodeMap.containsKey(clusterName) && spaceTreeNode != null) {
            _availableClusteredSpaceTreeNodeMap.put(clusterName, spaceTreeNode);
        }
        if (_logger.isDebugEnabled()) {
            _logger.debug("getClusterDBConnection, Before return spaceTreeNode=" + spaceTreeNode);
        }
        if (spaceTreeNode == null && _logger.isWarnEnabled()) {
            _logger.warn("No primary space was found in [" + clusterName + "] cluster");
        }
        return (spaceTreeNode == null) ? null : ((SpaceTreeNode)spaceTreeNode.getUserObject()).getConnection();
    }

    /**
     * creates a new node for the specified space
     *
     * @param spaceProxy the created node space proxy
     * @param containerConfig space container config
     * @return new created space DefaultMutable tree node
     */
    private static synchronized DefaultMutableTreeNode createSpaceNode(
        IJSpace spaceProxy, ContainerConfig containerConfig) {
        // Static and synchronized on the class; the SpaceTreeNode user object is what
        // doNodeSelected and the renderer test for.
        SpaceTreeNode spaceNode = new SpaceTreeNode(spaceProxy, containerConfig);
        DefaultMutableTreeNode treeNode = new DefaultMutableTreeNode(spaceNode);
        return treeNode;
    }





    /**
     * Constructs and displays the ISQL(Query) panel
     * @param query
     *            the Query string which should be executed
     * @param dbConnection
     *            jdbc connection
     * @param spaceName
     *            the name of the space
     *
     */

    public synchronized void showQueryPanel(String query ,DatabaseConnection dbConnection ,String spaceName) {

        // One query window is created lazily and reused for every space and cluster; its default
        // query string is set only when it is first created.
        try {
            if (_iSQLPane == null) {
                _iSQLPane = new MainFrame();


                _iSQLPane.getWorkBench().setQueryString(spaceName, SELECT);

            }

            _iSQLPane.getWorkBench().setMultiSpaceQueryEnabled(true);


            _iSQLPane. setDBConnection(dbConnection);
            // For a single space the multi-space option is enabled and restored from the
            // workbench's own flag for regular spaces.
            _iSQLPane.getWorkBench().setMultiSpaceQuerySelected(_iSQLPane.getWorkBench().isMultiSpaceQuerySelectedForRegularSpace());

            // A null cluster name puts the query pane in single-space mode.
            initQueryPanel(query,null,spaceName);

        } catch (Exception e) {
            if (_logger.isErrorEnabled()) {
                _logger.error(e.toString(),e);
            }
        }
    }

    /**
     * Constructs and displays the ISQL(Query) panel for a cluster.
     * @param query
     *            the Query string which should be executed
     * @param clusterName
     *            the name of the cluster
     *
     */
    public synchronized void showClusterQueryPanel(String query,String clusterName) {

        // The connection is not set here: the cluster name passed on through initQueryPanel is
        // what the pane works with.
        try {
            if (_iSQLPane == null) {
                _iSQLPane = new MainFrame();

                _iSQLPane.getWorkBench().setQueryString(clusterName, SELECT);
            }

            // Cluster queries always span all members, so the option is forced on and locked.
            _iSQLPane.getWorkBench().setMultiSpaceQuerySelected(true);
            _iSQLPane.getWorkBench().setMultiSpaceQueryEnabled(false);
            // The cluster is shown as "CLUSTER [name]"; for example, cluster "east" appears as
            // "CLUSTER [east]".
            initQueryPanel(query,clusterName,"CLUSTER [" + clusterName + "]");



        } catch (Exception e) {
            if (_logger.isErrorEnabled()) {
                _logger.error(e.toString(),e);
            }
        }

    }

    
    /**
     * Shows the ISQL panel and either prepares it for the space or runs the given query.
     */
    private void initQueryPanel(String query ,String clusterName ,String spaceName) {

        // Sets the cluster name, or clears it when the caller passes null, before the pane is
        // shown.
        _iSQLPane.setClusterName(clusterName);



        // The query pane replaces whatever the right panel held.
        mainConfigPanel.removeAll();
        mainConfigPanel.add(_iSQLPane.getPanel(), BorderLayout.CENTER);
        mainConfigPanel.validate();
        mainConfigPanel.repaint();

        // The default SELECT only names the target, leaving the pane ready for input; any other
        // text runs at once with QUERY_CLUSTER_LIMIT appended.
        if(query.equals(SELECT))
            _iSQLPane.getWorkBench().setSpaceName(spaceName);
        else
            _iSQLPane.getWorkBench().runQuery(spaceName,query+QUERY_CLUSTER_LIMIT);

    }



    public MainFrame getISQLPane(){

        return _iSQLPane;
    }


    private void discoveryListenerInit() {
        // add serviceAdded event handler ...
        // Discovery listener to process Jini Registration
        try {
            // Three service managers share one lookup listener: the browser cluster view's, the
            // applications cluster view's and a SrvManager bound to this browser.
            // SpaceBrowserMainContainer forwards space and container events to this listener.
            sdmListener = new LookupServiceListener ();

            m_srvManager = new SrvManager(this);
            sdmListener.addServiceManager(_clusterViewBrowser.getServiceManager());
            sdmListener.addServiceManager(_clusterViewApplications.getServiceManager());
            sdmListener.addServiceManager(m_srvManager);
        } catch(Exception ex2) {
            // A failure here is logged only at debug level and leaves the managers that follow
            // unregistered.
            if ( _logger.isDebugEnabled() ) {
                _logger.debug(ex2.toString(), ex2);
            }
        } // end of catch
    }

    /**
     * Its null initializer runs before the constructor body, so the value assigned in
     * discoveryListenerInit is not overwritten.
     */
    private LookupServiceListener sdmListener = null;



    /**
     * Initializs all GUI components
     */
    private void jbInit() throws Exception {

        // Order matters below: dialogs first, then toolbar and menus, whose buttons and items
        // initActions and initEnabledComponts wire up; the tree must exist before initActions adds
        // its listeners.
        mainContainer.setLayout(mainConBorderLayout);
        mainConfigPanel.setLayout(configConBorderLayout);
        configText.setBorder(BorderFactory.createEtchedBorder());

        configLabel.setPreferredSize(new Dimension( 140, 27));

        createDialogs();
        createToolbar();
        createMenus();

        initLabels();
        createTree();

        initActions();
        createClusterManagementPopuMenu();


        initEnabledComponts();
        // Preferred size of the detail area, 570 by 450 pixels, before it is wrapped in a scroll
        // pane.
        Dimension mainConfigPanelSize = new Dimension(570,450);


        mainConfigPanel.setPreferredSize(mainConfigPanelSize);

        JScrollPane rightComponent = new JScrollPane(mainConfigPanel);
        rightComponent.setBorder(null);

        viewMap = new ViewMap();

        // pick a title for our treeview
        Icon  titleIcon = JSpaceUIUtils.getDockTitleIcon();
        // Both docked views share one title icon; the tree sits in its own scroll pane.
        treeView = new View("Grid Tree",titleIcon, new JScrollPane(conTree));
        serviceView = new View("Service View", titleIcon, rightComponent);

        // View IDs 0 and 1 identify the tree and service views inside the view map.
        viewMap.addView(0, treeView);
        viewMap.addView(1, serviceView);

        // set the RootWindow properties to add the close and maximize buttons to the view tabs
        rootWindowProperties = new RootWindowProperties();
        DockingWindowsTheme currentTheme = new ShapedGradientDockingTheme();
        rootWindowProperties.addSuperObject(currentTheme.getRootWindowProperties());

        // disable close action
        rootWindowProperties.getDockingWindowProperties().setCloseEnabled(false);
        // enable maximize action
        rootWindowProperties.getDockingWindowProperties().setMaximizeEnabled(true);

        // create the root window
        rootWindow = DockingUtil.createRootWindow(viewMap, false);

        // Sets the window layout; resetInternalWindows calls the same method to rebuild it.
        initRootWindow();

        // Created last; the constructor's first node selection shows this panel.
        spacesViewPanel = new SpacesViewPanel(_parentFrame);

        // Both control groups start disabled until a node is selected.
        setEnable(spaceEnableComp, false);
        setEnable(containerEnableComp, false);
    }

    private void initRootWindow() {
        // Called again by resetInternalWindows, so the theme properties are added as a super
        // object on each reset.
        rootWindow.getRootWindowProperties().addSuperObject(rootWindowProperties);

        // re-set the tree window
        rootWindow.setWindow(new SplitWindow(true, 0.25f, treeView, serviceView));

        // The tree takes a quarter of the width and the service view the rest.
        mainContainer.add(rootWindow, BorderLayout.CENTER);
    }

    /**
     * Create the popup menu that will appear when right mouse clicking is done on a cluster node
     */
    private void createClusterManagementPopuMenu() {
        //close cluster
        closeClusterMenuItem = new MenuWithIcon("Close",null);
        // This browser is the listener; actionPerformed closes currentCluster when the item is
        // chosen.
        closeClusterMenuItem.addActionListener(this);
        clusterManagementPopupMenu.add(closeClusterMenuItem);
    }

    /**
     * Initialize the GUI labels
     */
    private void initLabels() {


        // The leading space pads the configuration label text.
        configLabel.setText(" "+JSpaceUIUtils.getResource().getString(
            SpaceBrowser.CONFIG_LABEL));


        //status bar
        _statusBar = new JLabel();

    }

    /**
     * Creates the panels used by this tool
     */
    private void createDialogs() throws Exception {

        // Each panel gets the parent frame; several also get this browser so they can call back
        // into it.
        expDialog = new ExceptionDialog(_parentFrame,"/image/browser");
        runtimePanel = new SpaceRuntimePanel(_parentFrame,this,true);
        containerConfigPanel = new ContainerConfigPanel(_parentFrame,this);


        spaceConfigPanel = new SpaceConfigPanel(_parentFrame,this);

        // Needed by discoveryListenerInit and by every cluster branch of doNodeSelected.
        _clusterViewBrowser = new ClusterViewDlg(_parentFrame,this);

        spaceTransactionsPanel       = new SpaceTransactionsPanel(_parentFrame);
        spaceConnectionsPanel        = new SpaceConnectionsPanel(this);
        // Two denial views: the first is shown for monitoring leaves, the second for query and
        // benchmark leaves.
        noMonitorPUPermissionsView = new NoPermissionsView(MonitorAuthority.MonitorPrivilege.MONITOR_PU.toString());
        noSpacePermissionsView = new NoPermissionsView("Space Operation");
    }

    /**
     * Assembles the menus
     */
    private void createMenus() {
        // Container and space menu entries come from resource arrays and are read at fixed
        // indexes; index 0 of the space list holds the menu title, including its mnemonic marker.
        String[] conMenus = JSpaceUIUtils.getResources(
            SpaceBrowser.CONTAINER_MENU);
        String[] conMenuIcons = JSpaceUIUtils.getResources(
            SpaceBrowser.CONTAINER_MENU_ICON);

        String[] spaceMenus = JSpaceUIUtils.getResources(
            SpaceBrowser.SPACE_MENU);
        String[] spaceMenuIcons = JSpaceUIUtils.getResources(
            SpaceBrowser.SPACE_MENU_ICON);


        //space menu
        spaceMenu = new JMenu(MenuWithIcon.getMenuNameWithoutMnemonicsChar(spaceMenus[0]));
        spaceMenu.setMnemonic( MenuWithIcon.getMnemonics(spaceMenus[0]));


        // The same space-menu entry at index 2 is used for the Space menu's ping item and the tree
        // popup's ping item.
        pingMenuItem	= new MenuWithIcon( spaceMenus[2],
                spaceMenuIcons[2]);
        spaceMenu.add(pingMenuItem);
        List<JMenu> menusList = new ArrayList<JMenu>(1);
        menusList.add(spaceMenu);
        _menusArray = new JMenu[menusList.size()];
        menusList.toArray(_menusArray);


        // Dump and JConsole items take entries 5 and 6 of the container menu resources; the
        // VisualVM item has a fixed caption and no icon.
        showDumpPopupMenuItem = new MenuWithIcon( conMenus[5],
                conMenuIcons[5]);

        launchJConsoleMenuItem = new MenuWithIcon( conMenus[6],
                conMenuIcons[6]);
        launchJVisualVmMenuItem = new MenuWithIcon( "Launch VisualVM...",
                null);

        pingPopupMenuItem = new MenuWithIcon(spaceMenus[2],
                spaceMenuIcons[2]);

        // Popup order: ping, separator, dump, JConsole, VisualVM.
        popupTree.add(pingPopupMenuItem);
        popupTree.addSeparator();
        popupTree.add(showDumpPopupMenuItem);
        popupTree.add(launchJConsoleMenuItem);
        popupTree.add(launchJVisualVmMenuItem);

        // Sets the launch items' initial state; the JConsole call also returns the Java home later
        // used to build launch commands.
        _calculatedJavaHome = JConsoleUIUtils.manageJConsoleMenuItem(_parentFrame, launchJConsoleMenuItem, "", true, _logger, false, false, _parentFrame);
        JConsoleUIUtils.manageJVisualVmMenuItem(_parentFrame, launchJVisualVmMenuItem, "", _logger, false, false, _parentFrame, false);
    }

    public boolean isRetrieveRuntimeForPersistentLRUSpace() {
        // Delegates to the host frame's setting.
        return _parentFrame.isRetrieveRuntimeForPersistentLRUSpace();
    }
    /**
     * Assembles the toolbar and buttons
     */
    private void createToolbar() {
        // toolbar buttons
        final String[] tooltipText = JSpaceUIUtils.getResources(
            SpaceBrowser.TOOLBAR_TIPS);
        String[] icons = JSpaceUIUtils.getResources(
            SpaceBrowser.TOOLBAR_ICONS);

        // The ping button uses entry 5 of both the icon and tooltip resources.
        pingButton	= new ButtonWithFixedTooltip( icons[5], tooltipText[5]);

        List<JButton> buttonsList = new ArrayList<JButton>(1);
        buttonsList.add(pingButton);
        _toolbarButtonsArray = new JButton[buttonsList.size()];
        buttonsList.toArray(_toolbarButtonsArray);
    }

    /**
     * Created the JTree
     */
    private void createTree() {
        JSpaceUIUtils.getResources(SpaceBrowser.SPACE_CONFIG);
        // Kept in localhost; nothing else in this class reads it.
        localhost = SystemInfo.singleton().network().getHostId();

        //      create tree
        DefaultMutableTreeNode hiddenRoot =
            new DefaultMutableTreeNode("Hidden Root");
        // The hidden root is not shown, so the spaces and clusters roots appear as the two
        // top-level entries.
        conTree = new JTree(hiddenRoot);
        conTree.setRootVisible(false);


        conTreeModel = (DefaultTreeModel)conTree.getModel();
        conTreeModel.insertNodeInto(spacesRoot,hiddenRoot,hiddenRoot.getChildCount());
        conTreeModel.insertNodeInto(clusterRoot,hiddenRoot,hiddenRoot.getChildCount());
        // Reload makes the tree show the two roots just inserted.
        conTreeModel.reload();

        conTree.setCellRenderer(new TreeRenderer());
        conTree.setAutoscrolls(true);

    }
    /**
     * Before exit, saves the spaces view column names into the properties repository.
     */
    private void doSave() {
        Properties serializing = SpaceColorMap.instance().getProperties();
        if (AddressBarDialog.isInstanceInitialized()) {
            AddressBarDialog.getInstance(_parentFrame).saveProperties();
        }
        
        String[] columnNames = spacesViewPanel.getColumnNames();
        String resultColumnNamesStr = "";
        for(String columnName : columnNames)
        	resultColumnNamesStr += columnName + ";";
        
        serializing.put(PROP_SPACE_NETWORK_VIEW_COLUMNS, resultColumnNamesStr);
        
        Repository.getInstance().setProperties(serializing);
    }


    private void initActions() {
        // One ping handler serves the Space menu item, the popup item and the toolbar button.
        PingSpaceAL pingSpaceAL = new PingSpaceAL();
        pingMenuItem.addActionListener(pingSpaceAL);
        pingPopupMenuItem.addActionListener(pingSpaceAL);

        // container dump menu handler
        ShowContainerDumpAction showDumpAL = new ShowContainerDumpAction();
        showDumpPopupMenuItem.addActionListener(showDumpAL);
        LaunchJConsoleAction launchJConsoleAction = new LaunchJConsoleAction();
        launchJConsoleMenuItem.addActionListener(launchJConsoleAction);
        LaunchVisualVmAction launchVisualVmAction = new LaunchVisualVmAction();
        launchJVisualVmMenuItem.addActionListener(launchVisualVmAction);
        pingButton.addActionListener(pingSpaceAL);

// 	  create key lister to tree
        conTree.addKeyListener(new KeyAdapter() {

                /**
                 * Called when a key is released.
                 *
                 * @param evt
                 *            the KeyEvent
                 */
                public void keyReleased(KeyEvent evt) {
                    // Only arrow and page keys trigger a selection update, since those move the
                    // selection without a mouse event.
                    int keyCode = evt.getKeyCode(); // what key is pressed?

                    if( keyCode == KeyEvent.VK_DOWN  ||	// arrow key
                        keyCode == KeyEvent.VK_UP || 	// arrow key
                        keyCode == KeyEvent.VK_PAGE_DOWN ||
                        keyCode == KeyEvent.VK_PAGE_UP  ){

                        try {
                            // set wait cursor
                            _parentFrame.setCursor
                                (Cursor.getPredefinedCursor
                                 (Cursor.WAIT_CURSOR));
                            // Flushes the toolkit so the wait cursor is drawn before the selection
                            // work starts.
                            Toolkit.getDefaultToolkit().sync();
                            doNodeSelected(conTree.getSelectionPath());
                        } finally {
                            // restore cursor
                            _parentFrame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                        }
                    }

                }
            });

        // mouse click listener for tree
        conTree.addMouseListener(new MouseAdapter() {

                /**
                 * Called when a mouse button is pressed.
                 *
                 * @param e
                 *            the {@link MouseEvent}
                 */
                public void mousePressed(MouseEvent e) {

                    // A click on empty space below the rows changes nothing, not even the
                    // selection.
                    TreePath selPath = conTree.getPathForLocation(e.getX(),e.getY());

                    if (selPath == null) {

                        return;
                    }

                    try {
                        // set wait cursor
                        _parentFrame.setCursor
                            (Cursor.getPredefinedCursor
                             (Cursor.WAIT_CURSOR));
                        // The node under the pointer is selected for either mouse button before
                        // any popup logic runs, so the popup always acts on that node.
                        conTree.setSelectionPath(selPath);
                        doNodeSelected(conTree.getSelectionPath());
                    } finally {
                        // restore cursor
                        _parentFrame.setCursor
                            (new Cursor(Cursor.DEFAULT_CURSOR));
                    }

                    if (SwingUtilities.isRightMouseButton(e)) {
                        if(selPath != null) {
                            // i.e. at least one item is selected
                            DefaultMutableTreeNode node =
                                (DefaultMutableTreeNode)selPath.getPath()[selPath.getPath().length -1];
                            // The popup logic looks at the node, its parent and grandparent user
                            // objects to find out whether the click is inside a cluster subtree.
                            Object objNode = node.getUserObject();
                            Object parentObjNode = null;
                            Object granObjNode = null;
                            final DefaultMutableTreeNode parentNode =
                                (DefaultMutableTreeNode)node.getParent();
                            DefaultMutableTreeNode granNode = null;
                            if (parentNode != null) {
                                granNode = (DefaultMutableTreeNode)parentNode.getParent();
                                parentObjNode = parentNode.getUserObject();
                            }
                            if (granNode != null) {
                                granObjNode = granNode.getUserObject();
                            }
                            // Space nodes carry a wrapper; the checks below need the proxy it
                            // holds.
                            if (objNode instanceof JSpaceProxyWrapper) {
                                JSpaceProxyWrapper proxyWrapper = (JSpaceProxyWrapper)objNode;
                                objNode = proxyWrapper.proxy();
                            }

                            // Stale placeholders are deselected, which also disables both control
                            // groups.
                            if (objNode instanceof StaleSpaceService ||
                                objNode instanceof StaleContainerService) {
                                setSelectedTreeNode(null);
                            }
                            else {
                                // mark this node to disconnect selected container first
                                setSelectedTreeNode(node);
                                if (objNode instanceof IJSpaceContainer) {
                                    setEnable(spaceEnableComp, false);
                                    setEnable(containerEnableComp, true);
                                } else if (objNode instanceof IJSpace) {
                                    setEnable(containerEnableComp, false);
                                }
                            }

                            // A cluster node becomes currentCluster for the Close item; its popup
                            // appears only when the service manager lists at least one alive
                            // member.
                            if (objNode instanceof EditCluster) {

                                currentCluster = (EditCluster)objNode;
                                handleClusterMenuState();

                                String clusterName = ((EditCluster)objNode).getClusterName();
                                ServiceManagerImpl.ClusterMember[] aliveClusterMembers = _clusterViewBrowser.getServiceManager().getClusterMembers(clusterName, false);
                                if (aliveClusterMembers.length > 0) {
                                    clusterManagementPopupMenu.show(conTree,e.getX(),e.getY());
                                }
                            }
                            else if (objNode.equals(CLASSES_LABEL) ||
                                     objNode.equals(TRANSACTIONS_LABEL) ||
                                     objNode.equals(SQL_LABEL) ||
                                     objNode.equals(STATISTICS_LABEL) ||
                                     objNode.equals(CONNECTIONS_LABEL) ||
                                     objNode.equals(SPACES_LABEL) ||
                                     objNode.equals(BENCHMARK_LABEL) ||
                                     parentObjNode instanceof EditCluster ||
                                     granObjNode instanceof EditCluster ||
                                     node.equals(clusterRoot)) {
                            }
                            else {
                                // On a JDK 1.4 runtime both launch items are disabled.
                                if (JSpaceUtilities. isJDK_1_4Runtime()) {
                                    launchJConsoleMenuItem.setEnabled(false);
                                    launchJVisualVmMenuItem.setEnabled(false);
                                }
                                else {
                                    SpaceTreeNode spaceUserObj = null;
                                    // A container node with children is checked through its first
                                    // space, since permissions are held per space.
                                    if (node.getUserObject() instanceof JSpaceContainerProxyWrapper &&
                                        ((JSpaceContainerProxyWrapper)node.getUserObject()).proxy() instanceof IJSpaceContainer &&
                                         node.getChildCount() > 0) {
                                        DefaultMutableTreeNode spaceNode = (DefaultMutableTreeNode)node.getChildAt(0);
                                        spaceUserObj = (SpaceTreeNode)spaceNode.getUserObject();
                                        objNode = spaceUserObj.proxy();
                                        setEnable(containerEnableComp, true);
                                        setEnable(spaceEnableComp, false);
                                    }
                                    else if (node.getUserObject() instanceof SpaceTreeNode) {
                                        spaceUserObj = (SpaceTreeNode)node.getUserObject();
                                        setEnable(containerEnableComp, false);
                                        setEnable(spaceEnableComp, true);
                                    }
                                    // When neither a container with spaces nor a space node
                                    // matched, the three items keep the state set by an earlier
                                    // click. JConsole and VisualVM need JMX and MONITOR_JVM; the
                                    // dump item needs MONITOR_PU.
                                    if (spaceUserObj != null &&
                                        objNode instanceof IJSpace) {
                                        boolean isSpaceSecured = spaceUserObj.isSecured();
                                        boolean jmxEnabled = spaceUserObj.isJmxEnabled();
                                        launchJConsoleMenuItem.setEnabled
                                                 (jmxEnabled && JSpaceUIUtils.isSpaceHasPermittedPermission(spaceUserObj.getServiceID(), isSpaceSecured, MonitorAuthority.MonitorPrivilege.MONITOR_JVM));
                                        launchJVisualVmMenuItem.setEnabled
                                                 (jmxEnabled && JSpaceUIUtils.isSpaceHasPermittedPermission(spaceUserObj.getServiceID(), isSpaceSecured, MonitorAuthority.MonitorPrivilege.MONITOR_JVM));
                                        showDumpPopupMenuItem.setEnabled
                                                 (JSpaceUIUtils.isSpaceHasPermittedPermission(spaceUserObj.getServiceID(), isSpaceSecured, MonitorAuthority.MonitorPrivilege.MONITOR_PU));
                                    }
                                }

                                // The popup is shown even when every item in it is disabled.
                                popupTree.show(conTree,e.getX(),e.getY());
                            }

                        }
                        else {
                            // clear current selection
                            conTree.clearSelection();
                        }
                    }	// end of_ if(rigth mouse button)
                }
            });
    }

    /**
     * Starts a lookup for each of the given RMI URLs.
     * @param findURLs - A list of urls representing the where RMI sources exists
     */
    public void findRMIServices ( String[] findURLs ) {
        // Each URL gets its own ProgressThread on the shared pool; a failure to queue one is
        // logged and the rest are still queued.
        for ( String url : findURLs ) {
            ProgressThread findThread = new ProgressThread(_parentFrame);
            try {
                findThread.setURL(url);
                AdminUIThreadPool.getThreadPool().execute(findThread);
            }
            catch (Exception e) {
                if (_logger.isErrorEnabled()) {
                    _logger.error(e.toString(),e);
                }
            }
        }
    }

    /**
     * This method adds a container to the rmiContainersMap
     * @param containerProxy
     * @param url
     */
    public void addRMIContainer (IJSpaceContainer containerProxy, String url ) {
        // Remembers the URL a container was found at, so removeRMIContainers can report it for
        // rediscovery.
        _rmiContainersMap.put(containerProxy, url);
    }

    /**
     * This method will try to call the removeContainerTree() method for all the containers
     * that were discovered using RMI push and will create a unique list of the url that
     * were found, so it can be used when rediscovery process is needed.
     * @return - List of RMI url
     */
    public String[] removeRMIContainers () {
        // Entries are gathered first because removeContainerTree removes them from
        // _rmiContainersMap, which cannot happen while iterating it. The set drops duplicate URLs;
        // two containers found at one URL give one entry.
        Set<String> rmiURLsSet = new HashSet<String>();
        Iterator<Map.Entry<IJSpaceContainer, String>> iterator = _rmiContainersMap.entrySet().iterator();
        int size = _rmiContainersMap.size();
        List<IJSpaceContainerAdmin> removedContainersList = new ArrayList<IJSpaceContainerAdmin>(size);
        while ( iterator.hasNext() ) {
            Map.Entry<IJSpaceContainer,String> mapEntry = iterator.next();
            rmiURLsSet.add(mapEntry.getValue());
            IJSpaceContainerAdmin containerAdmin = (IJSpaceContainerAdmin)mapEntry.getKey();
            removedContainersList.add(containerAdmin);
        }
        // Containers are removed in reverse of the order they were gathered.
        for ( int index = size - 1 ; index >= 0 ; index-- ) {
            removeContainerTree(removedContainersList.get(index));
        }
        String[] resultArray = new String[rmiURLsSet.size()];
        rmiURLsSet.toArray(resultArray);
        return resultArray;
    }


    private void handleClusterMenuState() {
        // Scans member statuses and stops early once it has seen one alive and one unreachable
        // member; mirror members report the Mirror-prefixed statuses.
        ClusterMemberInfo[] clusterMemberInfoArray = currentCluster.getClusterMembers();
        boolean isAtLeastOneClusterMemberAlive = false;
        boolean isAtLeastOneClusterMemberUnreachable = false;
        for (int i=0; i< clusterMemberInfoArray.length; i++) {

            ClusterMemberInfo clusterMemberInfo = clusterMemberInfoArray[i];
            String memberName = clusterMemberInfo.memberName;
            boolean isMirror = clusterMemberInfo.isMirror();
            String status = ServiceManagerImpl.getMemberStatus(memberName, isMirror);

            if ((status.equals("Alive") || status.equals("MirrorAlive")) && !isAtLeastOneClusterMemberAlive) {
                isAtLeastOneClusterMemberAlive = true;
                if (isAtLeastOneClusterMemberUnreachable) {
                    break;
                }
            }

            if ((status.equals("Unreachable") || status.equals("MirrorUnreachable")) && !isAtLeastOneClusterMemberUnreachable) {
                isAtLeastOneClusterMemberUnreachable = true;
                if (isAtLeastOneClusterMemberAlive) {
                    break;
                }
            }
        }
    }

    private void onClose() {
        // Settings are saved before the stale-service cleaner is stopped.
        doSave();
        exit(0);
    }

    /**
     * Inside the console the JVM is left to MainUI.terminate, which still saves its settings after
     * closeServices; the browser only stops its stale-service cleaning.
     */
    private void exit(int status) {
        // The cleaner is null if construction failed before it was created.
        if (m_StaleServiceCleaner != null)
            m_StaleServiceCleaner.gotoSleep();
    }

    public void doNodeSelected(final TreePath selPath) {
        // The path is recorded at once, while the node work is queued on the host's selection
        // executor keyed by the node.
        curSelPath = selPath;
        final DefaultMutableTreeNode selectedNode = (DefaultMutableTreeNode)selPath.getPath()[selPath.getPath().length - 1];

        _parentFrame.getTreeSelectionsExecutor().submit(selectedNode, new Runnable() {
            public void run() {
                doNodeSelected(selectedNode);
            }
        });
    }

    public void doNodeSelected(DefaultMutableTreeNode selNode)  {
        try{
            // Reselecting the same node does nothing; serviceAuthenticated clears curSelectedNode
            // to force a re-run.
            if (selNode.equals(curSelectedNode)) {
                return;
            }
            curSelectedNode = selNode;
            DefaultMutableTreeNode parentNode =
                (DefaultMutableTreeNode)selNode.getParent();
            DefaultMutableTreeNode granNode = null;
            // Runtime panel controls are disabled for every selection; the runtime panel itself
            // decides when to enable them.
            runtimePanel.setControlEnabled(false);
            Object parentObj = null;
            if (parentNode != null) {
                granNode = (DefaultMutableTreeNode)parentNode.getParent();

                parentObj = parentNode.getUserObject();

            }

            Object objNode = selNode.getUserObject();
            // Set for a space node or one of its operation leaves; for other nodes the previous
            // space stays, which the space leaves below read.
            if (objNode instanceof SpaceTreeNode) {

                selectedSpaceNode = (SpaceTreeNode)objNode;
            }
            else if (parentObj instanceof SpaceTreeNode) {

                selectedSpaceNode = (SpaceTreeNode)parentObj;
            }

            // Leaving the cluster subtree pauses the cluster service manager; each cluster branch
            // below wakes it with awakeThread.
            if (objNode instanceof EditCluster ||
                parentObj instanceof EditCluster ||
                (granNode != null && granNode.getUserObject() instanceof EditCluster)) {
                //do nothing
            }
            else {
                _clusterViewBrowser.getServiceManager().paused(true, true);
            }
            // Refresh flags: only the panel that matches the selected leaf keeps refreshing, so
            // hidden panels stop polling.
            spaceTransactionsPanel.setInvokeRefresh(objNode.equals(TRANSACTIONS_LABEL));
            spaceConnectionsPanel.setInvokeRefresh(objNode.equals(CONNECTIONS_LABEL));
            runtimePanel.setInvokeRefresh(objNode.equals(CLASSES_LABEL));
            if (clusterRuntimePanel != null) {
                // Cluster panels refresh only when the leaf sits under an Operations node.
                clusterRuntimePanel.setInvokeRefresh(objNode.equals(CLASSES_LABEL) && parentObj != null && parentObj.equals(OPERATIONS_NODE_LABEL));
            }
            if (clusterConnectionsPanel != null) {
                clusterConnectionsPanel.setInvokeRefresh(objNode.equals(CONNECTIONS_LABEL) && parentObj != null && parentObj.equals(OPERATIONS_NODE_LABEL));
            }
            if (clusterTransactionPanel != null) {
                clusterTransactionPanel.setInvokeRefresh(objNode.equals(TRANSACTIONS_LABEL) && parentObj != null && parentObj.equals(OPERATIONS_NODE_LABEL));
            }

            String curClusterName = null;

            // Matches a Statistics leaf under Operations whose Operations node's parent is a child
            // of the clusters root, as in Clusters > east > Operations > Statistics; granNode is
            // then the cluster node.
            if (objNode.equals(STATISTICS_LABEL) && parentObj != null && parentObj.equals(OPERATIONS_NODE_LABEL) && parentNode.getParent() != null &&
                clusterRoot.equals(((DefaultMutableTreeNode)parentNode.getParent()).getParent())) {
                EditCluster editCluster = (EditCluster)granNode.getUserObject();
                curClusterName = editCluster.getClusterName();
                ClusterStatisticPanel selectedclusterStatisticPanel = statisticsPerCluster.get(curClusterName);
                if (selectedclusterStatisticPanel != null ){

                    selectedclusterStatisticPanel.setInvokeRefresh(true);
                }
            }
             
            // Every other cluster's statistics panel stops refreshing; when no cluster leaf is
            // selected curClusterName is null and all of them stop.
            if (statisticsPerCluster.size() > 0) {

                Set<Map.Entry<String, ClusterStatisticPanel>> statisticsEntrySet =  statisticsPerCluster.entrySet();
                Iterator<Map.Entry<String, ClusterStatisticPanel>> iterator = statisticsEntrySet.iterator();

                while (iterator.hasNext()) {
                    Map.Entry<String, ClusterStatisticPanel> mapEntry = iterator.next();
                    String clusterName = mapEntry.getKey();
                    if (!clusterName.equals(curClusterName)) {
                        mapEntry.getValue().setInvokeRefresh(false);
                    }
                }
            }
            
            spacesViewPanel.setInvokeRefresh(selNode.equals(spacesRoot));
            
            // Nodes that are neither a container admin nor a space disable both control groups.
            if (!(objNode instanceof IJSpaceContainerAdmin) && !(objNode instanceof IJSpace)) {
                setEnable(spaceEnableComp, false);
                setEnable(containerEnableComp, false);
            }

            // A cluster node shows the cluster panel with its Operations node, marks the node in
            // the cluster tree and wakes the service manager.
            if (objNode instanceof EditCluster){
                EditCluster edCluster = (EditCluster)objNode;
                showClusterPanel(edCluster,false, false, true);
                String clusterName = edCluster    .getClusterName  ();
                _clusterViewBrowser.getClusterTree(clusterName).showHighLevelNode(selNode, null);
                mainConfigPanel.validate();
                mainConfigPanel.repaint();
                ServiceManagerImpl serviceManagerImpl = _clusterViewBrowser.getServiceManager();
                serviceManagerImpl.awakeThread();
                return;
            }


            // A direct child of a cluster: Operations just clears the panel; any other child is
            // passed to the cluster tree's node action using curSelPath.
            if (parentObj instanceof EditCluster) {
                if (selNode.toString().equals(OPERATIONS_NODE_LABEL)) {
                    clearRightSplitPanel();
                    setEnable(spaceEnableComp, false);
                    setEnable(containerEnableComp, false);
                    currentCluster = null;
                    return;
                }
                try {
                    EditCluster edCluster = (EditCluster)parentObj;
                    showClusterPanel(edCluster, false, false, true);
                    String clusterName = edCluster.getClusterName();
                    _clusterViewBrowser.getClusterTree(clusterName).performNodeAction(curSelPath);
                    mainConfigPanel.validate();
                    mainConfigPanel.repaint();
                    ServiceManagerImpl serviceManagerImpl = _clusterViewBrowser.getServiceManager();
                    serviceManagerImpl.awakeThread();
                } catch (Exception ex){
                    showException(ex.toString(), ex);
                }

                return;
            }
            // A grandchild of a cluster node: either an operation leaf under Operations or a node
            // inside another cluster group.
            if (granNode != null && granNode.getUserObject() instanceof EditCluster) { // ClusterTreeNode
                final EditCluster edCluster = (EditCluster)granNode.getUserObject();
                if (parentNode.toString().equals(OPERATIONS_NODE_LABEL)) {
                    // Operation leaves use the first alive member's proxy and ID for the
                    // permission check. With no alive member the branch shows nothing and the
                    // right panel keeps its previous content.
                    ClusterMemberInfo[] clusterMemberInfo= edCluster.getClusterMembers();
                    _clusterViewBrowser.getServiceManager().setCurrentClusterMembers(clusterMemberInfo, false);
                    String clusterName = edCluster.getClusterName();
                    ServiceManagerImpl.ClusterMember[] aliveClusterMembers = _clusterViewBrowser.getServiceManager().getClusterMembers(clusterName, false);
                    if (aliveClusterMembers.length > 0) {

                        IJSpace space = aliveClusterMembers[0].getClusteredProxy();
                        ServiceID serviceID = aliveClusterMembers[0].getServiceID();
                        // Data Types, Transactions, Connections and Statistics need MONITOR_PU.
                        if (selNode.toString().equals(CLASSES_LABEL) || selNode.toString().equals(TRANSACTIONS_LABEL) || selNode.toString().equals(CONNECTIONS_LABEL) || selNode.toString().equals(STATISTICS_LABEL)) {
                            if (handleSecuredServiceView(space, serviceID, MonitorAuthority.MonitorPrivilege.MONITOR_PU)) {
                                if (selNode.toString().equals(CLASSES_LABEL)) {
                                    selectClusterRuntimePanel  (edCluster);
                                }
                                else if (selNode.toString().equals(TRANSACTIONS_LABEL)) {
                                    selectClusterTransactionsPanel(clusterName);
                                }
                                else if (selNode.toString().equals(CONNECTIONS_LABEL)) {
                                    selectClusterConnectionsPanel(clusterName);
                                }
                                else if (selNode.toString().equals(STATISTICS_LABEL)) {
                                    // Statistics re-reads the alive members and shows a warning
                                    // instead of an empty panel when none remain.
                                    ServiceManagerImpl.ClusterMember[] curClusterMembers = _clusterViewBrowser.getServiceManager().getClusterMembers(clusterName, false);
                                    if (curClusterMembers.length == 0) {
                                        JOptionPane.showMessageDialog(_parentFrame, "Unable to display Cluster Statistics since there are no any alive cluster member in cluster.", "Cluster Statistics", JOptionPane.WARNING_MESSAGE);
                                        return;
                                    }
                                    selectClusterStatisticsPanel  (edCluster);
                                }
                            }
                        }
                        else if ((selNode.toString().equals(SQL_LABEL) || selNode.toString().equals(BENCHMARK_LABEL) )) {
                            if (handleSecuredServiceView(space, serviceID, SPACE_PRIVILIGIES)) {
                                if (selNode.toString().equals(SQL_LABEL)) {
                                    selectClusterSQLQueryPanel(clusterName, SELECT);
                                }
                                else if (selNode.toString().equals(BENCHMARK_LABEL)) {
                                    selectClusterBenchmarkPanel  (edCluster);
                                }
                            }
                        }

                    }
                     // Cleared so that a later member click rebuilds the cluster panel.
                     currentCluster=null;
                    return;
                }
                try{
                    // Other grandchildren rebuild the cluster panel only when the cluster differs,
                    // by identity, from the one shown last.
                    if (currentCluster == null || (currentCluster != edCluster)) {
                        showClusterPanel(edCluster, true, false, true);
                    }
                    String clusterName = edCluster.getClusterName();
                    _clusterViewBrowser.getClusterTree(clusterName).performNodeAction(curSelPath);
                    mainConfigPanel.validate();
                    mainConfigPanel.repaint();

                    ServiceManagerImpl serviceManagerImpl = _clusterViewBrowser.getServiceManager();
                    serviceManagerImpl.awakeThread();
                    
                }
                catch (Exception e){
                    showException(e.toString(), e);

                }
                // Recorded so repeated clicks within this cluster reuse its panel.
                currentCluster = edCluster;

                return;

            }
            // Space operation leaves act on selectedSpaceNode, set above from the leaf's parent.
            if (objNode.equals(TRANSACTIONS_LABEL) || objNode.equals(CONNECTIONS_LABEL) || objNode.equals(STATISTICS_LABEL) || objNode.equals(CLASSES_LABEL)) {
                IJSpace space = selectedSpaceNode.getSpaceProxy();
                ServiceID serviceID = selectedSpaceNode.getServiceID();
                if (handleSecuredServiceView(space, serviceID, MonitorAuthority.MonitorPrivilege.MONITOR_PU)) {

                    if (objNode.equals(CLASSES_LABEL)) {
                        selectRuntimePanel(selectedSpaceNode);
                    }
                    else if (objNode.equals(TRANSACTIONS_LABEL)) {
                        selectTransactionsPanel(selectedSpaceNode);
                    }
                    else if (objNode.equals(CONNECTIONS_LABEL)) {
                        // The container proxy is taken from the grandparent, the container node
                        // above the space.
                        selectConnectionsPanel(selectedSpaceNode, (IJSpaceContainerAdmin)((JSpaceContainerProxyWrapper)granNode.getUserObject()).proxy());
                    }
                    else if(objNode.equals(STATISTICS_LABEL)) {
                        selectStatisticsPanel(selectedSpaceNode);
                    }
                }
                }

            else if(objNode.equals(SQL_LABEL)) {
                IJSpace space = selectedSpaceNode.getSpaceProxy();
                ServiceID serviceID = selectedSpaceNode.getServiceID();
                if (handleSecuredServiceView(space, serviceID, SPACE_PRIVILIGIES)) {
                    selectSQLQueryPanel(selectedSpaceNode);
                }
            }
            else if (selNode.equals(clusterRoot)){
                // The clusters root shows an empty detail area.
                clearRightSplitPanel();
                setEnable(spaceEnableComp, false);
                setEnable(containerEnableComp, false);
            }
            else if (selNode.equals(spacesRoot)) {
                
                // The spaces root shows the overview table, refreshed when shown.
                mainConfigPanel.removeAll();
                mainConfigPanel.add(spacesViewPanel,BorderLayout.CENTER);
                spacesViewPanel.refresh();
                mainConfigPanel.validate();
                mainConfigPanel.repaint();
                currentCluster = null;
            }
            else if(objNode.equals(BENCHMARK_LABEL)) {
                IJSpace space = selectedSpaceNode.getSpaceProxy();
                ServiceID serviceID = selectedSpaceNode.getServiceID();
                if (handleSecuredServiceView(space, serviceID, SPACE_PRIVILIGIES)) {

                    mainConfigPanel.removeAll();
                    SpaceTreeNode spaceTreeNode = getSelectedSpaceNode();

                    // The factory hands out the benchmark panel for the selected space's proxy.
                    BenchMarkPanel benchMarkPanel = BenchMarkPanelFactory.instance().getPanel(_parentFrame, spaceTreeNode.getSpaceProxy());
                    mainConfigPanel.add(benchMarkPanel, BorderLayout.CENTER);
                    mainConfigPanel.validate();
                    mainConfigPanel.repaint();
                }
                currentCluster = null;
            }

            // After the right panel is chosen, wrappers are unwrapped so the checks below see the
            // proxy.
            if (objNode instanceof JSpaceProxyWrapper) {
                JSpaceProxyWrapper proxyWrapper = (JSpaceProxyWrapper)objNode;
                objNode = proxyWrapper.proxy();
                currentCluster = null;
            }

            // Stale placeholders are deselected and need no further work.
            if (objNode instanceof StaleSpaceService ||
                objNode instanceof StaleContainerService) {
                setSelectedTreeNode(null);
                currentCluster = null;
                return;
            }
            // The one-argument form neither selects nor expands, so it does not call back into
            // doNodeSelected.
            setSelectedTreeNode(selNode);
            if (objNode instanceof JSpaceContainerProxyWrapper) {
                try {
                    // A lost connection while reading the container configuration removes that
                    // container's whole subtree.
                    updateContainerConfig((IJSpaceContainerAdmin)((JSpaceContainerProxyWrapper)objNode).proxy());
                }
                catch (LostConnectionException ex) {
                    removeContainerTree(selNode,false);
                }
            }
            else if (objNode instanceof IJSpace) {
                try {
                    // The parent node's text is the container name; a lost connection removes just
                    // this space node.
                    updateSpaceConfig(selNode.getParent().toString(),
                                      (IJSpace)objNode);
                }
                catch (LostConnectionException ex) {
                    removeSpaceNode(selNode);
                }

            }
            else if (selNode.getParent() == null) {
                // A node without a parent needs nothing more.
                return;
            }
            else {
                // A node whose parent is a stale placeholder is deselected.
                Object o = ((DefaultMutableTreeNode)selNode.getParent()).getUserObject();
                if (o instanceof StaleContainerService ||
                    o instanceof StaleSpaceService) {
                    setSelectedTreeNode(null);
                }
                else {
                    currentCluster = null;
                }
            }

        }
        catch (Throwable t) {
            // Throwable is caught so a failing selection task is logged and does not escape into
            // the selection executor.
            if (_logger.isErrorEnabled()) {
                _logger.error(t.toString(),t);
            }
        }

    }

    private boolean handleSecuredServiceView(IJSpace space, ServiceID serviceId, Privilege permittedPrivilege) {
        // A null space is refused. On refusal both control groups are disabled and the MONITOR_PU
        // denial view is shown whichever privilege was asked for.
        if (space != null && JSpaceUIUtils.hasPermittedPermission((SecuredService)space, serviceId, permittedPrivilege, space.isSecured())) {
            return true;
        }
        setEnable(spaceEnableComp, false);
                                setEnable(containerEnableComp, false);
                                mainConfigPanel.removeAll();
                                mainConfigPanel.add(noMonitorPUPermissionsView,BorderLayout.CENTER);
        mainConfigPanel.validate();
        mainConfigPanel.repaint();
        return false;
    }
    private boolean handleSecuredServiceView(IJSpace space, ServiceID serviceId, Privilege[] permittedPrivilegesArray) {
        // Tries the privileges in order and stops at the first granted one. Example with
        // SPACE_PRIVILIGIES where only READ is granted: ALTER fails, EXECUTE fails, READ passes
        // and the loop stops. An empty array is refused.
        boolean isAtLeastOneSpaceOperationPermitted = false;
        for (Privilege privilege : permittedPrivilegesArray) {
            isAtLeastOneSpaceOperationPermitted = JSpaceUIUtils.hasPermittedPermission((SecuredService)space, serviceId, privilege, space.isSecured());
            if (isAtLeastOneSpaceOperationPermitted) {
                break;
            }
        }
        if (!isAtLeastOneSpaceOperationPermitted) {
            setEnable(spaceEnableComp, false);
            setEnable(containerEnableComp, false);
            mainConfigPanel.removeAll();
            mainConfigPanel.add(noSpacePermissionsView,BorderLayout.CENTER);
            mainConfigPanel.validate();
            mainConfigPanel.repaint();
            return false;
        }
        return true;
    }
    private void selectRuntimePanel(SpaceTreeNode spaceNode) {
        // The runtime panel is shown before the admin is fetched; with a null node it stays
        // visible without a space.
        IRemoteJSpaceAdmin spaceAdmin = null;
        setEnable(spaceEnableComp, false);
        setEnable(containerEnableComp, false);
        mainConfigPanel.removeAll();
        mainConfigPanel.add(runtimePanel,BorderLayout.CENTER);
        mainConfigPanel.validate();
        mainConfigPanel.repaint();
        if (spaceNode == null) return;
        final IJSpace spaceProxy = (IJSpace)((JSpaceProxyWrapper) spaceNode).proxy();
        ServiceID spaceID = null;
        try {
            // A RemoteException is logged and the panel is not given a new admin.
            spaceAdmin = Repository.addSpaceAdminObjectToMap(spaceProxy);
        } catch (RemoteException re) {
            if (_logger.isErrorEnabled()) {
                _logger.error(re.toString(),re);
            }
        }
        spaceID = ((JSpaceProxyWrapper) spaceNode).getServiceID();
        if (spaceAdmin != null)
            runtimePanel.setSpaceAdmin(spaceProxy, spaceAdmin,spaceID,spaceNode);
    }
    private void selectClusterRuntimePanel(EditCluster editCluster) {


        // One cluster runtime panel, created lazily, serves all clusters;
        // setCurrentClusterDefinition switches it to the selected one.
        if (clusterRuntimePanel == null) {

            clusterRuntimePanel = new ClusterSpaceRuntimePanel(_parentFrame,null,this,true , _clusterViewBrowser.getServiceManager());
            clusterRuntimePanel.setInvokeRefresh(true);

        }
        clusterRuntimePanel.setCurrentClusterDefinition(editCluster);

        setEnable(spaceEnableComp, false);
        setEnable(containerEnableComp, false);
        mainConfigPanel.removeAll();
        mainConfigPanel.add(clusterRuntimePanel,BorderLayout.CENTER);
        mainConfigPanel.validate();
        mainConfigPanel.repaint();
         _clusterViewBrowser.getServiceManager().awakeThread();


    }

    private void selectClusterConnectionsPanel(String clusterName) {


        // Same pattern: one lazily created connections panel, pointed at the selected cluster by
        // name.
        if (clusterConnectionsPanel == null) {

            clusterConnectionsPanel = new ClusterConnectionsPanel( this, _clusterViewBrowser.getServiceManager());
            clusterConnectionsPanel.setInvokeRefresh(true);
        }

    clusterConnectionsPanel.setCurrentClusterName(clusterName);

        setEnable(spaceEnableComp, false);
        setEnable(containerEnableComp, false);
        mainConfigPanel.removeAll();
        mainConfigPanel.add(clusterConnectionsPanel,BorderLayout.CENTER);
        mainConfigPanel.validate();
        mainConfigPanel.repaint();
         _clusterViewBrowser.getServiceManager().awakeThread();
    }

    private void selectConnectionsPanel(SpaceTreeNode spaceNode, IJSpaceContainerAdmin containerProxy) {
        // Connections are read over the container's MBean server connection from Repository;
        // errors are logged and the panel stays as it was.
        selectedSpaceNode=spaceNode;
        mainConfigPanel.removeAll();
        mainConfigPanel.add(spaceConnectionsPanel,BorderLayout.CENTER);
        mainConfigPanel.validate();
        mainConfigPanel.repaint();
        try
            {
                final IJSpace spaceProxy = (IJSpace)((JSpaceProxyWrapper) spaceNode).proxy();
                MBeanServerConnection mBeanServerConnection = Repository.getMBeanServerConnection(containerProxy);
                spaceConnectionsPanel.initPanel(mBeanServerConnection, spaceProxy);
            } catch (Exception e) {
            if (_logger.isErrorEnabled()) {
                _logger.error(e.toString(),e);
            }
        }
        currentCluster = null;
    }

    private void selectStatisticsPanel(final SpaceTreeNode spaceTreeNode) {
        // Panels are looked up by space object ID, so a returning selection finds the panel
        // created earlier.
        try{
            selectedSpaceNode=spaceTreeNode;
            mainConfigPanel.removeAll();
            StatisticPanel statistic = statisticsPerSpace.get(selectedSpaceNode.getSpaceObjectID());
            if(statistic ==null)
            {
                statistic = new StatisticPanel(_parentFrame);
                statistic.setSpace((IJSpace)spaceTreeNode.proxy(), spaceTreeNode.getProxyName());
                statisticsPerSpace.put(selectedSpaceNode.getSpaceObjectID(),statistic);
            }
            mainConfigPanel.add(statistic, BorderLayout.CENTER);
            mainConfigPanel.validate();
            mainConfigPanel.repaint();
            currentCluster = null;
        }
        catch(Exception e){
            if(_logger.isDebugEnabled())
                _logger.debug(e.toString(),e);
        }

    }

    private void selectClusterStatisticsPanel(final EditCluster editCluster) {
        try{

            // The cluster panel's refresh is restarted on every show, since doNodeSelected stops
            // it whenever another node is selected.
            String clusterName = editCluster.getClusterName();


            mainConfigPanel.removeAll();
            ClusterStatisticPanel statistic = statisticsPerCluster.get(clusterName);
            if(statistic ==null)
            {
    			statistic = new ClusterStatisticPanel(_parentFrame, _clusterViewBrowser.getServiceManager(), editCluster);
   				 statisticsPerCluster.put(clusterName, statistic);
            }

            statistic.startRefresh();
            _clusterViewBrowser.getServiceManager().awakeThread();

            mainConfigPanel.add(statistic, BorderLayout.CENTER);
            mainConfigPanel.validate();
            mainConfigPanel.repaint();
        }
        catch(Exception e){
            if(_logger.isDebugEnabled())
                _logger.debug(e.toString(),e);
        }

    }

    private void selectClusterBenchmarkPanel(final EditCluster editCluster) {
        try{

            // Created once per cluster name and reused; clearBenchmarks forgets them.
            String clusterName = editCluster.getClusterName();


            mainConfigPanel.removeAll();
             BenchMarkPanel benchmarkPanel = benchmarkPanelsPerCluster.get(clusterName);
            if(benchmarkPanel == null)
            {
                benchmarkPanel = new ClusterBenchMarkPanel(_parentFrame, _clusterViewBrowser.getServiceManager(), clusterName);
                benchmarkPanelsPerCluster.put(clusterName, benchmarkPanel);
            }

            _clusterViewBrowser.getServiceManager().awakeThread();

            mainConfigPanel.add(benchmarkPanel, BorderLayout.CENTER);
            mainConfigPanel.validate();
            mainConfigPanel.repaint();
        }
        catch(Exception e){
            if(_logger.isDebugEnabled())
                _logger.debug(e.toString(),e);
        }

    }

    private void selectSQLQueryPanel(final SpaceTreeNode spaceNode) {
        // The query pane is opened with the default SELECT, bound to the space's connection and
        // named by the node text.
        selectedSpaceNode=spaceNode;
        showQueryPanel(SELECT,spaceNode.getConnection(),selectedSpaceNode.toString());
        currentCluster = null;
    }


    protected void selectClusterSQLQueryPanel(String clusterName ,String query) {
          // Argument order differs: this method takes the cluster name first,
          // showClusterQueryPanel takes the query first.
          showClusterQueryPanel(query ,clusterName);
    }

    private void selectTransactionsPanel(SpaceTreeNode spaceNode) {
        // The transactions panel is shared by all spaces and retargeted with setSpace.
        selectedSpaceNode=spaceNode;
        mainConfigPanel.removeAll();
        mainConfigPanel.add(spaceTransactionsPanel,BorderLayout.CENTER);
        mainConfigPanel.validate();
        mainConfigPanel.repaint();
        final IJSpace spaceProxy = (IJSpace)((JSpaceProxyWrapper) spaceNode).proxy();
        spaceTransactionsPanel.setSpace(spaceProxy);
        currentCluster = null;
    }


    private void selectClusterTransactionsPanel(String clusterName) {
        // One transactions panel serves all clusters, switched by name; the control groups are
        // left as they are.
        mainConfigPanel.removeAll();
        if (clusterTransactionPanel == null ) {
            clusterTransactionPanel = new ClusterTransactionsPanel(_parentFrame, _clusterViewBrowser.getServiceManager() );
            clusterTransactionPanel.setInvokeRefresh(true);
        }
        clusterTransactionPanel.setCurrentClusterName(clusterName);
        mainConfigPanel.add(clusterTransactionPanel,BorderLayout.CENTER);
        mainConfigPanel.validate();
        mainConfigPanel.repaint();

    }


    private void clearRightSplitPanel() {
        // Used for the clusters root and a cluster's Operations node.
        mainConfigPanel.removeAll();
        mainConfigPanel.validate();
        mainConfigPanel.repaint();
    }
    /**
       * Performs the actual choose
       */
    public File chooseFile() {
        // define and init file chooser for the necessary file types
        if(m_fileChooser == null ) {
            // Created once, starting in the config directory with an XML filter added; later calls
            // reopen it where the user left off.
            m_fileChooser = new JFileChooser(SystemLocations.singleton().config().toString());
            // create filter for xml files
            FileFilterExt xmlFilter =
                new FileFilterExt("xml", "Cluster XML file");
            // add filters
            m_fileChooser.addChoosableFileFilter(xmlFilter);
        }

        int state = m_fileChooser.showOpenDialog(_parentFrame);
        File file = m_fileChooser.getSelectedFile();
        // Returns null when the dialog is cancelled or nothing is chosen.
        if (file != null && state == JFileChooser.APPROVE_OPTION) {
            return file;
        }
        return null;
    }
    /**
     * enables/disables components at initial reate
     */
    private void initEnabledComponts() {
        // Called by jbInit after the toolbar and menus exist, since it stores those components.
        spaceEnableComp = new Vector<JComponent>();
        containerEnableComp = new Vector<JComponent>();
        spaceEnableComp.add(pingButton);
        spaceEnableComp.add(pingMenuItem);
        spaceEnableComp.add( pingPopupMenuItem);
    }

    void updateContainerConfig(IJSpaceContainerAdmin containerProxy) {
        // A null proxy clears the configuration panel and disables the container controls.
        setEnable(spaceEnableComp, false);
        setEnable(containerEnableComp, containerProxy != null);

        if (containerProxy != null) {
            containerConfigPanel.updateConfig(containerProxy);
        } else {
            containerConfigPanel.cleanup();
        }

        mainConfigPanel.removeAll();
        mainConfigPanel.add(containerConfigPanel,BorderLayout.CENTER);
        mainConfigPanel.validate();
        mainConfigPanel.repaint();
    }

    void updateSpaceConfig(String containerName, IJSpace spaceProxy) {
        // Space controls follow the space's state; the configuration panel is cleared for a null
        // proxy.
        setEnableSpaceControls(spaceProxy);
        setEnable(containerEnableComp, false);
        if (spaceProxy != null) {
            spaceConfigPanel.updateDialog(containerName, spaceProxy);
        } else {
            spaceConfigPanel.cleanup();
        }
        mainConfigPanel.removeAll();
        mainConfigPanel.add(spaceConfigPanel,BorderLayout.CENTER);
        mainConfigPanel.validate();
        mainConfigPanel.repaint();

    }

    /**
     * Checks if the proxy for the object already exists
     * @param proxy
     *            proxy object
     * @return true if exists, otherwise false
     */
    public boolean isProxyExists(Object proxy) {
        // Checks the proxy-to-node table, which holds both container and space proxies.
        return m_proxyServiceTable.containsKey(proxy);
    }

    /**
     * Creates a new container node and adds it to the tree.
     *
     * @param containerProxy
     *            - the container proxy
     * @param isSelectContainerNode
     *            indicates whether the container node should be selected after
     *            refresh
     */
    public void addContainerTree(IJSpaceContainer containerProxy,
                                 String containerName, String protocolName,
                                 boolean isSelectContainerNode) {
        String[] spaceNames = null;

        // First check, under the tree lock: an already registered container. With a name given
        // only the name is recorded; otherwise its space children are rebuilt and it is selected
        // if asked.
        synchronized (conTreeModel) {

            if (_logger.isDebugEnabled()) {
                _logger.debug("> Add container: " + containerName);
            }
            DefaultMutableTreeNode conNode = m_proxyServiceTable.get(containerProxy);
            if (conNode != null) {
                try {
                    //if the container node already exists, and should be selected
                    //nothing to perform.
                    if (_logger.isDebugEnabled()) {
                        _logger.debug("addContainerTree: This container already exists: " + containerProxy.getName());
                    }
                    if (containerName != null ) {
                        m_containerMutableNode.put(conNode, containerName);
                        return;
                    }
                    if (_logger.isDebugEnabled()) {
                        _logger.debug("add space nodes 1");
                    }
                    spaceNames = addSpaceNodes(conTreeModel, conNode,(IJSpaceContainer)containerProxy
                                               ,protocolName,isSelectContainerNode);
                    // The container panel is refreshed only while the runtime panel reports that
                    // it is stopped.
                    if (runtimePanel.isStop()) {
                        containerConfigPanel.updateConfig((IJSpaceContainerAdmin)containerProxy);
                    }
                    if (isSelectContainerNode) {
                        setSelectedTreeNode(conNode,true,true);
                        setEnable(spaceEnableComp, false);
                        setEnable(containerEnableComp, true);
                    }
                } catch (Exception ex) {
                    if (_logger.isDebugEnabled()) {
                        _logger.debug(ex.toString(),ex);
                    }
                }
                return;
            }
        }

//			check whether the container proxy is valid
        try {
            // Unknown container: its host name is fetched from Repository outside the lock, and a
            // failure here or below is logged with nothing added.
            String hostName = Repository.addContainerToMap ((IJSpaceContainerAdmin)containerProxy).containerHostName;

            DefaultMutableTreeNode containerTreeNode = new
                DefaultMutableTreeNode(new JSpaceContainerProxyWrapper
                                       (containerProxy,containerName,hostName));

            synchronized (conTreeModel) {

                boolean isFound = false;

                // Second pass under the lock: an existing node with the same text and an equal
                // proxy is reused; otherwise the new node is filled and appended to the spaces
                // root.
                if (spacesRoot.getChildCount() != 0) {

                    for(int i = 0; i < spacesRoot.getChildCount(); i++) {

                        DefaultMutableTreeNode childNode = (DefaultMutableTreeNode)spacesRoot.getChildAt(i);

                        // Stale container placeholders are skipped; they hold no wrapper to
                        // compare.
                        if (childNode.getUserObject() instanceof StaleContainerService) {
                            continue;
                        }

                        if (containerTreeNode.toString().equals(childNode.toString()) &&
                            containerProxy.equals(((JSpaceContainerProxyWrapper)childNode.getUserObject()).proxy())) {

                            containerTreeNode = childNode;
                            // A reused node is filled again only when its proxy is not yet
                            // registered.
                            if (!m_proxyServiceTable.containsKey(containerProxy)) {
                                m_proxyServiceTable.put(containerProxy,containerTreeNode);

                                spaceNames = addSpaceNodes(conTreeModel, childNode,(IJSpaceContainer)containerProxy
                                                           , protocolName, isSelectContainerNode);
                            }
                            isFound = true;
                            break;
                        }
                    }

                    if (!isFound) {
                        spaceNames = addSpaceNodes(conTreeModel, containerTreeNode,
                                                   (IJSpaceContainer)containerProxy,protocolName, isSelectContainerNode);
                        // New nodes are registered by display name and by proxy before insertion,
                        // so lookups find them as soon as they appear.
                        addTreeNodeToContainerTreeNodeTable(containerTreeNode, containerTreeNode.toString());

                        m_proxyServiceTable.put(containerProxy,containerTreeNode);
                        conTreeModel.insertNodeInto(containerTreeNode,spacesRoot,spacesRoot.getChildCount());
                    }

                }
                else {
                    spaceNames = addSpaceNodes(conTreeModel, containerTreeNode, (IJSpaceContainer)containerProxy,protocolName,isSelectContainerNode);

                    addTreeNodeToContainerTreeNodeTable(containerTreeNode, containerTreeNode.toString());

                    conTreeModel.insertNodeInto(containerTreeNode,spacesRoot,spacesRoot.getChildCount());
                    m_proxyServiceTable.put(containerProxy,containerTreeNode);
                }

                if (spaceNames != null && _logger.isDebugEnabled()) {
                    _logger.debug("containerTree="+containerTreeNode+" spaceNames="+Arrays.asList(spaceNames));
                }

            } // end-synchronized

            // A given container name is recorded against the node once the lock is released.
            if (containerName != null) {
                m_containerMutableNode.put(containerTreeNode,containerName);
            }

            if (runtimePanel.isStop() && isSelectContainerNode) {
                containerConfigPanel.updateConfig((IJSpaceContainerAdmin)containerProxy);
            }

            // The container is expanded so its spaces show; the container controls follow the
            // current selection.
            TreeNode []  pn = conTreeModel.getPathToRoot(containerTreeNode);
            TreePath containerPath = new TreePath(pn);
            conTree.expandPath(containerPath);

            TreePath selPath = conTree.getSelectionPath();
            DefaultMutableTreeNode selNode = null;
            if (selPath != null) {
                selNode = (DefaultMutableTreeNode)selPath.getPath()[selPath.getPath().length -1];
            }

            setEnable(spaceEnableComp, false);

            if (selNode != null &&
                selNode.getUserObject() instanceof IJSpaceContainerAdmin) {

                setEnable(containerEnableComp, true);
            }
            else {
                setEnable(containerEnableComp, false);
            }

            // The new container is selected when asked or when nothing is selected yet.
            if (isSelectContainerNode ||
                selNode == null) {
                setSelectedTreeNode(containerTreeNode,true,true);
            }


        } catch (Exception ex) { //catch remote

            if (_logger.isErrorEnabled()) {
                _logger.error(ex.toString(),ex);
            }

        }

    }

    /**
     * removes the container node registered under the given service ID
     */
    void removeContainerTree(ServiceID serviceID)
    {
        // The ID entry is dropped first; an unknown ID does nothing.
        DefaultMutableTreeNode removedNode  = m_serviceIDtable.remove(serviceID);
        if (removedNode != null) {
            removeContainerTree(removedNode,false);
        }
    }

    /**
     * invoked when a container is no longer available. this function removes a
     * container subtree from GUI and its related proxies from table
     */
    public void removeContainerTree(IJSpaceContainerAdmin proxy)
    {
        // An unregistered proxy yields null, which the next method ignores.
        removeContainerTree(m_proxyServiceTable.get(proxy),false);
    }

    /**
     * invoked when a container is no longer available. this function removes a
     * container subtree from GUI and its related proxies from table
     */
    void removeContainerTree(DefaultMutableTreeNode containerNode, boolean isShutdownOperation)
    {
        if(containerNode == null) {
            return;
        }

        // A container already turned stale is skipped, so repeated removals are harmless.
        if (containerNode.getUserObject() instanceof StaleContainerService) {
            return;
        }
        JSpaceContainerProxyWrapper containerWrapperProxy;
        synchronized (conTreeModel) {
            containerWrapperProxy =(JSpaceContainerProxyWrapper)containerNode.getUserObject();
            // The stale placeholder goes in before anything else is cleared. When the last space
            // is removed below, removeSpaceNode calls back into this method for the same node, and
            // the placeholder makes that call return at once.
            containerNode.setUserObject(new StaleContainerService(containerWrapperProxy.toString()));
            m_proxyServiceTable.remove(containerWrapperProxy.proxy());
            _rmiContainersMap.remove(containerWrapperProxy.proxy());
            Repository.removeMBeanServerConnectionFromMap((IJSpaceContainerAdmin)containerWrapperProxy.proxy());


            if (_logger.isDebugEnabled()) {
                _logger.debug("removeContainerTree() - ContainerName: "
                              +containerWrapperProxy.getProxyName());
                _logger.debug("removeContainerTree() - DEBUG: " + JSpaceUtilities.getStackTrace( new Exception( "DEBUG" ) ) );
            }

            Repository.removeContainerConfigFromMap((IJSpaceContainerAdmin)containerWrapperProxy.proxy());
            // backwards, since removing a space node detaches it from this container
            for (int i = containerNode.getChildCount() - 1; i >= 0; i--) {
                DefaultMutableTreeNode removedSpaceNode = (DefaultMutableTreeNode)containerNode.getChildAt(i);
                removeSpaceNode(removedSpaceNode);
            }
        }
        // The node leaves the tree after its spaces; the table cleanup keeps proxy maps as they
        // are, since they were cleared above.
        conTreeModel.removeNodeFromParent(containerNode);
        cleanContainerTables(containerWrapperProxy.toString(),containerNode,false);
        conTree.repaint();
        boolean isSelectionEmpty = conTree.isSelectionEmpty();
        // With nothing selected any more, the spaces root is selected.
        if (isSelectionEmpty) {
            setSelectedTreeNode(spacesRoot,true,false);
        }
    }


    /** override ActionListener action performed method */
    public void actionPerformed(ActionEvent event) {
        Object source = event.getSource();
        // Closes currentCluster, set when the cluster popup opened, using curSelectedNode as the
        // tree node to remove.
        if (source == closeClusterMenuItem) {
            closeCluster(currentCluster.getClusterMembers(), curSelectedNode, true);
        }
    }

    private void closeCluster(ClusterMemberInfo[] clusterMemberInfoArray, MutableTreeNode selectedCluster, boolean isSelectNode) {
        // Order: member services are removed, statistics refresh stops, the parent path is
        // remembered, then the cluster leaves the cluster view and the tree.
        String clusterName = selectedCluster.toString();
        closeClusterServices(clusterMemberInfoArray, clusterName);
        stopClusterStatisticsPanel(clusterName);
        TreePath selectPath = null;
        if (curSelPath != null) {
            selectPath = curSelPath.getParentPath();
        }
        //cluster close.
        _clusterViewBrowser.removeCluster(selectedCluster.toString());
        conTreeModel.removeNodeFromParent(selectedCluster);

        // The parent, normally the clusters root, is reselected only when asked;
        // isClusterHasOnlyInactiveMembers passes false so selection is left alone.
        if (selectPath != null && isSelectNode) {
            conTree.setSelectionPath(selectPath);
            doNodeSelected(selectPath);
        }
    }

    private void closeClusterServices(ClusterMemberInfo[] clusterMemberInfoArray, String clusterName) {
        ServiceManagerImpl serviceManagerImpl =  _clusterViewBrowser.getServiceManager();
        // Current members are cleared before the members are removed one by one; members the
        // service manager does not know are skipped.
        serviceManagerImpl.setCurrentClusterMembers(null, true);
        for (int i = 0; i < clusterMemberInfoArray.length; i++) {
            ServiceID serviceId = getServiceId (serviceManagerImpl, clusterMemberInfoArray[i]);
            if (serviceId != null) {
                serviceManagerImpl.removeService(serviceId , clusterName);
            }
        }
    }

    private ServiceID getServiceId(ServiceManagerImpl serviceManagerImpl, ClusterMemberInfo clusterMemberInfo) {
        // Returns null when the service manager has no member of that name.
        String memberName = clusterMemberInfo.memberName;
        ServiceManagerImpl.ClusterMember clusterMember = serviceManagerImpl.getClusterMember(memberName);
        ServiceID serviceID = null;
        if (clusterMember != null) {
            serviceID = clusterMember.getServiceID();
        }
        return serviceID;
    }

    public IRemoteJSpaceAdmin getSpaceAdminObject(ServiceID spaceServiceID) {
        // Overview queries are answered by the spaces overview panel.
        return spacesViewPanel.getSpaceAdminObject(spaceServiceID);
    }
    
    public String getJndiURL(ServiceID spaceServiceID) {
        return spacesViewPanel.getJndiURL(spaceServiceID);
    }

   public DefaultMutableTreeNode getServiceTreeeNode(ServiceID serviceID) {
      // Returns null for an unknown ID.
      return m_serviceIDtable.get(serviceID);
   }
   
   public IJSpace getSpace(ServiceID serviceID) {
       // Returns null unless the ID maps to a live space node.
       DefaultMutableTreeNode treeNode = m_serviceIDtable.get(serviceID);
       IJSpace space = null;
       if (treeNode != null) {
           Object userObject = treeNode.getUserObject();
           if (userObject instanceof SpaceTreeNode) {
               space =  ((SpaceTreeNode)userObject).getSpaceProxy();
           }
       }
       return space;
   }


    public boolean isPersistentLRUSpace( ServiceID spaceServiceID ) {
        return spacesViewPanel.isPersistentLRUSpace(spaceServiceID);
    }

    public boolean isMirrorService( ServiceID spaceServiceID ) {
        return spacesViewPanel.isMirrorService(spaceServiceID);
    }

    public List<SpacesViewPanel.SpaceViewWrapper> getAllSpaces() {
        return spacesViewPanel.getAllSpaces();
    }

    public void showClusterPanel(EditCluster editCluster, boolean isClusterMemberSelected, boolean isServiceManagerThreadPaused, boolean isAddOperationsNode) {
        // Records the cluster and swaps in its panel; the panel is validated but not repainted,
        // which callers do.
        currentCluster = editCluster;
        mainConfigPanel.removeAll();
        _clusterViewBrowser.setClusterView(editCluster, true, isClusterMemberSelected, isServiceManagerThreadPaused, isAddOperationsNode);
        mainConfigPanel.add(_clusterViewBrowser.getClusterPanel(),BorderLayout.CENTER);
        mainConfigPanel.validate();
    }

    public boolean isClustersTreeNodeSelected() {

        // True when the clusters root is an ancestor of the current tree selection.
        return JSpaceUIUtils.isRootInHierarchyOfSelectedNode(clusterRoot, conTree);
   }


    public void addClusterTree(ClusterTree clusterTree, DefaultMutableTreeNode clusterTreeNode, EditCluster editCluster, boolean isSelectAddedClusterNode) {
        final String clusterName = editCluster.getClusterName();

       // The node is inserted only when the cluster has no known alive member, which includes a
       // cluster not yet present; otherwise the node is not inserted and not selected.
       if (isClusterHasOnlyInactiveMembers(clusterName, true)) {
            conTreeModel.insertNodeInto(clusterTreeNode,clusterRoot,clusterRoot.getChildCount());
            _clusterViewBrowser.putCluster(editCluster, clusterTree);
        }
        else {
            isSelectAddedClusterNode = false;
        }

        TreeNode []  pn = conTreeModel.getPathToRoot(clusterTreeNode);
        TreePath clusterTreeNodePath = new TreePath(pn);
        conTree.expandPath(clusterTreeNodePath);
        if (isSelectAddedClusterNode) {
            conTree.setSelectionPath(clusterTreeNodePath);
        }
    }
   

    /**
     * Checks whether none of the cluster members is known as alive, closing the
     * cluster node if requested. A recently created cluster is treated as active.
     */
    private boolean isClusterHasOnlyInactiveMembers(String clusterName, boolean closeClusterNodeIfNeed) {
        // Results by case: an unknown cluster, or one with no tree node of that name, gives true.
        // A node created less than 25000 ms ago gives false. An older node gives false if any
        // member's space ID is a live space or a mirror, else true. Example: created 30 s ago, no
        // member IDs known: true, and the node is closed if asked.
        boolean returnedVal = true;

        if (_clusterViewBrowser.containsCluster(clusterName)) {

            final int childrenNodesCount  = clusterRoot.getChildCount();

            for(int i=0; i< childrenNodesCount; i++) {
                DefaultMutableTreeNode treeNode =(DefaultMutableTreeNode)clusterRoot.getChildAt(i);

                if (treeNode.toString().equals(clusterName)) {
                    Object objNode = treeNode.getUserObject();

                    EditCluster editCluster = (EditCluster)objNode;
                    long curTime = System.currentTimeMillis();
                    if (curTime - editCluster.getCreationTime() > 25000) {  //avoid second addition of already added cluster.
                        ClusterMemberInfo[] clusterMemberInfoArray =  editCluster.getClusterMembers();
                        for (int j = 0; j < clusterMemberInfoArray.length; j++) {
                            ClusterMemberInfo clusterMemberInfo = clusterMemberInfoArray[j];
                            ServiceID spaceMemberID = clusterMemberInfo.getSpaceID();


                            if (spaceMemberID != null &&
                                (m_serviceIDtable.containsKey(spaceMemberID) || _mirrorSpacesMap.containsKey(spaceMemberID))) {
                                returnedVal = false;
                                break;
                            }
                        }
                        if (returnedVal && closeClusterNodeIfNeed) {
                            closeCluster( clusterMemberInfoArray,  treeNode, false);
                        }
                    }
                    else {
                        returnedVal = false;
                    }
                    break;              // out of loop
                }
            }
        }

        return returnedVal;
    }

    /**
     * adds the spaces container. The function created the node with its
     * child spaces and adds them to the tree
     *
     * @param treeModel the tree model on which to build the tree
     * @param containerNode the node which represents the container
     *        on which to add the spaces
     * @param containerProxy the container proxy for creation of space nodes
     * @param isRestructNodes indicates whether the container node should
     *        be reloaded in the tree model
     */
    private String[] addSpaceNodes(DefaultTreeModel treeModel, DefaultMutableTreeNode containerNode,
                                   IJSpaceContainer containerProxy, String protocolName,
                                   boolean isRestructNodes)
        throws LostConnectionException,
               RemoteException,
               NoSuchNameException
    {
        // Existing children and their proxy entries are dropped first, so the container is rebuilt
        // from its current space list.
        for (int i = 0; i < containerNode.getChildCount(); i++) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) containerNode.getChildAt(i);
            Object obj = node.getUserObject();
            if (obj != null && obj instanceof JSpaceProxyWrapper)
                m_proxyServiceTable.remove(((JSpaceProxyWrapper)obj).proxy());
        }

        containerNode.removeAllChildren();


        if (_logger.isDebugEnabled()) {
            _logger.debug("Protocol Name:" + protocolName);
        }
        // For a jini: protocol the container gets no children here and null is returned.
        if(protocolName.startsWith("jini:")) {
            return null;
        }
        if (_logger.isDebugEnabled()) {
            _logger.debug("Bringing spaces from container");
        }
        // A remote call, made before the tree lock is taken.
        String[] spaceNames = containerProxy.getSpaceNames();
        if (_logger.isTraceEnabled()) {
            _logger.trace("> added spaceNames: "
                          + Arrays.toString(spaceNames) + " to container node:"
                          + containerNode + ", THERAD: " + Thread.currentThread().toString());
        }

        DefaultMutableTreeNode spaceTreeNode = null;
        DefaultMutableTreeNode benchMarkLeaf;
        DefaultMutableTreeNode runtimeLeaf;
        DefaultMutableTreeNode transactionsLeaf;
        DefaultMutableTreeNode sqlLeaf;
        DefaultMutableTreeNode statisticsLeaf;
        DefaultMutableTreeNode connectionsLeaf;


        synchronized (conTreeModel) {

            //synch tables
            if (isRestructNodes) {
                treeModel.reload(containerNode);
            }

            // Cached container and space configuration are dropped and re-read, so the nodes get
            // current values.
            Repository.removeContainerConfigFromMap(containerNode.toString());
            spaceConfigPanel.conConfigTable.remove(containerNode.toString());

            final IJSpaceContainerAdmin containerAdmin =(IJSpaceContainerAdmin)containerProxy;
            ContainerConfig containerConfig = Repository.addContainerToMap (containerAdmin);

            for (int i=0; i<spaceNames.length; i++) {
                IJSpace spaceProxy = null;

                String spaceName = spaceNames[i];

                // After the clear above, a name that already has a node can only be a repeat
                // within the list, which is skipped.
                if (getChildTreeNodeByName(containerNode,spaceName) != null) {
                    continue;
                }
                try {
                    // The clustered proxy is preferred, with getSpace as fallback when it is null.
                    // Any failure skips the space: Errors and ConnectExceptions are logged at
                    // error level, others at debug.
                    spaceProxy = containerProxy.getClusteredSpace(spaceName);
                } catch (Throwable e) {
                    String msg = "Failed to retrieve space proxy for \"" + spaceName + "\" space:\n" + e.toString();
                    if (e instanceof Error || e instanceof ConnectException) {
                        if (_logger.isErrorEnabled()) {
                            _logger.error(msg, e);
                        }
                    } else {
                        if (_logger.isDebugEnabled()) {
                            _logger.debug(msg, e);
                        }
                    }
                    continue;
                }

                if (spaceProxy == null)
                    spaceProxy = containerProxy.getSpace(spaceName);

                if (!m_proxyServiceTable.containsKey(spaceProxy)) {
                    try {
                        spaceTreeNode = createSpaceNode(spaceProxy, containerConfig);
                        Repository.getInstance().addNonJiniManagedService(spaceProxy, spaceProxy.getName());
                        ServiceID spaceID = null;
                        if(spaceTreeNode.getUserObject() instanceof JSpaceProxyWrapper) {
                            spaceID = ((JSpaceProxyWrapper)spaceTreeNode.getUserObject()).getServiceID();

                        }

                        //runtime admin
                        IRemoteJSpaceAdmin spaceAdmin = null;
                        SpaceConfig spaceConfig = null;
                        final boolean isSecuredSpace = spaceProxy.isSecured();

                        spaceAdmin = Repository.addSpaceAdminObjectToMap(spaceProxy);


                        spaceConfig = Repository.addSpaceConfigToMap(spaceAdmin);
                        spacesViewPanel.addSpace(spaceProxy, spaceAdmin, spaceID, spaceConfig, containerConfig, isSecuredSpace);
                        // Mirror-enabled spaces get only a Connections leaf; others get Data
                        // Types, Transactions, Query, Statistics, Connections and Benchmark, in
                        // that order.
                        boolean addSpaceOperationsNodes = (spaceConfig == null || !spaceConfig.isMirrorServiceEnabled()) ; 
                        if (addSpaceOperationsNodes) {
                            runtimeLeaf       = new DefaultMutableTreeNode(CLASSES_LABEL);
                            treeModel.insertNodeInto(runtimeLeaf, spaceTreeNode, spaceTreeNode.getChildCount());
                            transactionsLeaf  = new DefaultMutableTreeNode(TRANSACTIONS_LABEL);
                            treeModel.insertNodeInto(transactionsLeaf,spaceTreeNode,spaceTreeNode.getChildCount());
                            sqlLeaf           = new DefaultMutableTreeNode(SQL_LABEL);
                            treeModel.insertNodeInto(sqlLeaf     ,spaceTreeNode,spaceTreeNode.getChildCount());
                            statisticsLeaf    = new DefaultMutableTreeNode(STATISTICS_LABEL);
                            treeModel.insertNodeInto(statisticsLeaf,spaceTreeNode,spaceTreeNode.getChildCount());
                        }
                        connectionsLeaf   = new DefaultMutableTreeNode(CONNECTIONS_LABEL);
                        treeModel.insertNodeInto(connectionsLeaf,spaceTreeNode,spaceTreeNode.getChildCount());
                        if (addSpaceOperationsNodes) {
                            benchMarkLeaf    = new DefaultMutableTreeNode(BENCHMARK_LABEL);
                            treeModel.insertNodeInto(benchMarkLeaf,spaceTreeNode,spaceTreeNode.getChildCount());
                        }

                        if (_logger.isDebugEnabled()) {
                            _logger.debug("> insert space: "
                                      + spaceTreeNode + " to container node:"
                                      + containerNode + ", spaceID: "
                                      + spaceID);
                        }
                        // The space node goes into the tree after its leaves, then is registered
                        // by ID and checked for cluster membership.
                        treeModel.insertNodeInto(spaceTreeNode, containerNode, containerNode.getChildCount());
                        this.m_serviceIDtable.put(spaceID,spaceTreeNode);
                        checkForClusterdSpaceAndAddClusterToTree(spaceProxy,spaceID);

                        if (_logger.isDebugEnabled()) {
                            _logger.debug("addSpaceNodes:  ContainerName: "
                                         + "[" + containerProxy.getName() + "]"
                                         + " SpaceName: "
                                         + "[" + spaceProxy.getName() + "]" + " HashCode: "
                                         + spaceProxy.hashCode());
                        }
                        //prepare spaceMode

                        if(spaceTreeNode.getUserObject() instanceof JSpaceProxyWrapper) {
                            JSpaceProxyWrapper spaceProxyWrapper = (JSpaceProxyWrapper)spaceTreeNode.getUserObject();
                            // The space's mode is taken from the primary/backup listener and
                            // stored on the wrapper, where the renderer and getClusterDBConnection
                            // read it.
                            SpaceMode spaceModeVal = PrimaryBackupIndicationListener.getInstance().getSpaceMode(spaceID);
                            short newSpaceMode = JSpaceUIUtils.getSpaceModeValue(spaceModeVal);
                            spaceProxyWrapper.setSpaceMode(newSpaceMode);

                        }
                        // Registered by proxy last, so a failure earlier in the try leaves the
                        // proxy unregistered; one failed space is logged and the loop goes on.
                        m_proxyServiceTable.put(spaceProxy, spaceTreeNode);


                    } catch (Exception e) { //catch remote
                        if (_logger.isErrorEnabled()) {
                            _logger.error("*** addSpaceNodes(), adding space node " +
                                          JSpaceUtilities.createFullSpaceName(containerNode.toString(), spaceName) +
                                          " + failed:" + e.toString(), e);
                        }
                    }
                }
            }
        }
        // Returns the listed names, or an empty array if the container returned none.
        return (spaceNames == null ? new String[0] : spaceNames);
    }
    /**
     * Checks if a node with the specified name exist. If it exist it returns
     * it, .otherwise it returns null
     * @param parentNode the parent node
     * @param nameToAdd the searched name
     * @return the child node with the name if exists, otherwise null
     */
    private synchronized DefaultMutableTreeNode getChildTreeNodeByName(TreeNode parentNode, String nameToAdd) {

        // Linear search by node text; the first match wins.
        boolean isChildNodeAlreadyExists = false;
        DefaultMutableTreeNode childNode = null;
        for(int nodeIndex = 0; nodeIndex < parentNode.getChildCount(); nodeIndex++) {
            childNode = (DefaultMutableTreeNode)parentNode.getChildAt(nodeIndex);
            if (childNode.toString().equals(nameToAdd)) {
                isChildNodeAlreadyExists = true;
                break;
            }
        }
        return isChildNodeAlreadyExists ? childNode : null;
    }

    /**
     * invoked when a space is no longer available. this function removes a
     * space sub-tree from GUI and its related proxies from table
     *
     */
    void removeSpaceNode(ServiceID spaceID) {
        // The cluster view, overview and mirror map are cleared even when no tree node is
        // registered under the ID.
        _clusterViewBrowser.removeSpace(spaceID);
        spacesViewPanel.removeSpace(spaceID);
        _mirrorSpacesMap.remove(spaceID);
        DefaultMutableTreeNode spaceNode  = m_serviceIDtable.remove(spaceID);
        if (spaceNode != null) {
            removeSpaceNode(spaceNode);
        }
    }

    /**
    * removes recently destroyed space
    */
     void removeSpaceNode (IJSpace spaceProxy) {
        // An unregistered proxy yields null, which the next method ignores.
        removeSpaceNode(m_proxyServiceTable.get(spaceProxy));
     }

    void removeSpaceNode(DefaultMutableTreeNode spaceNode) {

        // A null node is ignored.
        if (spaceNode == null) {
            return;
        }
        if(_logger.isTraceEnabled())
        {
            _logger.trace("%%% Space Node removed:" + spaceNode.toString() + " Space node hash code:" + spaceNode.hashCode());
            String callTrace = JSpaceUtilities.getStackTrace(new Exception());
            _logger.trace("%%% Debug call trace during space node removing \"" + spaceNode.toString() + "\":" + callTrace);
        }

        IJSpace removedProxy = null;
        ServiceID spaceID = null;
        String containerName;

        synchronized (conTreeModel) {
            // A stale node has already been removed; this check under the lock makes repeated
            // calls harmless.
            if (spaceNode.getUserObject() instanceof StaleSpaceService) {
                return;
            }

            // Drops the cluster cache entry that points at this node so getClusterDBConnection
            // searches again; only one entry is removed.
            if (_availableClusteredSpaceTreeNodeMap.containsValue(spaceNode)) {
                Set<Map.Entry<String, DefaultMutableTreeNode>> entriesSet = _availableClusteredSpaceTreeNodeMap.entrySet();
                Iterator<Map.Entry<String, DefaultMutableTreeNode>> iterator = entriesSet.iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, DefaultMutableTreeNode> mapEntry = iterator.next();
                    if (spaceNode.equals(mapEntry.getValue())) {
                        _availableClusteredSpaceTreeNodeMap.remove(mapEntry.getKey());
                        break;
                    }
                }
            }


            Object spaceProxy = spaceNode.getUserObject();
            DefaultMutableTreeNode conNode =(DefaultMutableTreeNode)spaceNode.getParent();
            // A node already detached from its container has nothing left to remove.
            if(conNode == null) {
                return;
            }

            conTreeModel.removeNodeFromParent(spaceNode);

            // The space's statistics panel stops polling and is forgotten.
            if(spaceProxy instanceof SpaceTreeNode){
                Object spaceId = ((SpaceTreeNode)spaceProxy).getSpaceObjectID();
                StatisticPanel statisticsPanel = statisticsPerSpace.get(spaceId);
                if(statisticsPanel !=null) {
                    statisticsPanel.stopRefresh();
                    statisticsPerSpace.remove(spaceId);
                }
            }

            Object conProxy = conNode.getUserObject();

            // While removeContainerTree runs, the container already holds a stale placeholder, so
            // its name comes from there.
            if (conProxy instanceof JSpaceContainerProxyWrapper) {
                containerName = ((JSpaceContainerProxyWrapper)conProxy).getProxyName();
            }
            else {
                containerName = ((StaleContainerService)conProxy).getContainerName();
            }
            if (spaceProxy instanceof JSpaceProxyWrapper) {
                removedProxy = (IJSpace)((JSpaceProxyWrapper)spaceProxy).proxy();
                spaceID = ((JSpaceProxyWrapper)spaceProxy).getServiceID();
            }

            // Cluster views, mode listener, lookup tables, overview and mirror map forget the
            // space before the node is turned stale.
            _clusterViewBrowser.removeSpace(spaceID);
            PrimaryBackupIndicationListener.getInstance().removeSpace(spaceID);
            cleanDestroyedSpaceFromInternalMaps(removedProxy, spaceID, containerName);
            spacesViewPanel.removeSpace(spaceID);
            _mirrorSpacesMap.remove(spaceID);
            spaceNode.setUserObject(new StaleSpaceService(removedProxy.getName(), containerName));
            // The parent container goes with its last space; its other spaces stay.
            if (conNode.getChildCount() == 0)
                removeContainerTree(conNode, false);

        }

        // Logging and stale-node hand-off happen after the lock is released.
        if (_logger.isDebugEnabled())
            _logger.debug("removeSpaceNode() - ContainerName: "
                          + containerName + " SpaceName: " + removedProxy.getName() + ", spaceID:" + spaceID);
        // The detached stale node is passed to the cleaner thread.
        m_StaleServiceCleaner.addServiceNode(spaceNode);
        conTree.repaint();
        boolean isSelectionEmpty = conTree.isSelectionEmpty();
        // With nothing selected any more, the spaces root is selected.
        if(isSelectionEmpty) {
            setSelectedTreeNode(spacesRoot,true,false);
        }
    }

    private void cleanDestroyedSpaceFromInternalMaps( IJSpace removedProxy, ServiceID spaceID, String containerName ) {
        // Proxy and ID tables, space configuration and admin object are dropped.
        m_proxyServiceTable.remove(removedProxy);
        m_serviceIDtable.remove(spaceID);
        Hashtable spaceConfigTable = spaceConfigPanel.conConfigTable.get(containerName);
        if (spaceConfigTable != null) {
            spaceConfigTable.remove(removedProxy.getName());
        }

        Repository.removeSpaceAdminObjectFromMap(removedProxy);

        // Each cluster statistics panel is told about the removal, whether or not the space was in
        // its cluster.
        Collection<ClusterStatisticPanel> clusterStaticPanels = statisticsPerCluster.values();
        Iterator<ClusterStatisticPanel> iterator = clusterStaticPanels.iterator();
        while (iterator.hasNext()) {
            ClusterStatisticPanel clusterStatisticPanel = iterator.next();
            clusterStatisticPanel.removedSpace(spaceID);
        }

        // Only the first cluster set containing the proxy is updated; when it becomes empty, that
        // cluster's statistics stop and its node leaves the tree.
        Set<Map.Entry<String, Set<IJSpace>>> allSpacesEntriesSet =  _allClusteredSpaces.entrySet();
        Iterator<Map.Entry<String, Set<IJSpace>>> allSpacesEntriesIterator = allSpacesEntriesSet.iterator();
        while (allSpacesEntriesIterator.hasNext()) {
            Map.Entry<String, Set<IJSpace>> mapEntry = allSpacesEntriesIterator.next();
            Set<IJSpace> set = mapEntry.getValue();
            if (set.remove(removedProxy)) {
                if (set.size() == 0) {
                    String clusterName = mapEntry.getKey();
                    stopClusterStatisticsPanel(clusterName);
                    removeClusterNode(clusterName);
                }
                break;
            }
        }
    }

    private void stopClusterStatisticsPanel(String clusterName) {
        // The panel stays in statisticsPerCluster, so showing it again restarts it.
        ClusterStatisticPanel clusterStatisticPanel = statisticsPerCluster.get(clusterName);
        if (clusterStatisticPanel != null) {
            clusterStatisticPanel.stopRefresh();
        }
    }

    private void removeClusterNode(String clusterName) {
        // Removes the cluster node from the tree and the cluster from both cluster views.
        ClusterTree clusterTree = _clusterViewBrowser.getClusterTree(clusterName);
        DefaultMutableTreeNode clusterNode = clusterTree.getRoot();
        conTreeModel.removeNodeFromParent(clusterNode);
        _clusterViewBrowser.removeCluster(clusterName);
        _clusterViewApplications.removeCluster(clusterName);
    }

    /**
     * Creates a new space node and adds it to the tree if it is not
     * already exist.
     *
     * @param spaceProxy the space proxy
     */
    void addSpaceNode(IJSpaceContainer containerProxy,
                      String containerName,
                      IJSpace spaceProxy,
                      ServiceID spaceID,
                      String protocolName)
        throws RemoteException
    {
        // Ensures the container node exists; with a container name given and the container already
        // known, that call only records the name.
        addContainerTree(containerProxy, containerName, protocolName, false);

        DefaultMutableTreeNode spaceTreeNode = null;
        DefaultMutableTreeNode conNode = m_proxyServiceTable.get(containerProxy);
        DefaultMutableTreeNode benchMarkLeaf;
        DefaultMutableTreeNode runtimeLeaf;
        DefaultMutableTreeNode transactionsLeaf;
        DefaultMutableTreeNode sqlLeaf;
        DefaultMutableTreeNode statisticsLeaf;
        DefaultMutableTreeNode connectionsLeaf;


        // If the container could not be added there is nowhere to put the space.
        if (conNode == null) {
            return;
        }

        String spaceName = spaceProxy.getName();



        synchronized (conTreeModel) {

            // A space with the same name is reused and re-registered under the new ID and proxy,
            // so a space that comes back keeps its node.
            spaceTreeNode = getChildTreeNodeByName(conNode, spaceName);

            if (spaceTreeNode != null) {
                if (spaceID != null) {
                    this.m_serviceIDtable.put(spaceID,spaceTreeNode);
                }
                m_proxyServiceTable.put(spaceProxy, spaceTreeNode);
                if (_logger.isDebugEnabled()) {
                    _logger.debug(
                        "> before RETURN 1:" +
                        spaceID + " , for second check if hashtable contains space: " + m_proxyServiceTable.containsKey(spaceProxy));
                }
                return;
            }

            if (_logger.isDebugEnabled()) {
                _logger.debug("addSpaceNode: ContainerName: " + conNode.toString()
                              + " SpaceName: " + spaceProxy.getName()
                              + " HashCode: " + spaceProxy.hashCode());
            }

            // A proxy already registered elsewhere is not added again.
            if (m_proxyServiceTable.containsKey(spaceProxy)) {

                if (_logger.isDebugEnabled()) {
                    _logger.debug("> before RETURN 2:" + spaceID);
                }

                return;
            }

            final IJSpaceContainerAdmin containerAdmin = (IJSpaceContainerAdmin)containerProxy;
            ContainerConfig containerConfig = Repository.addContainerToMap (containerAdmin);
            spaceTreeNode = createSpaceNode( spaceProxy, containerConfig);
            m_proxyServiceTable.put(spaceProxy, spaceTreeNode);
            m_serviceIDtable.put(spaceID,spaceTreeNode);

            final IJSpaceContainerAdmin containerAdmin1 = (IJSpaceContainerAdmin)containerProxy;
            ContainerConfig containerConfig1 = Repository.addContainerToMap (containerAdmin1);

            //runtime admin
            IRemoteJSpaceAdmin spaceAdmin = null;
            SpaceConfig spaceConfig = null;
            final boolean isSecuredSpace = spaceProxy.isSecured();

            spaceAdmin = Repository.addSpaceAdminObjectToMap(spaceProxy);


            spaceConfig = Repository.addSpaceConfigToMap(spaceAdmin);
            // Leaves are attached with add() before the space node is inserted, so one model
            // insert covers the whole subtree; the mirror rule and leaf order match addSpaceNodes.
            runtimeLeaf       = new DefaultMutableTreeNode(CLASSES_LABEL);
            transactionsLeaf  = new DefaultMutableTreeNode(TRANSACTIONS_LABEL);
            sqlLeaf           = new DefaultMutableTreeNode(SQL_LABEL);
            statisticsLeaf    = new DefaultMutableTreeNode(STATISTICS_LABEL);
            connectionsLeaf   = new DefaultMutableTreeNode(CONNECTIONS_LABEL);

            boolean addSpaceOperationsNodes = (spaceConfig == null || !spaceConfig.isMirrorServiceEnabled()) ; 
            if (addSpaceOperationsNodes) {
                spaceTreeNode.add(runtimeLeaf);
                spaceTreeNode.add(transactionsLeaf);
                spaceTreeNode.add(sqlLeaf);
                spaceTreeNode.add(statisticsLeaf);
            }
            spaceTreeNode.add(connectionsLeaf);
            if (addSpaceOperationsNodes) {
                benchMarkLeaf    = new DefaultMutableTreeNode(BENCHMARK_LABEL);
                spaceTreeNode.add(benchMarkLeaf);
            }
            if (_logger.isDebugEnabled()) {

                _logger.debug("> before addSpace to spaces list, insert space: " + spaceID);
            }
            spacesViewPanel.addSpace(spaceProxy, spaceAdmin, spaceID, spaceConfig, containerConfig1, isSecuredSpace);

            final int nodeIndex = conNode.getChildCount();
            if (_logger.isDebugEnabled()) {
                _logger.debug("> addSpaceNode, insert space: " + spaceTreeNode + " to container node: "
                              + conNode + ", THERAD: " + Thread.currentThread().toString());
            }
            // Appended as the container's last child, then checked for cluster membership.
            conTreeModel.insertNodeInto(spaceTreeNode,conNode,nodeIndex);
            checkForClusterdSpaceAndAddClusterToTree(spaceProxy,spaceID);

        }
        TreeNode []  nodes = conTreeModel.getPathToRoot(conNode);
        TreePath path = new TreePath(nodes);
        // The container is expanded so the new space is visible.
        if (!conTree.isExpanded(path)) {
            conTree.expandPath(path);
        }

    }

    private void addSpaceToAllClusteredSpacesHashtable(IJSpace space, String clusterName) {
        // The set for a cluster is created on first use.
        Set<IJSpace> clusterdSpacesSet = _allClusteredSpaces.get(clusterName);
        if (clusterdSpacesSet == null) {
            clusterdSpacesSet = new HashSet<IJSpace>();
            _allClusteredSpaces.put(clusterName, clusterdSpacesSet);
        }
        clusterdSpacesSet.add(space);
    }


    /**
     * Registers a clustered or mirror space with the cluster views and adds its
     * cluster to the tree when needed.
     */
    private void checkForClusterdSpaceAndAddClusterToTree(IJSpace spaceProxy, ServiceID spaceID) {

        // A null proxy is ignored.
        if (spaceProxy == null) {
            return;
        }
        try {
            Object adminObj = Repository.addSpaceAdminObjectToMap(spaceProxy);

            SpaceConfig spaceConfig = Repository.addSpaceConfigToMap((IRemoteJSpaceAdmin)adminObj);
            final IJSpaceContainerAdmin containerAdmin = (IJSpaceContainerAdmin)spaceProxy.getDirectProxy().getContainer();
            ContainerConfig containerConfig = Repository.addContainerToMap (containerAdmin);

            // Private or unclustered spaces stop here; a mirror among them has its member name
            // registered with both cluster views and in _mirrorSpacesMap.
            if (spaceConfig == null || spaceConfig.isPrivate()  || !spaceConfig.isClustered()) {
        		if ( spaceConfig != null && spaceConfig.isMirrorServiceEnabled() )
        		{
        			String memberName = JSpaceUtilities.createFullSpaceName(containerConfig.containerName, spaceConfig.getSpaceName());
        			_clusterViewBrowser.setSpaceID( spaceID, memberName );
        			_clusterViewApplications.setSpaceID( spaceID, memberName );
        			_mirrorSpacesMap.put(spaceID, memberName);
        		}
                return;
            }


            final SpaceClusterInfo clusterInfo = spaceConfig.getClusterInfo();
            if (_logger.isDebugEnabled()) {
                _logger.debug(">> add cluster=" + spaceID + ", jini enabled:" + containerConfig.isJiniLusEnabled() + ", is clustered: " + clusterInfo.isClustered());
            }

            if (clusterInfo.isClustered()) {

                String clusterName = clusterInfo.getClusterName();
                // With the container using a Jini lookup service, primary/backup tracking comes
                // from the listener; otherwise a service item is built and added to the repository
                // and the cluster service manager.
                if (containerConfig.isJiniLusEnabled()) {
                    PrimaryBackupIndicationListener.getInstance().addSpace(spaceProxy, spaceID);
                }
                else {
                    final ServiceItem serviceItem = JSpaceUIUtils.createSpaceServiceItem(spaceProxy, spaceID, spaceConfig.getSpaceName(), containerConfig.containerName, clusterName);
                    Repository.getInstance().addService(serviceItem);
                    _clusterViewBrowser.getServiceManager().addService(serviceItem);
                }
                // If the cluster is currently selected, its member list is refreshed.
                if (curSelectedNode != null && curSelectedNode.getUserObject() instanceof EditCluster) {
                    EditCluster curSelectedCluster = (EditCluster)curSelectedNode.getUserObject();
                    String selctedClusterName = curSelectedCluster.getClusterName();
                    if (clusterName.equals(selctedClusterName)) {
                        _clusterViewBrowser.refreshClusterSpaces();
                    }
                }
                // With no alive member known, the cluster is built from the configuration file
                // held by this space; otherwise its node is only expanded.
                if (isClusterHasOnlyInactiveMembers(clusterName, true)) {
                    byte[] array = ((IInternalRemoteJSpaceAdmin)adminObj).getClusterConfigFile();

                    // With no configuration file, no cluster is created, though the member ID is
                    // still registered below.
                    if (array != null) {
                        if (_logger.isTraceEnabled()) {
                            _logger.trace("Cluster config file for cluster [" + clusterName + "], is [" + new String(array) + "]");
                        }
                        InputStream in = new ByteArrayInputStream(array);
                        final String clusterConfigUrl = spaceConfig.getClusterConfigURL();
                        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                        // the cluster config comes from a remote space, so do not resolve external entities
                        factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                        factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                        DocumentBuilder docBuilder = factory.newDocumentBuilder();
                        final Document doc = docBuilder.parse(in);

                        final boolean isUnmanagedSpace = !spaceProxy.isStartedWithinGSC();
                        // Created in both views when either lacks it, and recorded mirror IDs are
                        // then sent to both.
                        if (!_clusterViewBrowser.containsCluster(clusterName) || !_clusterViewApplications.containsCluster(clusterName)) {
                            EditCluster editCluster = new EditCluster(clusterConfigUrl, doc, spaceConfig);
                            _clusterViewBrowser.addCluster(editCluster, clusterName, false, spaceID, isUnmanagedSpace);
                            _clusterViewApplications.addCluster(editCluster, clusterName, false, spaceID, isUnmanagedSpace);
                        }

                        Iterator<Map.Entry<ServiceID, String>> iterator = _mirrorSpacesMap.entrySet().iterator();
                        while (iterator.hasNext()) {
                            Map.Entry<ServiceID, String> mapEntry = iterator.next();
                            ServiceID mirrorServiceID = mapEntry.getKey();
                            String mirrorMemberName = mapEntry.getValue();
                            _clusterViewBrowser.setSpaceID(mirrorServiceID, mirrorMemberName);
                            _clusterViewApplications.setSpaceID(mirrorServiceID, mirrorMemberName);
                        }
                    }

                }
                else {

                    expandClusterTree(clusterName);
                }
                // Member name from container and space name; the space is then added to its
                // cluster's set, which cleanDestroyedSpaceFromInternalMaps watches.
                String memberName = JSpaceUtilities.createFullSpaceName(containerConfig.containerName, spaceConfig.getSpaceName());
                _clusterViewBrowser.setSpaceID(clusterName, spaceID, memberName);
                _clusterViewApplications.setSpaceID(clusterName, spaceID, memberName);
                addSpaceToAllClusteredSpacesHashtable(spaceProxy, clusterName);
            }
        } catch (CreateException e) {
            // Creation failures go to the exception dialog; other errors are only logged.
            showException(e.toString(), e);
        }

        catch (Exception e) {
            if (_logger.isErrorEnabled()) {
                _logger.error(e.toString(), e);
            }
        }

    }

    /*
     *
     * Expands specific cluster node in Tree.
     *
     */
    private void expandClusterTree(String clusterName) {
        final int childCount = clusterRoot.getChildCount();
        // Falls back to the clusters root when no cluster node has that name.
        TreeNode desiredClusterNode = clusterRoot;
        for (int i = 0; i < childCount; i++) {
            TreeNode clusterNode = (TreeNode)clusterRoot.getChildAt(i);
            final String name = clusterNode.toString();
            if (name.equals(clusterName)) {
                desiredClusterNode = clusterNode;
                break;
            }
        }

        TreeNode []  pn = conTreeModel.getPathToRoot(desiredClusterNode);
        TreePath clusterTreeNodePath = new TreePath(pn);
        conTree.expandPath(clusterTreeNodePath);


    }

    void setEnable(Vector<JComponent> componets, boolean enabled) {
        // The vector must be non-null; jbInit's initEnabledComponts creates both groups.
        for (Iterator<JComponent> iter = componets.iterator(); iter.hasNext(); )
            iter.next().setEnabled(enabled);
    }

    /** @return true if one or more service are displayed */
    public boolean isServicesDisplayed() {
        // True when the spaces root has any child.
        return spacesRoot.getChildCount() > 0;
    }

    private void setEnableSpaceControls(final IJSpace spaceProxy) {
        if(spaceProxy == null)
            return;
        // State defaults to 4 when no wrapper is found; the space controls are enabled only for
        // state 1.
        int state = 4;
        Object treeNode = m_proxyServiceTable.get(spaceProxy);
        if (treeNode instanceof DefaultMutableTreeNode) {
            Object userObj = ((DefaultMutableTreeNode) treeNode).getUserObject();
            if(userObj instanceof JSpaceProxyWrapper) {
                final JSpaceProxyWrapper proxyWrapper = (JSpaceProxyWrapper) userObj;
                state = proxyWrapper.getState();
            }
        }
        boolean started = (state == 1);
        setEnable(spaceEnableComp, started);
    }

    void showStatus(String message) {
    }


    /*************************************************************************
     *   INNER CLASS                                                         *
     ************************************************************************/

    class TreeRenderer extends DefaultTreeCellRenderer {

        final ImageIcon spacesRootIcon;
        final ImageIcon containerTreeIcon;
        final ImageIcon runtimeIcon;
        final ImageIcon containerStaleIcon;
        final ImageIcon spaceStaleIcon;
        final ImageIcon transactionsIcon;
        final ImageIcon sqlIcon;
        final ImageIcon statisticsIcon;
        final ImageIcon connectionsIcon;
        final ImageIcon benchmarkIcon;
        final ImageIcon clustersRootIcon;
        final ImageIcon operationsIcon;
        final ImageIcon clusterIcon;
        final ImageIcon groupIcon;

        public TreeRenderer() {
            // Icons come from entries 0, 1, 3, 4, 6, 7, 8, 10 and 11 of the tree.icons resource;
            // the rest use fixed paths.
            String[] treeIcons = JSpaceUIUtils.getResources(
                "tree.icons");
            runtimeIcon = new ImageIcon(getClass().getResource(
                "/image/browser/" + treeIcons[0]));
            containerTreeIcon = new ImageIcon(getClass().getResource(
                "/image/browser/" + treeIcons[1]));
            containerStaleIcon = new ImageIcon(getClass().getResource(
                "/image/browser/" + treeIcons[3]));
            spaceStaleIcon = new ImageIcon(getClass().getResource(
                "/image/browser/" + treeIcons[4]));
            transactionsIcon = new ImageIcon(getClass().getResource(
                "/image/browser/" + treeIcons[10]));
            sqlIcon = new ImageIcon(getClass().getResource(
                "/image/browser/" + treeIcons[6]));
            statisticsIcon = new ImageIcon(getClass().getResource(
                "/image/browser/" + treeIcons[7]));
            connectionsIcon = new ImageIcon(getClass().getResource("/image/browser/" +
                                                                   treeIcons[11]));
            benchmarkIcon = new ImageIcon(getClass().getResource("/image/browser/" +
                                                                 treeIcons[8]));
            clusterIcon = new ImageIcon(getClass().getResource(
                "/image/cluster-wizard/clustered_space.gif"));
            groupIcon = new ImageIcon(getClass().getResource(
                "/image/cluster-wizard/cluster_groups.gif"));
            operationsIcon = new ImageIcon(getClass().getResource(
                "/image/cluster-wizard/operations.gif"));
            spacesRootIcon = new ImageIcon(getClass().getResource(
                "/image/browser/spaces.gif"));
            clustersRootIcon = new ImageIcon(getClass().getResource(
                "/image/cluster-wizard/clustersRoot.gif"));
        }

        /** Returns icon to tree nodes */
        public Component getTreeCellRendererComponent(JTree tree, Object value,
                                                      boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {

            try  {
            // A LostConnectionException while choosing the icon or text leaves the label as the
            // superclass call configured it.
            super.getTreeCellRendererComponent(
                tree, value, sel, expanded, leaf, row, hasFocus);

            // Cluster nodes also get " [Space Cluster]" appended, so "east" shows as "east [Space
            // Cluster]".
            ImageIcon icon = getIcon(value);
            setIcon(icon);
            DefaultMutableTreeNode node = (DefaultMutableTreeNode)value;
            Object objNode = node.getUserObject();
            if (objNode instanceof EditCluster) {
                setText(objNode.toString() + " [Space Cluster]");
            }
            }
            catch (LostConnectionException e){}

            return this;
        }


        private ImageIcon getIcon(Object value) {
            ImageIcon icon = null;
            DefaultMutableTreeNode node = (DefaultMutableTreeNode)value;
            Object objNode = node.getUserObject();
            // State and mode defaults are used for nodes without a space wrapper; wrapped nodes
            // use the wrapper's values.
            int state = 2;
            int spaceMode = 1;

            // Roots are matched by node identity before the user object is examined.
            if (value.equals( spacesRoot)) {
                icon = spacesRootIcon;
                return icon;
            }
            if (value.equals(clusterRoot)) {
                icon = clustersRootIcon;
                return icon;
            }
            if(objNode instanceof JSpaceProxyWrapper) {
                JSpaceProxyWrapper proxyWrapper = (JSpaceProxyWrapper)objNode;
                objNode = proxyWrapper.proxy();
                state = proxyWrapper.getState();
                spaceMode = proxyWrapper.getSpaceMode();
            }

            if (objNode instanceof EditCluster) {
                icon = clusterIcon;
            }

            if (objNode instanceof JSpaceContainerProxyWrapper) {
                icon = containerTreeIcon;
            }
            else if (objNode instanceof IJSpace) {
                // The space icon depends on mode, security and service ID, read from the node's
                // SpaceTreeNode.
                icon = JSpaceUIUtils.getSpaceIcon(spaceMode, ((SpaceTreeNode)node.getUserObject()).isSecured(), ((SpaceTreeNode)node.getUserObject()).getServiceID());
            }
            else if (objNode instanceof StaleContainerService) {
                icon = containerStaleIcon;
            }
            else if (objNode instanceof StaleSpaceService) {
                icon = spaceStaleIcon;
            }
            else if (objNode instanceof String) {

                String str = (String)objNode;
                if (SQL_LABEL.equals(str)) {
                    icon = sqlIcon;
                }
                else if (TRANSACTIONS_LABEL.equals(str)) {
                    icon = transactionsIcon;
                }
                else if (STATISTICS_LABEL.equals(str)) {
                    icon = statisticsIcon;
                }
                else if (CONNECTIONS_LABEL.equals(str)) {
                    icon = connectionsIcon;
                }
                else if (BENCHMARK_LABEL.equals(str)) {
                    icon = benchmarkIcon;
                }
                else if (CLASSES_LABEL.equals(str)) {
                    icon = runtimeIcon;
                }
                else if (node.isLeaf()) {
                    icon = IconsRepository.getInstance().getIcon(50);
                }

                else if (value.toString().equals(OPERATIONS_NODE_LABEL) && node.getParent() != null && clusterRoot.equals(((DefaultMutableTreeNode)node.getParent()).getParent())) {
                    icon = operationsIcon;
                }

                else {
                    icon = groupIcon;
                }

            }
            return icon;
        }

    } // END OF CLASS


    public DefaultMutableTreeNode getSelectedTreeNode() {
        // Stale placeholders count as no selection, so the action handlers below ignore them.
        if (curSelectedNode == null || curSelectedNode.getUserObject() instanceof StaleSpaceService || curSelectedNode.getUserObject() instanceof StaleContainerService) {
            return null;
        }
        return curSelectedNode;

    }

    /**
     * Searches and selects the most nearest space operation node by the given space ServiceID.
     * If the childNodeName is null, selects the space node itself.
     */
    public void selectSpaceOperationNode(ServiceID spaceID, String childNodeName) {
        try {
            // The space browser tab is shown before searching; a missing ID or child name selects
            // nothing.
            _parentFrame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            _parentFrame.selectSpaceBrowserTab();
            DefaultMutableTreeNode spaceNode = m_serviceIDtable.get(spaceID);
            if (spaceNode != null) {
                if (childNodeName != null) {
                    int childCount = spaceNode.getChildCount();
                    for (int childIndex = 0; childIndex < childCount; childIndex++) {
                        TreeNode childNode = spaceNode.getChildAt(childIndex);
                        if (childNode.toString().equals(childNodeName)) {
                            setSelectedTreeNode((DefaultMutableTreeNode)childNode, true, true);
                            return;
                        }
                    }
                }
                else {
                    setSelectedTreeNode(spaceNode, true, true);
                }
            }
        }
        finally {
            _parentFrame.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }
    }

    /**
     * Searches and selects the cluster operation node with the given name
     * under the Operations node of the given cluster.
     */
    public void selectClusterOperationNode(String clusterName, String childNodeName) {
        try {
            _parentFrame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            // Walks cluster name, then Operations, then the child name; any missing step selects
            // nothing.
            TreeNode clusterNode = JSpaceUIUtils.getChildTreeNode(clusterRoot, clusterName);
            if (clusterNode != null) {
                TreeNode operationsNode = JSpaceUIUtils.getChildTreeNode(clusterNode, OPERATIONS_NODE_LABEL);
                if (operationsNode != null) {
                    TreeNode searchedOperationNode = JSpaceUIUtils.getChildTreeNode(operationsNode, childNodeName);
                    if (searchedOperationNode != null) {
                        setSelectedTreeNode((DefaultMutableTreeNode)searchedOperationNode, true, true);
                    }
                }
            }
        }
        finally {
            _parentFrame.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }
    }


    /**
     * Searches and selects space node by the given host name, container name and space name.
     */
    public void selectSpaceNode(String hostName, String containerName, String spaceName) {
        // Finds the container through the static display-name table, then takes the first child
        // whose text matches.
        final String containerDisplayName = JSpaceUtilities.createContainerPresentName(hostName, containerName);
        DefaultMutableTreeNode containerNode = containerTreeNodeTable.get(containerDisplayName);
        if (containerNode != null) {
            final int childCount = containerNode.getChildCount();
            for (int i = 0; i < childCount; i++) {
                DefaultMutableTreeNode spaceNode = (DefaultMutableTreeNode)containerNode.getChildAt(i);
                if (spaceNode.toString().equals(spaceName)) {
                    setSelectedTreeNode((DefaultMutableTreeNode)spaceNode, true, true);
                    return;
                }
            }
        }
    }

    public short getSpaceMode(ServiceID serviceID) {
        // Returns -1 when the ID is unknown or not a space wrapper.
        short spaceMode = -1;
        DefaultMutableTreeNode treeNode = m_serviceIDtable.get(serviceID);
        if (treeNode != null) {
            Object userObject = treeNode.getUserObject();
            if(userObject instanceof JSpaceProxyWrapper) {
                JSpaceProxyWrapper spaceProxyWrapper = (JSpaceProxyWrapper) userObject;
                spaceMode = spaceProxyWrapper.getSpaceMode();
            }
        }
        return spaceMode;
    }

    public void setSpaceMode(ServiceID serviceID, short spaceMode) {
        // An unknown ID or a non-wrapper node is ignored.
        DefaultMutableTreeNode treeNode = m_serviceIDtable.get(serviceID);
        if (treeNode != null) {
            Object userObject = treeNode.getUserObject();
            if(userObject instanceof JSpaceProxyWrapper) {
                JSpaceProxyWrapper spaceProxyWrapper = (JSpaceProxyWrapper) userObject;
                spaceProxyWrapper.setSpaceMode(spaceMode);
            }
        }
    }


/**
 * Selects and optionally expands the given tree node; a null node disables
 * the space and container controls.
 */
public void setSelectedTreeNode(DefaultMutableTreeNode selectedNode, boolean isSelectTreeNode, boolean isExpandTreeNode) {

    // Null disables both control groups. Selecting also runs doNodeSelected, and expansion happens
    // only when the node was selected here.
    TreePath selPath = null;
    if(selectedNode == null) {
        setEnable(spaceEnableComp,false);
        setEnable(containerEnableComp,false);

        return;
    }
    if(isSelectTreeNode) {
        TreeNode []  pn = conTreeModel.getPathToRoot(selectedNode);
        selPath = new TreePath(pn);
        conTree.scrollPathToVisible(selPath);
        conTree.setSelectionPath(selPath);
        doNodeSelected(selPath);
    }
    if (selPath != null && isExpandTreeNode && !conTree.isExpanded(selPath)) {
        conTree.expandPath(selPath);
    }
}

    /**
     * Set selected tree node, does not reflects on selection or expanding nodes
     * @param selectedNode - Node to be selected
     */
    public void setSelectedTreeNode(DefaultMutableTreeNode selectedNode) {
        // Neither selects, expands nor calls doNodeSelected.
        setSelectedTreeNode(selectedNode,false,false);
    }
    /*************************************************************************
     *  clean container tables
     ************************************************************************/

    void cleanContainerTables(String containerId, DefaultMutableTreeNode containerNode, boolean isRemoveObjectFromProxiesMap) {

        // Configuration caches are keyed by container ID; removal by key and value leaves an entry
        // that now points at another node.
        Repository.removeContainerConfigFromMap(containerId);
        spaceConfigPanel.conConfigTable.remove(containerId);
        // a new container of the same name (a moved or restarted instance's) may have registered first: its entry stays
        DefaultMutableTreeNode tn = containerTreeNodeTable.remove(containerId, containerNode) ? containerNode : null;
        if (tn != null) {
            this.m_containerMutableNode.remove(tn);

            // When asked, the proxy entry and MBean connection are dropped too; a user object
            // without a wrapper is cast straight to a container admin.
            if (isRemoveObjectFromProxiesMap) {
                Object userObject = tn.getUserObject();
                if (userObject instanceof JSpaceContainerProxyWrapper) {
                    JSpaceContainerProxyWrapper wrapper = (JSpaceContainerProxyWrapper)userObject;
                    m_proxyServiceTable.remove(wrapper.proxy());
                    Repository.removeMBeanServerConnectionFromMap((IJSpaceContainerAdmin)wrapper.proxy());
                }
                else {

                    m_proxyServiceTable.remove(userObject);

                    Repository.removeMBeanServerConnectionFromMap((IJSpaceContainerAdmin)userObject);
                }
            }
        }
    }


    /*************************************************************************
     * NESTED CLASSES                                                        *
     ************************************************************************/
    // ping button and menu item handler
    class PingSpaceAL implements ActionListener {

        public void actionPerformed(ActionEvent e) {
            // A null or stale selection does nothing.
            final DefaultMutableTreeNode spaceNode = getSelectedTreeNode();
            if (spaceNode == null)
                return;
            final IJSpace spaceAdmin = (IJSpace)((JSpaceProxyWrapper) spaceNode.getUserObject()).proxy();
            final ProgressMonitorBar pb = new ProgressMonitorBar(_parentFrame, "Ping to space:", spaceNode.toString());

            // The ping runs on its own thread so the remote call does not block the UI; the
            // progress bar is ended on both success and failure.
            Thread pingThread = new Thread( new Runnable() {

                    public void run() {
                        try {
                            spaceAdmin.ping();
                            pb.terminate();
                            String text = spaceNode + " space is alive!";
                            showStatus(text);
                            JOptionPane.showMessageDialog(_parentFrame,
                                                          text, "Ping to Server...", JOptionPane.INFORMATION_MESSAGE);
                        } catch (Exception e) {
                            String text = "Ping to " + spaceNode + " space failed: "
                                + e.getMessage();
                            showStatus(text);
                            pb.terminate();
                            expDialog.showException("ping to " + spaceNode + " space", e);
                        }
                    }
                });

            pb.start();
            pingThread.start();
        }

    }

    //View container dump
    class ShowContainerDumpAction implements ActionListener {

        public void actionPerformed(ActionEvent event) {
            // For a space node the container comes from the space's direct proxy and the dump is
            // titled with the parent node; otherwise the node is the container itself.
            final DefaultMutableTreeNode selTreeNode = getSelectedTreeNode();
            if (selTreeNode == null)
                return;

            DefaultMutableTreeNode containerNode = null;
            final Object userObject = selTreeNode.getUserObject();

            Object proxy = null;
            if(userObject instanceof JSpaceProxyWrapper){
                proxy = ((IDirectSpaceProxy)((JSpaceProxyWrapper) userObject).proxy()).getContainer();
                containerNode = (DefaultMutableTreeNode)selTreeNode.getParent();
            }
            else{
                proxy = ((JSpaceContainerProxyWrapper) userObject).proxy();
                containerNode = selTreeNode;
            }

            final IJSpaceContainerAdmin containerAdmin =(IJSpaceContainerAdmin)proxy;
            try {
                try {
                    _parentFrame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                    // The dump window is created once and reused for later dumps.
                    if (dumpResultsFrame == null) {
                        dumpResultsFrame = new ShowDumpResultsFrame();
                        dumpResultsFrame.setLocationRelativeTo(_parentFrame);
                    }
                    String dumpStr = containerAdmin.getRuntimeConfigReport();
                    dumpResultsFrame.setDump(dumpStr, containerNode.toString());
                    dumpResultsFrame.setVisible(true);
                } catch (Exception e) {
                    expDialog.showException("Configuration report results for <"
                                            + containerNode.toString() + " >", e);
                    // Returning from the catch still runs the outer finally, which restores the
                    // cursor.
                    return;
                }

            } finally {
                _parentFrame.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            }
        }
    }

    private void runCommand(String[] commandArray) {
        // A null command array does nothing; launch failures are only logged.
        if ( commandArray != null ) {
            try {
                Runtime.getRuntime().exec(commandArray);
            }
            catch (IOException ioe) {
                if (_logger.isErrorEnabled()) {
                    _logger.error(ioe.toString(),ioe);
                }
            }
        }
    }

    class LaunchJConsoleAction implements ActionListener {

        public void actionPerformed(ActionEvent event) {
            // Works for space and container nodes; the JMX URL is derived from the container's
            // JNDI URL.
            final DefaultMutableTreeNode selectedServiceNode = getSelectedTreeNode();
            if (selectedServiceNode == null)
                return;

            final Object userObject = selectedServiceNode.getUserObject();
            IJSpaceContainerAdmin containerAdmin = null;
            if(userObject instanceof JSpaceProxyWrapper){
                Object proxyObject = ((JSpaceProxyWrapper) userObject).proxy();

                containerAdmin =(IJSpaceContainerAdmin) (((IJSpace)proxyObject).getDirectProxy().getContainer());
            }
            else{

                // Nodes that are neither space nor container wrappers are ignored.
                if (! (userObject instanceof JSpaceContainerProxyWrapper)) {
                     return;
                }
                Object proxyObject = ((JSpaceContainerProxyWrapper) userObject).proxy();
                containerAdmin =(IJSpaceContainerAdmin)proxyObject;
            }
            try {
                try {
                    _parentFrame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                    ContainerConfig containerConfig = Repository.getContainerConfig(containerAdmin);
                    String jndiURL = containerConfig.jndiUrl;
                    String jmxServiceURL = JMXUtilities.createJMXUrl(jndiURL);
                    String[] commandArray = JConsoleUIUtils.createJConsoleCommand(getParentFrame(), jmxServiceURL, _calculatedJavaHome, true);
                    runCommand(commandArray);
                }
                catch (Exception e) {
                    expDialog.showException(e.toString(), e);
                    return;
                }
            }
            finally {
                _parentFrame.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            }
        }
    }

    class LaunchVisualVmAction implements ActionListener {

        public void actionPerformed(ActionEvent event) {
            final DefaultMutableTreeNode selectedServiceNode = getSelectedTreeNode();
            if (selectedServiceNode == null)
                return;

            final Object userObject = selectedServiceNode.getUserObject();
            IJSpaceContainerAdmin containerAdmin = null;
            if(userObject instanceof JSpaceProxyWrapper){
                Object proxyObject = ((JSpaceProxyWrapper) userObject).proxy();

                containerAdmin =(IJSpaceContainerAdmin) (((IJSpace)proxyObject).getDirectProxy().getContainer());
            }
            else{

                if (! (userObject instanceof JSpaceContainerProxyWrapper)) {
                     return;
                }
                Object proxyObject = ((JSpaceContainerProxyWrapper) userObject).proxy();
                containerAdmin =(IJSpaceContainerAdmin)proxyObject;
            }
            try {
                try {
                    _parentFrame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                    ContainerConfig containerConfig = Repository.getContainerConfig(containerAdmin);
                    String jndiURL = containerConfig.jndiUrl;
                    String jmxServiceURL = JMXUtilities.createJMXUrl(jndiURL);
                    // VisualVM starts only when its executable is found; otherwise a message is
                    // shown when the check asks for one.
                    JConsoleUIUtils.VisualVmFileVerifierWrapper visualVmFileVerifierWrapper = JConsoleUIUtils.checkJVisualVMFile(_parentFrame, _logger);
                    if (visualVmFileVerifierWrapper.exists()) {
                        String[] commandArray = JConsoleUIUtils.createJVisualVmCommand(jmxServiceURL, _calculatedJavaHome, visualVmFileVerifierWrapper.getjVisualVmAppFile());
                        runCommand(commandArray);
                    }
                    else if (visualVmFileVerifierWrapper.isShowMessage()) {
                        JConsoleUIUtils.showVisualVmFileNotFoundMessage(_parentFrame, visualVmFileVerifierWrapper);
                    }
                }
                catch (Exception e) {
                    expDialog.showException(e.toString(), e);
                    return;
                }
            }
            finally {
                _parentFrame.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            }
        }
    }


    /* logs the throwable at debug level */
    public void debug(Throwable th) {
        // Logs only when debug is enabled.
        if (_logger.isDebugEnabled()) {
            _logger.debug(th.getMessage(),th);
        }
    }


    public static void showException(String msg, Throwable ex) {
        // Does nothing before createDialogs has run.
        if ( expDialog != null )
        expDialog.showException(msg, ex);
    }

    /**
     * Shows Exception with messagePrefix but the saved error is with the 'msg'.
     * If msg is null, then the saved error is with the 'messagePrefix'.
     */
    public static void showException(String messagePrefix, String msg, Throwable err) {
        // Does nothing before createDialogs has run.
        if ( expDialog != null )
        expDialog.showException(messagePrefix, msg, err);
    }

    public JTree getContainerTree() {
        return conTree;
    }

    public static SpaceBrowserMainContainer getMainPanel(MainUI parentFrame, ClusterViewDlg clusterViewDialog) {
        // The logger is set on every call, before the constructor runs, because the constructor
        // logs through it.
        _logger = LoggerFactory.getLogger("com.mileren.admin.ui.spacebrowser");

        // Later calls ignore their arguments and return the existing instance's panel.
        if (instance == null) {
            instance = new SpaceBrowser(parentFrame, clusterViewDialog);
        }
        return instance.getMainContainer();
    }

    
    /** Prepares RMI environment to allow re-collect
     *  all garbage objects during specified time.
     */
    private static void prepareRmiGC(){
        try {
            // Sets RMI Distributed GC Interval to 10 hours.
            // It affects DGC on server and client sides.
            if( System.getProperty("sun.rmi.dgc.client.gcInterval") == null )
                System.setProperty("sun.rmi.dgc.client.gcInterval", "36000000");
            if( System.getProperty("sun.rmi.dgc.server.gcInterval") == null )
                System.setProperty("sun.rmi.dgc.server.gcInterval", "36000000");
        } catch( Exception secExc ) {
            // The logger is set by getMainPanel before the constructor calls this.
            if ( _logger.isWarnEnabled() ) {
                _logger.warn(
                    "Failed to set sun.rmi.dgc.xxx system properties. " +
                    "\n", secExc);
            }
        }
    }

    public SpaceBrowserMainContainer getMainContainer() {
        return mainContainer;
    }

    public class SpaceBrowserMainContainer extends JPanel implements IServiceGridUIComponent{

        public void serviceAdded (ServiceItem item) {
            // Only space and container services are forwarded to the lookup listener; other kinds
            // are ignored.
            if ( item.service instanceof IJSpace || item.service instanceof IJSpaceContainer) {
                sdmListener.serviceAdded(item);
            }
        }

        public void serviceRemoved (ServiceItem item) {

            if ( item.service instanceof IJSpace || item.service instanceof IJSpaceContainer) {
                sdmListener.serviceRemoved (item);
            }
        }

        /**
         * Change events are ignored.
         */
        public void serviceChanged( ServiceItem item){
        }

        public JMenu[] getMenus() {
            return _menusArray;
        }

        public JLabel getStatusBar() {
            return _statusBar;
        }

        public JButton[] getToolBarButtons() {
            return _toolbarButtonsArray;
        }

        public String getComponentName() {
            return "Space Browser";
        }

        public String getComponentToolTip() {
            return "Space View";
        }

        public void closeServices() {
            if (_logger.isTraceEnabled()) {
                _logger.trace("!!!! closeServices()");
            }
            // Host shutdown path: saves settings, then stops the cleaner.
            onClose();
        }

        public void resetInternalWindows() {
            // Rebuilds the docking window and resets the cluster group view.
            mainContainer.removeAll();
            initRootWindow();
            _clusterViewBrowser.getGroupPanel().resetView();

        }
    }

    public void serviceAuthenticated(ServiceItem serviceItem, boolean isLoginSucceed, Authentication authentication
                          , String failureMessage) {
        // Re-runs the current selection after a login when the selected leaf belongs to the
        // authenticated space or is a cluster operation leaf.
        TreePath selTreePath = conTree.getSelectionPath();
        if (serviceItem.service instanceof IJSpace && selTreePath != null) {
            DefaultMutableTreeNode selTreeNode = (DefaultMutableTreeNode)selTreePath.getLastPathComponent();
            if (selTreeNode != null) {
                DefaultMutableTreeNode parentTreeNode = (DefaultMutableTreeNode)selTreeNode.getParent();
                if (parentTreeNode != null) {
                    DefaultMutableTreeNode parentParentTreeNode = (DefaultMutableTreeNode)parentTreeNode.getParent();
                    if (parentParentTreeNode != null) {
                        Object userParentObj = parentTreeNode.getUserObject();
                        Object userParentParentObj = parentParentTreeNode.getUserObject();
                        if((userParentObj.equals(SpaceBrowser.OPERATIONS_NODE_LABEL) && userParentParentObj instanceof EditCluster)
                                || (userParentObj instanceof SpaceTreeNode && ((SpaceTreeNode)userParentObj).getServiceID().equals(serviceItem.serviceID))) {
                            // Clearing the last node defeats doNodeSelected's repeat check, so
                            // panels are rebuilt with the new credentials.
                            curSelectedNode = null;
                            setSelectedTreeNode(selTreeNode,true, false);
                        }
                    }
                }
            }
        }
    }

    public void clearBenchmarks() {
         // Both the cluster panels and the factory's per-space panels are forgotten.
         benchmarkPanelsPerCluster.clear();
         BenchMarkPanelFactory.instance().clear();
            
    }

    public void onError(String description, Throwable exc) {
        // Benchmark errors go to the shared exception dialog.
        expDialog.showException(description, exc);      

    }

    public void onStopTest() {
    }
    
    public static String getSuspendTypeName(IInternalRemoteJSpaceAdmin admin) throws RemoteException {
        // Returns an empty string when the space is not suspended, when the type has no text here,
        // or when the space is inactive; other remote errors reach the caller.
        String retValue = "";
        try {
            RuntimeHolder runtimeHolder = admin.getRuntimeHolder(); 
            SuspendInfo suspendInfo =  runtimeHolder.getSuspendInfo();
            if (suspendInfo != null) {
                SuspendType suspendType = suspendInfo.getSuspendType();
                switch (suspendType) {
                    case QUIESCED:
                        retValue =  ResourceBundleHandler.getInstance().getResource("spaceSuspendTypeQuiesced");
                        break;
                    case DEMOTING:
                        retValue =  ResourceBundleHandler.getInstance().getResource("spaceSuspendTypeDemoting");
                        break;
                    case DISCONNECTED:
                        retValue =  ResourceBundleHandler.getInstance().getResource("spaceSuspendTypeDisconnected");
                }

            }

        }
        catch (InactiveSpaceException ise) {
            if (_logger.isDebugEnabled()) {
               _logger.debug(ise.toString(), ise) ;
            }
        }
        
        return retValue;
    }

}
