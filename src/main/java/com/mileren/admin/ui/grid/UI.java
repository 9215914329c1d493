/*
 * Builds the Swing panel for deployed processing units and keeps it in step with service discovery
 * and provisioning events. The panel holds a service tree on the left, a card-layout detail pane
 * on the right, and a bottom tab pane with SLA, provision-failure and UI exception tables. The
 * lookup callbacks serviceAdded, serviceChanged and serviceRemoved feed the event tables, the
 * TreeWorker and each configured TreeServiceNotificationListener. ProvisionClientEventConsumer
 * turns remote provision-monitor events into tree updates, and listeners place detail views
 * through addDisplayComponent and display. Once closeServices sets the terminating flag, later
 * callbacks do nothing, and the tree divider position is saved to and restored from the Repository
 * properties.
 */
package com.mileren.admin.ui.grid;

import com.mileren.admin.security.SecurityServicesRepository;
import com.mileren.admin.ui.AdminUIThreadPool;
import com.mileren.admin.ui.IServiceGridUIComponent;
import com.mileren.admin.ui.MainUI;
import com.mileren.admin.ui.ResourceBundleHandler;
import com.mileren.admin.ui.ServiceNotificationListener;
import com.mileren.admin.ui.grid.utils.DeploymentActionsManager;
import com.mileren.admin.ui.tab.ClosableTabbedPane;
import com.mileren.admin.ui.util.UIHelper;
import com.mileren.internal.os.OSDetails;
import com.mileren.lrmi.nio.info.NIOInfoProvider;
import com.mileren.security.service.SecuredService;
import com.mileren.start.SystemConfig;
import com.mileren.start.SystemInfo;
import com.torvelio.core.IJSpace;
import com.torvelio.core.admin.ContainerConfig;
import com.torvelio.core.admin.IJSpaceContainerAdmin;
import com.torvelio.core.admin.IRemoteJSpaceAdmin;
import com.torvelio.core.admin.SpaceConfig;
import com.torvelio.tools.cluster.view.ClusterViewDlg;
import com.torvelio.tools.spacebrowser.ISpacesView;
import com.torvelio.tools.spacebrowser.SpacesViewPanel;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Dimension;
import java.rmi.RemoteException;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTree;

import net.infonode.docking.View;
import net.jini.config.Configuration;
import net.jini.config.ConfigurationException;
import net.jini.core.lookup.ServiceID;
import net.jini.core.lookup.ServiceItem;
import net.jini.id.Uuid;

import org.jini.rio.core.OperationalString;
import org.jini.rio.core.OperationalStringException;
import org.jini.rio.core.OperationalStringManager;
import org.jini.rio.core.ServiceBeanInstance;
import org.jini.rio.core.ServiceElement;
import org.jini.rio.event.BasicEventConsumer;
import org.jini.rio.event.EventDescriptor;
import org.jini.rio.event.EventProducer;
import org.jini.rio.event.RemoteServiceEvent;
import org.jini.rio.event.RemoteServiceEventListener;
import org.jini.rio.monitor.DeployAdmin;
import org.jini.rio.monitor.ProvisionMonitor;
import org.jini.rio.monitor.ProvisionMonitorEvent;
import org.jini.rio.opstring.OpStringLoader;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implements DisplayControl so tree listeners can place detail views, ServiceNotificationListener
 * to receive discovery callbacks, and IServiceGridUIComponent to give the main window its name,
 * menus and toolbar buttons.
 */
public class UI extends JPanel
    implements DisplayControl, ServiceNotificationListener, IServiceGridUIComponent {
    static final long serialVersionUID = -3401197149604110170L;

    final static Logger LOGGER = LoggerFactory.getLogger("com.mileren.admin.ui");

    /**
     * Card layout of detailPane; addDisplayComponent registers each card under its constraints
     * string, and display shows a card by that same string.
     */
    CardLayout selector;

    String hostInfo;

    /**
     * Owns the system tree; the same instance is also registered in the Repository singleton and
     * handed to the selection handler.
     */
    private TreeWorker treeWorker;

    JPanel detailPane;

    /**
     * The last component passed to display, returned by getCurrentDisplay; it is stored as given
     * and never checked against the card actually shown.
     */
    JComponent currentComp;

    /**
     * Set by terminate; once true, serviceAdded, serviceChanged and serviceRemoved return at once,
     * so discovery events that arrive during shutdown no longer touch the tables or the tree.
     */
    boolean terminating = false;

    /**
     * Horizontal split with the tree view on the left and detailPane on the right; its divider
     * location is saved under ui.topLeftSplitPane and read back by the constructor.
     */
    JSplitPane topLeftSplitPane;

    JButton update;

    /**
     * Inner listener for provision-monitor remote events; clientEventConsumer delivers to it after
     * serviceAdded registers a monitor.
     */
    ProvisionClientEventConsumer provisionClientEventConsumer;
    BasicEventConsumer clientEventConsumer;

    /**
     * Listeners that receive every discovery and provision event; filled from configuration in the
     * constructor, with a one-element array holding treeServiceSelectionHandler as the default.
     */
    TreeServiceNotificationListener[] treeServiceNotificationListeners;
    JScrollPane scrollPane;

    /**
     * Tab titles of the bottom pane; createBottomPanel uses each one once.
     */
    final static String PROV_FAILURE_KEY = "Provision Failure Events";

    final static String UI_EXCEPTION_KEY = "UI Exception Table";

    final static String SLA_KEY = "SLA Threshold Events";

    /**
     * Splits the top area from the bottom tab pane; its divider starts at 650 and is exposed
     * through getDividerLocation and setDividerLocation.
     */
    private final JSplitPane verticalSplitPane;
    private final JLabel statusBar = new JLabel();

    private final String[] columnNames = {"Name", "Value"};

    private JTabbedPane tabbedPane;

    private SLAEventTable slaEventTable;

    private ProvisionFailureEventTable provisionFailureTable;

    private UIExceptionTable uiExceptionTable;

    private final ClusterViewDlg _clusterViewDlg;

    private final MainUI _mainUI;

    private TreeServiceSelectionHandler treeServiceSelectionHandler;

    private SpacesViewPanel _unmanagedSpacesView;

    /**
     * Builds the whole view in a fixed order: detail pane and tree, event consumer, top split with
     * its restored divider, spaces-view column names, bottom tabs, vertical split, and last the
     * selection handler and listeners that need the finished tree and buttons.
     */
    public UI(MainUI mainUI, ClusterViewDlg clusterViewDlg, Configuration config) {
        super(new BorderLayout(8, 8));
        _mainUI = mainUI;
        _clusterViewDlg = clusterViewDlg;
        // Registers this panel with the cluster view dialog so the dialog can reach it as its UI
        // component.
        clusterViewDlg.setUIComponent(this);
        setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        JPanel sPanel = new JPanel();
        sPanel.setLayout(new BoxLayout(sPanel, BoxLayout.Y_AXIS));
        sPanel.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));

        selector = new CardLayout(8, 8);
        detailPane = new JPanel(selector);
        detailPane.setBorder(BorderFactory.createEtchedBorder());
        detailPane.setMinimumSize(new Dimension(150, 1));

        // The context class loader is read inside a privileged action, so a security manager
        // checks this code's own permissions for the read; the loader is then given to the
        // OpStringLoader.
        final Thread currentThread = Thread.currentThread();
        ClassLoader cl = (ClassLoader) AccessController.doPrivileged(new PrivilegedAction() {
            public Object run() {
                return currentThread.getContextClassLoader();
            }
        });

        String[] groups;
        try {
            // If there is more than one configuration parameter, the second is set as the service
            // override; any exception in this block shows an error and exits the JVM with status
            // 0.
            String configParms[] = SystemConfig.getInstance().getConfigurationParms();
            OpStringLoader opLoader = new OpStringLoader(cl);
            groups = SystemInfo.singleton().lookup().groupsArray();
            if (groups != null)
                opLoader.setDefaultGroups(groups);
            if (configParms.length > 1) {
                opLoader.setServiceOverride(configParms[1]);
            }
        } catch (Exception e) {
            UIHelper.showError(e, "Loading service-grid.xml");
            System.exit(0);
        }
        // The tree is created once here and the TreeWorker is published in the Repository, so
        // other components work on the same tree.
        treeWorker = new TreeWorker(mainUI);
        JTree systemTree = treeWorker.makeTree();
        Repository.getInstance().setTreeWorker(treeWorker);
        JPanel treePane = new JPanel();
        treePane.setLayout(new BorderLayout());
        scrollPane = new JScrollPane(systemTree);
        scrollPane.setBorder(BorderFactory.createEmptyBorder());
        treePane.add(scrollPane, BorderLayout.CENTER);

        // A preferred height of Integer.MAX_VALUE lets the tree pane take all the vertical space
        // the split offers.
        treePane.setPreferredSize(new Dimension(180, Integer.MAX_VALUE));
        treePane.setBorder(BorderFactory.createEtchedBorder());

        provisionClientEventConsumer = new ProvisionClientEventConsumer();
        try {
            // Subscribes to ProvisionMonitorEvent with the given descriptor id and forwards to
            // provisionClientEventConsumer; on failure an error is shown, construction continues,
            // and clientEventConsumer stays null.
            clientEventConsumer = new BasicEventConsumer(
                    new EventDescriptor(ProvisionMonitorEvent.class,
                            new Long(2764185076071141340L)),
                    provisionClientEventConsumer, config);
        } catch (Exception e) {
            UIHelper.showError(e, "Creating BasicEventConsumer for ProvisionFailureEvent " +
                    "notifications");
        }
        // Wraps the tree pane in a titled docking View, which becomes the left side of the top
        // split.
        View gridTreeView = new View("Service Grid Network", null, treePane);
        topLeftSplitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, true, gridTreeView,
                detailPane);
        topLeftSplitPane.setBorder(BorderFactory.createEmptyBorder());
        // Default divider location of 325 px, replaced by the saved property when it parses; for
        // example "400" gives 400, while "abc" is ignored and 325 is kept.
        int dividerLoc = 325;
        Properties props = Repository.getInstance().getProperties();
        String val = props.getProperty("ui.topLeftSplitPane");
        if (val != null) {
            try {
                dividerLoc = Integer.parseInt(val);
            } catch (NumberFormatException nfe) {
            }
        }
        // set the names of the column of the Spaces Network View
        List<String> spacesViewColumnNames = new ArrayList<String>(5);
        try {
            String spacesNetworkViewColumns = (String) props.get("SPACES_NETWORK_VIEW_COLUMNS");
            if (spacesNetworkViewColumns != null) {
                StringTokenizer strTokenizer = new StringTokenizer(spacesNetworkViewColumns, ";",
                        false);
                while (strTokenizer.hasMoreTokens()) {
                    String columnName = strTokenizer.nextToken();
                    spacesViewColumnNames.add(columnName);
                }

                // If the property holds only separators, such as ";;", no tokens are added and
                // get(0) throws; the catch below then logs at trace level and falls back to the
                // defaults.
                if (!spacesViewColumnNames.get(0).equals("\u00A0"))
                    spacesViewColumnNames.add(0, "\u00A0");
            }

            // An absent property leaves the list empty, so the ISpacesView defaults are used.
            if (spacesViewColumnNames.size() == 0) {
                for (String columnName : ISpacesView.DEFAULT_COLUMN_NAMES) {
                    spacesViewColumnNames.add(columnName);
                }
            }
        } catch (Exception e) {
            if (LOGGER.isTraceEnabled()) {
                LOGGER.trace(e.toString(), e);
            }
            // Repeats the default fill because an exception can leave the list empty before the
            // size check above runs.
            if (spacesViewColumnNames.size() == 0) {
                for (String columnName : ISpacesView.DEFAULT_COLUMN_NAMES) {
                    spacesViewColumnNames.add(columnName);
                }
            }
        }

        topLeftSplitPane.setDividerLocation(dividerLoc);

        // Must run before the vertical split is built, because this call is what assigns
        // tabbedPane.
        createBottomPanel(config);

        verticalSplitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, topLeftSplitPane, tabbedPane);

        verticalSplitPane.setDividerLocation(650);

        add(verticalSplitPane, BorderLayout.CENTER);

        try {
            // The unmanaged spaces view gets the column names computed above and is shared with
            // the selection handler, which also receives it.
            _unmanagedSpacesView = new SpacesViewPanel(_mainUI, true);
            _unmanagedSpacesView.setColumnNames(spacesViewColumnNames);
            treeServiceSelectionHandler = new TreeServiceSelectionHandler(_mainUI,
                    clusterViewDlg, treeWorker, _unmanagedSpacesView);
            // TreeWorker reports to the selection handler and shares that handler's op-string
            // graph.
            this.treeWorker.setTreeServiceNotificationListener(treeServiceSelectionHandler);
            this.treeWorker.setOpStringGraph(treeServiceSelectionHandler.opStringGraph);
            // Reads the listener array from the com.mileren.admin.ui component; a
            // ConfigurationException shows an error and skips the wiring loop.
            treeServiceNotificationListeners = (TreeServiceNotificationListener[]) config.getEntry(
                    "com.mileren.admin.ui",
                    "treeServiceNotificationListeners",
                    TreeServiceNotificationListener[].class,
                    new TreeServiceNotificationListener[]{treeServiceSelectionHandler});
            // Each listener gets this panel as display control, the tree, the toolbar buttons and
            // the menu items, and is attached as a tree selection listener, so every tree
            // selection reaches all of them.
            for (int i = 0; i < treeServiceNotificationListeners.length; i++) {
                treeServiceNotificationListeners[i].setDisplayControl(UI.this);
                treeServiceNotificationListeners[i].setTree(systemTree);
                treeServiceNotificationListeners[i].setToolBarButtons(getToolBarButtons());
                treeServiceNotificationListeners[i].setMenuItems(DeploymentActionsManager.getInstance(_mainUI).getMenuItems());
                systemTree.addTreeSelectionListener(treeServiceNotificationListeners[i]);
            }
        } catch (ConfigurationException ce) {
            UIHelper.showError(ce, "Processing configuration for treeServiceNotificationListeners");
        }

        // Done last, after createBottomPanel, so the deployment actions manager gets the populated
        // bottom tab pane.
        DeploymentActionsManager.getInstance(_mainUI).setTabbedPane(tabbedPane);
    }

    public void clearBenchmarks() {
        treeServiceSelectionHandler.clearBenchmarks();
    }

    /**
     * The UI exception table is created and registered outside any try, so it exists even when the
     * SLA or provision-failure table fails; each of those failures only shows an error and leaves
     * out its tab.
     */
    private void createBottomPanel(Configuration config) {
        // Passes 3 as the first closable index, but the subclass reports every tab as not
        // closable.
        tabbedPane = new BottomClosableTabbedPane(3);
        tabbedPane.setOpaque(true);
        tabbedPane.setMinimumSize(new Dimension(1, 1));
        tabbedPane.setPreferredSize(new Dimension(1, 1));
        uiExceptionTable = new UIExceptionTable(_mainUI);

        Repository.getInstance().setUIExceptionTable(uiExceptionTable);
        try {
            slaEventTable = new SLAEventTable(_mainUI, config);
            tabbedPane.addTab(SLA_KEY, slaEventTable);
            // setTab gives each table the pane and itself as the tab component.
            slaEventTable.setTab(tabbedPane, slaEventTable);
        } catch (Exception e) {
            UIHelper.showError(e, "Creating SLAEventTable component");
        }
        try {
            provisionFailureTable = new ProvisionFailureEventTable(_mainUI, config);
            tabbedPane.addTab(PROV_FAILURE_KEY, provisionFailureTable);
            provisionFailureTable.setTab(tabbedPane, provisionFailureTable);
        } catch (Exception e) {
            UIHelper.showError(e, "Creating ProvisionFailureEventTable component");
        }

        tabbedPane.addTab(UI_EXCEPTION_KEY, uiExceptionTable);
        uiExceptionTable.setTab(tabbedPane, uiExceptionTable);

        // Registered whether or not creation succeeded; if a constructor threw, the Repository
        // receives null for that table.
        Repository.getInstance().setProvisionFailureEventTable(provisionFailureTable);
        Repository.getInstance().setSLAEventTable(slaEventTable);
    }

    /**
     * Sets the deploy dir, which is kept as the last deploy path for deploy operations.
     */
    public void setDeployDir(String deployDir) {
        DeploymentActionsManager.getInstance(_mainUI).setLastDeployPath(deployDir);
    }

    public boolean isServicesDisplayed() {
        return treeWorker.isServicesDisplayed();
    }

    public void addClusterTree(final JTree clusterTree, final String clusterName,
                               final ServiceID spaceID, final boolean isUnmanagedSpace) {
        treeWorker.addClusterTree(clusterTree, clusterName, spaceID, isUnmanagedSpace);
    }

    public void selectClusterOperationNode(final ServiceID spaceID,
                                           final String operationName,
                                           final String clusterName) {
        treeWorker.selectClusterOperationNode(spaceID, operationName, clusterName);
    }

    /**
     * The right component of the top split is detailPane, so callers get the current size of the
     * area where their views will be shown.
     */
    public Dimension getDisplayableSize() {
        return (topLeftSplitPane.getRightComponent().getSize());
    }

    /**
     * Empty; every callback ends by calling it, and the call has no effect.
     */
    public void refresh() {
    }

    /**
     * The constraints string serves both as the container name and as the CardLayout key; a later
     * display call must pass the same string to show this component.
     */
    public void addDisplayComponent(JComponent component, String constraints) {
        detailPane.add(constraints, component);
        selector.addLayoutComponent(component, constraints);
    }

    public void display(JComponent component, String constraints) {
        // CardLayout.show does nothing for an unregistered name, but currentComp is updated
        // anyway.
        selector.show(detailPane, constraints);
        currentComp = component;
    }

    public JComponent getCurrentDisplay() {
        return (currentComp);
    }

    public String getLastPath() {
        return (DeploymentActionsManager.getInstance(_mainUI).getLastDeployPath());
    }


    /**
     * Routes a newly discovered service: event producers go to the SLA table, provision monitors
     * go to the failure table, and every listener sees the item before the tree is updated.
     */
    public void serviceAdded(final ServiceItem item) {
        if (terminating) {
            return;
        }
        if (item.service instanceof EventProducer) {
            slaEventTable.addService(item);
        }
        if (item.service instanceof ProvisionMonitor) {
            provisionFailureTable.addService(item);
        }
        for (int i = 0; i < treeServiceNotificationListeners.length; i++) {
            treeServiceNotificationListeners[i].serviceAdded(item);
        }
        // A provision monitor is registered with clientEventConsumer so that its events reach
        // ProvisionClientEventConsumer.notify; its op strings are imported instead of calling
        // addService.
        if (item.service instanceof ProvisionMonitor) {
            clientEventConsumer.register(item);
            treeWorker.importOpStrings(item);
        } else {
            treeWorker.addService(item);
        }

        // A space not started within a GSC is treated as unmanaged and added to both the tree and
        // the unmanaged view; a RemoteException from that check is logged and the space is
        // skipped.
        if (item.service instanceof IJSpace) {
            final IJSpace space = (IJSpace) item.service;
            try {
                if (!space.isStartedWithinGSC())
                    addUnmanagedSpace(space, item.serviceID);
            } catch (RemoteException e) {
                if (LOGGER.isErrorEnabled()) {
                    LOGGER.error(e.toString(), e);
                }
            }
        }
        refresh();
    }

    private void addUnmanagedSpace(final IJSpace spaceProxy, final ServiceID spaceID) {
        treeWorker.addUnmanagedSpace(spaceProxy, spaceID);
        addSpaceToUnmanagedSpacesView(spaceProxy, spaceID);
    }

    /**
     * Caches the container config, space admin and space config in the Repository maps, then
     * passes them with the secured flag to the unmanaged view; a RemoteException in any step is
     * logged and the space is not shown.
     */
    private void addSpaceToUnmanagedSpacesView(final IJSpace spaceProxy, final ServiceID spaceID) {
        IJSpaceContainerAdmin containerAdmin = (IJSpaceContainerAdmin) spaceProxy.getDirectProxy().getContainer();
        try {
            ContainerConfig containerConfig = Repository.addContainerToMap(containerAdmin);
            IRemoteJSpaceAdmin spaceAdmin = null;
            SpaceConfig spaceConfig = null;
            boolean isSecuredSpace = spaceProxy.isSecured();
            {
                spaceAdmin = Repository.addSpaceAdminObjectToMap(spaceProxy);
                spaceConfig = Repository.addSpaceConfigToMap(spaceAdmin);
            }
            _unmanagedSpacesView.addSpace(spaceProxy, spaceAdmin, spaceID, spaceConfig, containerConfig, isSecuredSpace);
        } catch (RemoteException e) {
            if (LOGGER.isErrorEnabled()) {
                LOGGER.error(e.toString(), e);
            }
        }
    }

    /**
     * A change reuses TreeWorker.addService to update the tree, then informs every listener.
     */
    public void serviceChanged(final ServiceItem item) {
        if (terminating) {
            return;
        }
        treeWorker.addService(item);
        for (int i = 0; i < treeServiceNotificationListeners.length; i++) {
            treeServiceNotificationListeners[i].serviceChanged(item);
        }
        refresh();
    }

    public void serviceRemoved(final ServiceItem item) {
        if (terminating) {
            return;
        }
        // The host address is resolved from the cached OS details before the removal updates run;
        // without details the GSC update below is skipped.
        Repository repo = Repository.getInstance();
        String hostAddress = null;
        OSDetails osDetails = repo.getOSDetails(item, false);
        if (osDetails != null) {
            hostAddress = osDetails.getHostAddress();
        }
        // Table removals are submitted to AdminUIThreadPool, so they run asynchronously and may
        // finish after the tree updates below.
        AdminUIThreadPool.getThreadPool().submit(new Runnable() {
            public void run() {
                if (item.service instanceof EventProducer) {
                    slaEventTable.removeService(item.serviceID);
                }
                if (item.service instanceof ProvisionMonitor) {
                    provisionFailureTable.removeService(item.serviceID);
                }
            }
        });
        if (hostAddress != null) {
            repo.updateGSC(hostAddress, item.serviceID);
        }

        for (int i = 0; i < treeServiceNotificationListeners.length; i++) {
            treeServiceNotificationListeners[i].serviceRemoved(item);
        }
        // Every service is removed from the tree; a provision monitor is also removed as a
        // monitor.
        treeWorker.removeService(item);
        if (item.service instanceof ProvisionMonitor) {
            treeWorker.removeMonitor(item);
        }

        // Every IJSpace is removed from the unmanaged view, whether or not it was added there as
        // unmanaged.
        if (item.service instanceof IJSpace) {
            _unmanagedSpacesView.removeSpace(item.serviceID);
        }

        refresh();
    }

    /**
     * Handles a remote provision-monitor event in two steps: it forwards the event and the
     * monitor's host address to every listener, then changes the tree according to the event's
     * action code; any Throwable is shown as an error.
     */
    class ProvisionClientEventConsumer implements RemoteServiceEventListener {
        public void notify(RemoteServiceEvent event) {
            try {
                ProvisionMonitorEvent pme = (ProvisionMonitorEvent) event;
                String opStringName = pme.getOperationalStringName();
                ServiceElement sElem = pme.getServiceElement();
                // The event source is used as a ProvisionMonitor for its DeployAdmin and as an
                // NIOInfoProvider for its host address.
                ProvisionMonitor monitor = (ProvisionMonitor) event.getSource();
                DeployAdmin deployAdmin = (DeployAdmin) monitor.getAdmin();
                String hostAddress = ((NIOInfoProvider) monitor).getNIODetails().getHostAddress();
                for (int i = 0; i < treeServiceNotificationListeners.length; i++) {
                    treeServiceNotificationListeners[i].notify(pme, hostAddress);
                }
                // the cases below are ProvisionMonitorEvent action codes
                int action = pme.getAction();
                // Action 7 is handled by the recursive undeploy, and the method returns here,
                // which also skips the debug log and the final refresh.
                if (action == 7) {
                    undeploy(pme.getOperationalString(), deployAdmin);
                    return;
                }
                if (LOGGER.isDebugEnabled()) {
                    LOGGER.debug("ACTION=" + action + ", opstring=" + opStringName);
                }
                switch (action) {
                    case 1:
                        // Action 1 updates the element only when the event names an op string.
                        if (opStringName != null) {
                            treeWorker.updateServiceElement(sElem);
                            if (LOGGER.isDebugEnabled()) {
                                LOGGER.debug("Updated [" + sElem.getName() + "] in " +
                                        ResourceBundleHandler.getInstance().getResource(
                                                "terminology.DeploymentDescriptor") +
                                        " [" + opStringName + "]");
                            }
                        }
                        break;
                    // Action 4 adds a service element node whether or not an op string name is
                    // present.
                    case 4:
                        treeWorker.addServiceElementNode(sElem);
                        break;
                    case 5:
                        // Action 5 removes the element only when the event names an op string.
                        if (opStringName == null)
                            break;
                        treeWorker.removeServiceElement(sElem);
                        break;
                    // Actions 6 and 11 share this branch: fetch the op string manager, look up the
                    // monitor's ServiceID in the Repository (null without a holder), refresh the
                    // proxies for a secured monitor, then add the op string to the tree.
                    case 6:
                    case 11:
                        OperationalStringManager opStringMgr;
                        opStringMgr =
                                deployAdmin.getOperationalStringManager(opStringName);

                        Repository.ProvisionMonitorHolder provisionMonitorHolder =
                                Repository.getInstance().getProvisionMonitorHolder(monitor);
                        ServiceID serviceID = null;
                        if (provisionMonitorHolder != null) {
                            serviceID = provisionMonitorHolder.getServiceItem().serviceID;
                        }
                        if (LOGGER.isDebugEnabled()) {
                            LOGGER.debug("%%%%%% OPSTRING_DEPLOYED:" + serviceID);
                        }
                        try {

                            // For a secured monitor with a known holder, reauthenticates with the
                            // existing credentials, takes the monitor proxy stored in the
                            // Repository under that ServiceID, and reacquires DeployAdmin and the
                            // manager from it; a RemoteException is traced and the earlier objects
                            // are kept.
                            if (provisionMonitorHolder != null && ((SecuredService) monitor).isServiceSecured()) {
                                SecurityServicesRepository.getInstance().authenticateUsingExistngAuthentication(provisionMonitorHolder.getServiceItem(), false);
                                ServiceItem serviceItem = Repository.getInstance().getServiceItem(serviceID);
                                if (serviceItem != null)
                                    monitor = ((ProvisionMonitor) serviceItem.service);
                                deployAdmin =
                                        (DeployAdmin) monitor.getAdmin();
                                opStringMgr =
                                        deployAdmin.getOperationalStringManager(opStringName);
                            }
                        } catch (RemoteException e) {
                            if (LOGGER.isTraceEnabled()) {
                                LOGGER.trace("Caught " + e + " while trying to authenticate.", e);
                            }
                        }

                        treeWorker.addOpStrings(hostAddress, monitor, serviceID, deployAdmin, new OperationalStringManager[]{opStringMgr});
                        if (LOGGER.isDebugEnabled()) {
                            LOGGER.debug("Added " +
                                    ResourceBundleHandler.getInstance().getResource(
                                            "terminology.DeploymentDescriptor") +
                                    " [" + opStringName + "]");
                        }

                        // Action 11 also records the service bean instance and element under a
                        // ServiceID built from the two 64-bit halves of the bean's Uuid, most
                        // significant half first.
                        if (action == 11) {
                            ServiceBeanInstance serviceBeanInstance = pme.getServiceBeanInstance();
                            Uuid id = serviceBeanInstance.getServiceBeanID();
                            ServiceID servID = new ServiceID(id.getMostSignificantBits(), id.getLeastSignificantBits());
                            Repository.addServiceBeanInstance(servID, serviceBeanInstance);
                            Repository.addServiceElement(servID, sElem);
                        }
                        break;
                    case 8:
                        // Action 8 replaces the tree's copy of the op string carried by the event.
                        OperationalString opString = pme.getOperationalString();
                        if (LOGGER.isDebugEnabled()) {
                            LOGGER.debug(
                                    ResourceBundleHandler.getInstance().getResource(
                                            "terminology.DeploymentDescriptor") +
                                            " [" + opString.getName() + "] updated");
                        }
                        treeWorker.updateOpString(opString);
                        break;
                    case 12:
                        // Action 12 removes the instance from the tree and clears its host's GSC
                        // entry; without an instance, only a debug message is logged.
                        ServiceBeanInstance instance = pme.getServiceBeanInstance();
                        if (instance != null) {
                            treeWorker.removeService(instance, opStringName);
                            Repository.getInstance().updateGSC(instance.getHostAddress(), null);
                        } else {
                            if (LOGGER.isDebugEnabled()) {
                                LOGGER.debug("[" + sElem.getName() +
                                        "] SERVICE_FAILURE, unable to remove, instance" +
                                        " is null");
                            }
                        }
                        break;
                    case 13:
                        // Action 13 records which monitor manages the op string; servID stays null
                        // when the event carries no instance.
                        ServiceID servID = null;
                        ServiceBeanInstance instance2 = pme.getServiceBeanInstance();
                        if (instance2 != null) {
                            Uuid id = instance2.getServiceBeanID();
                            servID = new ServiceID(id.getMostSignificantBits(), id.getLeastSignificantBits());
                        }
                        treeWorker.setManaging(monitor, servID, opStringName);
                        break;
                }
            } catch (Throwable t) {
                UIHelper.showError(t, "Processing GSM remote event");
            }


            refresh();
        }

        /**
         * Removes the Operational String node from the tree when it is no longer managed, then
         * handles its nested Operational Strings the same way.
         */
        void undeploy(OperationalString opString, DeployAdmin deployAdmin) {

            // Removes the op string node only when the manager reports managing and the status is
            // 0; an OperationalStringException also removes it, a RemoteException prints its trace
            // and keeps the initial true, and nested op strings are processed recursively even if
            // the parent stays.
            boolean undeploy = true;
            try {
                OperationalStringManager opMgr =
                        deployAdmin.getOperationalStringManager(opString.getName());
                if (opMgr.isManaging() &&
                        opString.getStatus() == 0) {
                    undeploy = true;
                } else {
                    undeploy = false;
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (OperationalStringException e) {
                undeploy = true;
            }
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug(this.getClass().getName() + " : " + opString.getName() +
                        " undeploy ? " + undeploy);
            }

            if (undeploy) {
                treeWorker.removeOpString(opString);
            }
            // Nested op strings are visited depth-first with the same DeployAdmin, so each level
            // gets its own managing and status check.
            OperationalString[] nested = opString.getNestedOperationalStrings();
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug(this.getClass().getName() + " : " + opString.getName() +
                        " nested count=" + nested.length + ", status=" + opString.getStatus());
            }

            for (int i = 0; i < nested.length; i++) {
                undeploy(nested[i], deployAdmin);
            }
        }
    }

    /*
     * Cleanup resources utilized.
     */
    private void terminate() {
        // The flag is set first so callbacks arriving during shutdown return early; the top
        // divider location is then saved for the next constructor to restore, and the event
        // consumer is stopped last.
        terminating = true;
        if (slaEventTable != null)
            slaEventTable.terminate();
        if (provisionFailureTable != null)
            provisionFailureTable.terminate();

        // Stored as a decimal string, which is the form the constructor's Integer.parseInt
        // expects.
        Repository.getInstance().setProperty("ui.topLeftSplitPane",
                Integer.toString(topLeftSplitPane.getDividerLocation()));

        if (clientEventConsumer != null)
            clientEventConsumer.terminate();
    }

    public JLabel getStatusBar() {
        return statusBar;
    }

    public String getComponentName() {
        return "Deployed Processing Units";
    }

    public String getComponentToolTip() {
        return "Deployed Processing Units";
    }

    public JMenu[] getMenus() {
        return DeploymentActionsManager.getInstance(_mainUI).getMenusRuntimeView();
    }

    public JButton[] getToolBarButtons() {
        return DeploymentActionsManager.getInstance(_mainUI).getToolBarButtonsRuntimeView();
    }

    /**
     * Public entry point for shutdown; all cleanup happens in terminate.
     */
    public void closeServices() {
        terminate();
    }

    /**
     * Utility method for resetting the internal windows of the service grid
     */
    public void resetInternalWindows() {
        // Resets the group panel view of the cluster view dialog given to the constructor.
        _clusterViewDlg.getGroupPanel().resetView();
    }

    /**
     * Bottom tab pane whose isTabCanBeClosed override returns false for every index, so the SLA,
     * provision-failure and exception tabs can never be closed.
     */
    class BottomClosableTabbedPane extends ClosableTabbedPane {
        BottomClosableTabbedPane(int firstClosableTabIndex) {
            super(firstClosableTabIndex);
        }

        @Override
        protected boolean isTabCanBeClosed(int tabIndex) {
            return false;
        }
    }

    public int getDividerLocation() {
        return verticalSplitPane.getDividerLocation();
    }

    public void setDividerLocation(int mainSplitPaneDivLoc) {
        verticalSplitPane.setDividerLocation(mainSplitPaneDivLoc);
    }

    /**
     * Displays the SQL Query tab of the selected cluster
     *
     * @param clusterName name of the selected cluster
     * @param query       sql query string
     */
    public void selectClusterSQLQueryPanel(final String clusterName, final String query) {
        // Delegates to the selection handler, which owns the cluster views.
        treeServiceSelectionHandler.selectClusterSQLQueryPanel(clusterName, query);
    }

    /**
     * Removes given processing unit instances from the u/i <p/> Note: this method removes only from
     * u/i, not effectuating the real removal
     *
     * @param removedPUInstanceIds removed instance ids
     * @param operStringName       processing unit name
     */
    public void removePUInstances(final List<ServiceID> removedPUInstanceIds, final String operStringName) {
        // Delegates to TreeWorker, which owns the tree nodes being removed.
        treeWorker.removePUInstances(removedPUInstanceIds, operStringName);
    }

    public TreeWorker getTreeWorker() {
        return treeWorker;
    }

}
