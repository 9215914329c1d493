/*
 * Main window of a Swing console that finds Jini lookup services and the services registered in
 * them, and shows them in three docked tabs: hosts, deployments and space browser. main sets up
 * logging, command-line credentials, the look and feel, a splash window and the configuration,
 * then on the event thread builds the frame, starts discovery and shows the window. Lookup-cache
 * callbacks (serviceAdded, serviceRemoved, serviceChanged) wrap their work in Runnables keyed by
 * ServiceID on an ordered pool, so events for one service run in arrival order. Each Runnable
 * updates the Repository singleton, the GSC monitor panel and every tab component through
 * reflective serviceNotifyHelper calls, using _displayedServices, fdhTable and the zone map as
 * shared state. Refresh stops discovery, waits for the views to empty and rebuilds the discovery
 * managers; terminate saves the window layout and locators, then exits the JVM.
 */
package com.mileren.admin.ui;

import com.mileren.admin.discovery.GroupSelector;
import com.mileren.admin.discovery.LocatorDialog;
import com.mileren.admin.discovery.RecordingDiscoveryListener;
import com.mileren.admin.discovery.ReggieStatPanel;
import com.mileren.admin.discovery.ZonesManagementDialog;
import com.mileren.admin.security.ILoginListener;
import com.mileren.admin.security.SecurityServicesRepository;
import com.mileren.admin.ui.grid.Repository;
import com.mileren.admin.ui.grid.UI;
import com.mileren.admin.ui.grid.deploy.utils.Colors;
import com.mileren.admin.ui.grid.gsc.GSCMonitorPanel;
import com.mileren.admin.ui.grid.gsc.ServicesInstancesInfoPanel;
import com.mileren.admin.ui.grid.utils.DeploymentActionsManager;
import com.mileren.admin.ui.security.ManageSecurityFrame;
import com.mileren.admin.ui.security.SecurityManagementLoginDialog;
import com.mileren.admin.ui.security.monitor.LoginMonitorDialog;
import com.mileren.admin.ui.util.AboutBox;
import com.mileren.admin.ui.util.EscapeDialog;
import com.mileren.admin.ui.util.MacUIHelper;
import com.mileren.admin.ui.util.UIHelper;
import com.mileren.admin.ui.views.hosts.HostsViewPanel;
import com.mileren.cluster.activeelection.SpaceMode;
import com.mileren.grid.esm.ESM;
import com.mileren.grid.gsa.GSA;
import com.mileren.grid.gsc.GSC;
import com.mileren.grid.gsm.GSM;
import com.mileren.internal.license.Encoder;
import com.mileren.internal.license.LicenseInfo;
import com.mileren.internal.license.LicenseManager;
import com.mileren.internal.license.LicenseType;
import com.mileren.internal.license.LicenseValidation;
import com.mileren.internal.utils.SecurityUtils;
import com.mileren.internal.version.PlatformVersion;
import com.mileren.logger.GSLogConfigLoader;
import com.mileren.security.directory.CredentialsProvider;
import com.mileren.security.directory.CredentialsProviderHelper;
import com.mileren.security.directory.DefaultCredentialsProvider;
import com.mileren.start.SystemConfig;
import com.mileren.start.SystemInfo;
import com.torvelio.core.IJSpace;
import com.torvelio.core.IJSpaceContainer;
import com.torvelio.core.admin.ContainerConfig;
import com.torvelio.core.admin.IJSpaceContainerAdmin;
import com.torvelio.kernel.JSpaceUtilities;
import com.torvelio.tools.PrimaryBackupIndicationListener;
import com.torvelio.tools.cluster.view.ClusterViewDlg;
import com.torvelio.tools.spacebrowser.AddressBarDialog;
import com.torvelio.tools.spacebrowser.SpaceBrowser;
import com.torvelio.tools.spacebrowser.utils.IconsRepository;
import com.torvelio.tools.spacebrowser.utils.JSpaceUIUtils;
import com.jgoodies.looks.plastic.Plastic3DLookAndFeel;
import com.sun.jini.config.Config;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Image;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.SystemColor;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.rmi.ConnectException;
import java.rmi.RemoteException;
import java.security.PrivilegedExceptionAction;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Timer;
import java.util.TimerTask;

import javax.security.auth.Subject;
import javax.security.auth.login.LoginContext;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.tree.MutableTreeNode;

import net.infonode.docking.DockingWindow;
import net.infonode.docking.DockingWindowListener;
import net.infonode.docking.OperationAbortedException;
import net.infonode.docking.RootWindow;
import net.infonode.docking.SplitWindow;
import net.infonode.docking.TabWindow;
import net.infonode.docking.View;
import net.infonode.docking.properties.DockingWindowProperties;
import net.infonode.docking.properties.RootWindowProperties;
import net.infonode.docking.theme.DockingWindowsTheme;
import net.infonode.docking.theme.ShapedGradientDockingTheme;
import net.infonode.gui.panel.SimplePanel;
import net.infonode.util.Direction;
import net.jini.admin.Administrable;
import net.jini.config.Configuration;
import net.jini.config.ConfigurationException;
import net.jini.config.NoSuchEntryException;
import net.jini.core.discovery.LookupLocator;
import net.jini.core.lookup.ServiceID;
import net.jini.core.lookup.ServiceItem;
import net.jini.core.lookup.ServiceRegistrar;
import net.jini.core.lookup.ServiceTemplate;
import net.jini.discovery.DiscoveryEvent;
import net.jini.discovery.DiscoveryGroupManagement;
import net.jini.discovery.DiscoveryListener;
import net.jini.discovery.DiscoveryLocatorManagement;
import net.jini.discovery.DiscoveryManagement;
import net.jini.discovery.LookupDiscovery;
import net.jini.discovery.LookupDiscoveryManager;
import net.jini.discovery.LookupGroups;
import net.jini.lease.LeaseRenewalManager;
import net.jini.lookup.LookupCache;
import net.jini.lookup.ServiceDiscoveryEvent;
import net.jini.lookup.ServiceDiscoveryListener;
import net.jini.lookup.ServiceDiscoveryManager;

import org.jini.rio.boot.BootUtil;
import org.jini.rio.core.FaultDetectionHandler;
import org.jini.rio.core.FaultDetectionListener;
import org.jini.rio.core.jsb.ServiceBeanAdmin;
import org.jini.rio.cybernode.Cybernode;
import org.jini.rio.resources.client.FaultDetectionHandlerFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Three listener roles share one object: lookup-cache events arrive through the
 * ServiceDiscoveryListener methods, fault-detection handlers call serviceFailure, and the security
 * repository calls loginPerformed and logoutPerformed so the login menu items and the status-bar
 * user label stay in step.
 */
public class MainUI extends JFrame implements ServiceDiscoveryListener, FaultDetectionListener,ILoginListener {

	final static long serialVersionUID = 3565181548565597700L;

	/**
	 * Assigned only in main, after the log configuration is loaded, and not in a static
	 * initializer. The constructor and almost every method dereference it, so a MainUI can only be
	 * built after main has set it.
	 */
	private static Logger LOGGER;

	/**
	 * Set in the constructor to "name@address", or to the address alone when name resolution
	 * returns only the address.
	 */
	String hostInfo;
	RecordingDiscoveryListener recordingListener;
	LookupDiscovery lookupDiscovery;
	/**
	 * Static so the static lookupServiceItem and getSpace can query it. It stays null until the
	 * first startDiscovery, and initLookupCacheAndDisvcoveryManger terminates and replaces it on
	 * every discovery restart.
	 */
	static ServiceDiscoveryManager sdm;
	LookupCache lCache;

	DiscoveryManagement dMgr;
	GWDiscoveryListener gwdListener;
	/**
	 * Work submitted under one ServiceID runs in submission order, so an add, change and remove
	 * for the same service cannot overtake each other. The size comes from a system property, with
	 * a default of max(32, processors): 8 cores gives 32 and 64 cores gives 64. A non-numeric
	 * property value throws NumberFormatException in the static initializer, and the class then
	 * fails to load.
	 */
	private static final OrderedThreadPool<ServiceID> orderedThreadPool;
	private final SingleThreadExecutor<MutableTreeNode> singleThreadExecutor = new SingleThreadExecutor<MutableTreeNode>();
	
	

	static {
		final int defaultMaxThreadPoolSize = Math.max(32, Runtime.getRuntime().availableProcessors());
		final int maxThreadPoolSize = Integer.parseInt( System.getProperty( "com.gs.ui.orderedthreadpool.size", String.valueOf( defaultMaxThreadPoolSize ) ) );
		orderedThreadPool = new OrderedThreadPool<ServiceID>( maxThreadPoolSize );
	}

	/**
	 * Maps each monitored ServiceItem to its fault-detection handler. Entries are added in
	 * serviceAdded for Cybernode, GSM, GSA and ESM services only. serviceFailure looks entries up
	 * by ServiceID with a linear scan because the key is the whole item.
	 */
	private final Hashtable<ServiceItem, FaultDetectionHandler> fdhTable = new Hashtable<ServiceItem, FaultDetectionHandler>();
	private UI _uiComponent;
	private HostsViewPanel _hostsView;
	/**
	 * Zone name to displayed flag. isDisplayZone(String) fills it lazily, giving each new zone
	 * true, and every access goes through a synchronized method of this frame.
	 */
	private final Map<String, Boolean> _zonesMap = new HashMap<String,Boolean>();
	private boolean _isDisplayServicesWithNoZone = true;

	/**
	 * The three tab components built by createMainUIComponents, in tab order. Each is cast to
	 * IServiceGridUIComponent in the constructor and in terminate, and serviceNotifyHelper calls
	 * its serviceAdded, serviceRemoved and serviceChanged methods by reflection.
	 */
	private final JComponent[] serviceListeners;
	/**
	 * ImageIcon for editor box remove button.
	 */
	ImageIcon removeEnterIcon, removeIcon;

	private final JPanel base; // container for menu, tool bar, panel and status
								// bar

	private JMenuItem refreshViewMenuItem;
	private JMenuItem loginMenuItem;
	private JMenuItem customLoginMenuItem;
	private JMenuItem logoutMenuItem;

	/**
	 * IDs of services already handed to the views. serviceAdded returns early for an ID in the
	 * set, and serviceRemoved takes the ID out, so a service that registers again is shown again.
	 */
	private final Set<ServiceID> _displayedServices = Collections.synchronizedSet( new HashSet<ServiceID>() );

	Timer taskTimer;
	private static long DEFAULT_LOOKUP_CHECK_DELAY = 5 * 1000;
	private static long MIN_LOOKUP_CHECK_DELAY = 1 * 1000;
	/**
	 * Period of the LookupServiceUpdateTask probe for each discovered registrar. The constructor
	 * may replace it from configuration, with 1000 ms as the lower bound.
	 */
	private long lookupCheckInterval = DEFAULT_LOOKUP_CHECK_DELAY;
	private boolean isRetrieveRuntimeForPersistentLRUSpace;
	private boolean isSaveLocatorsToPropertiesFile;

	private JCheckBoxMenuItem displayPerstMatrixMenuItem;
	private JCheckBoxMenuItem saveLocatorsMenuItem;
	

	private final Container contentPane;

	private SpaceBrowser.SpaceBrowserMainContainer _spaceBrowserPanel;
	private ClusterViewDlg _clusterViewDialog;

	private final GSCMonitorPanel gscMonitorPanel;
	private final ServicesInstancesInfoPanel servicesInstancesInfoBox;

	private static final String LOCATORS_DELIMETER = ";";
	private int currentProgressIcrementValue = 0;


	/**
	 * Groups given to the LookupDiscoveryManager that drives the lookup cache. stopDiscovery
	 * stores the manager's current groups here so that startDiscovery can restore them.
	 */
	private String[] _jiniGroups;
	/**
	 * Groups given to the separate LookupDiscovery, which only feeds the recording listener used
	 * by the statistics and group dialogs.
	 */
	private String[] _searchedJiniGroups;
	/**
	 * Unicast locators for the discovery manager. They are merged from saved properties and system
	 * settings in startDiscovery(Configuration), and saved and restored across a stop/start the
	 * same way as the groups.
	 */
	private LookupLocator[] _lookupLocators;
	/**
	 * Runs the delayed space-mode updates scheduled by serviceAdded, on the timer's one background
	 * thread.
	 */
	private final Timer spaceModeTimer = new Timer();
	private static final int SET_SPACE_MODE_DELAY = 5000; //5 sec waiting until timer will be called
	
	
	/**
	 * Tab index constants.
	 */
	public static final int TAB_INDEX_HOSTS = 0, TAB_INDEX_DEPLOYMENTS = 1, TAB_INDEX_SPACE_BROWSER = 2;

	private AboutBox aboutDialog;

	/**
	 * Start of this frame, passed to the discovery statistics dialog.
	 */
	private final long startTime;

	/**
	 * Alias for this, used by anonymous listeners as a dialog owner.
	 */
	MainUI frame; // this frame
	/**
	 * Additional system properties defined in services.config
	 */
	private static Properties configuredSysProps = new Properties();

	private JMenuBar menuBar;
	private JMenu fileMenu;
	private JMenu launchMenu;
	private JMenu viewMenu;
	private JMenu settingsMenu;
	private JMenu securityMenu;
	private JMenu helpMenu;

	private TabWindow topTabWindow;
	private final RootWindow rootDockingWindow;
	private final DockingWindow[] topTabWindowsArray;

	/**
	 * Divider position of the deployments component. showFrame replaces it from saved properties,
	 * and terminate reads it back and saves it.
	 */
	private int mainSplitPaneDivLoc = 510;

	private JToolBar toolBar;
	private JButton helpButton;
	private final JLabel statusLabel;
	private final JPanel statusContainer;

	private JButton resetWindows;
	private JButton jiniGroupsFilter;
	private JButton zonesFilter;
	private JButton refreshViewButton;
	private JButton _launchEDGDeploymentButton;
	private JButton _launchSBADeploymentButton;
	private JMenuItem _launchEDGDeploymentMenuItem;
	private JMenuItem _launchSBADeploymentMenuItem;

	private final LogoWindow.LoadingProgressBar _progressBar;

	private static Image logoImage;

	/**
	 * Property name constants.
	 */
	private static final String FRAME_PROP_WIDTH = "ui.width",
			FRAME_PROP_HEIGHT = "ui.height", FRAME_PROP_X_POS = "ui.xPos",
			FRAME_PROP_Y_POS = "ui.yPos",
			FRAME_PROP_SPLIT_LOCATION = "ui.mainSplitPane";
	/**
	 * Property key for the saved locators, written as host:port entries separated by
	 * LOCATORS_DELIMETER.
	 */
	private static final String LOCATORS = "LOCATORS";
	public static final String BUILD_NUM = "BUILD_NUM";
	public static final String SAVE_LOCATORS = "SAVE_LOCATORS";
	
	/**
	 * This flag define whether space may be removed or not. This may be called if user presses on the refresh button.
	 */
	private boolean _isAllowSpaceRemoving;
	
	
	  private DockingWindow spaceBrowserDockingWindow;
	  private DockingWindow hostsDockingWindow;
	

	/**
	 * Create a MainUI browser.
	 */
	public MainUI(final Configuration config, final LogoWindow.LoadingProgressBar progressBar) {
		
		// Steps run in a fixed order. The status bar comes first, then saved properties (needed by
		// createMenu and showFrame), then the components, menus, toolbar and docking root.
		// Discovery is not started here; main starts it after construction.
		startTime = System.currentTimeMillis();

		frame = this;
		contentPane = getContentPane();
		_progressBar = progressBar;
		statusLabel = new JLabel();
		statusContainer = new JPanel(new BorderLayout());
		statusContainer.add(statusLabel, BorderLayout.CENTER);
		contentPane.add(statusContainer, BorderLayout.SOUTH);
		statusContainer.setBorder(BorderFactory.createEmptyBorder(0, 12, 0, 0));

		// load up last saved frame properties
		try {
			// An unreadable or missing properties file only prints a message, and the window code
			// falls back to its defaults.
			Repository.getInstance().setProperties(UIHelper.loadProperties());
		} catch (IOException e1) {
			System.err.println("Using default window placement settings");
		}

		// 
		// create , set properties
		InetAddress addr = SystemInfo.singleton().network().getHost();
		String hAddr = addr.getHostAddress(), hName = addr.getHostName();
		hostInfo = hAddr.equals( hName ) ? hAddr : hName + "@" + hAddr;
		
		setTitle("MileRen Management Center");
		base = new JPanel(new BorderLayout(4, 4));
		base.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));

		// create icons
		removeIcon = UIHelper
				.getImageIcon("com/mileren/admin/ui/images/remove.gif");
		removeEnterIcon = UIHelper
				.getImageIcon("com/mileren/admin/ui/images/remove_enter.gif");

		// main normally loads this static image first. The check lets a frame built another way
		// still get its icon.
		if (logoImage == null)
			logoImage = UIHelper.getImageIcon("image/browser/jspacesIcon.png").getImage();
		
		setIconImage(logoImage);
		
		// Built before createMainUIComponents, because HostsViewPanel and the status-bar info
		// panel both take the GSC panel.
		gscMonitorPanel = new GSCMonitorPanel(this, config);

		// Create the default properties
		final RootWindowProperties rootWindowProperties = new RootWindowProperties();

		final DockingWindowsTheme currentDockingTheme = new ShapedGradientDockingTheme();

		final DockingWindowProperties dockingWindowProperties = rootWindowProperties
				.getDockingWindowProperties();
		dockingWindowProperties.setCloseEnabled(true);
		dockingWindowProperties.setDockEnabled(true);
		dockingWindowProperties.setDragEnabled(true);
		dockingWindowProperties.setMaximizeEnabled(true);
		dockingWindowProperties.setMinimizeEnabled(true);
		dockingWindowProperties.setRestoreEnabled(true);
		dockingWindowProperties.setUndockEnabled(true);
		dockingWindowProperties.setUndockOnDropEnabled(true);

		// The theme's properties become the fallback, so values left unset above come from the
		// ShapedGradient theme.
		rootWindowProperties.addSuperObject(currentDockingTheme
				.getRootWindowProperties());

		// The splash progress is cumulative: 50 here, then +120 (170) and +170 (340) inside
		// createMainUIComponents. currentProgressIcrementValue carries the running total between
		// the calls.
		progressBar.incrementProgressBar(currentProgressIcrementValue = 50);
		
		
		
		
		

		JComponent[] uiComponents = createMainUIComponents(config);

		int componentsNum = uiComponents.length;
		topTabWindowsArray = new DockingWindow[componentsNum];

		// Each component is wrapped in a docking View named and titled from its
		// IServiceGridUIComponent data. The loop index doubles as the tab index, so the hosts and
		// space-browser views are remembered for the tab-selection helpers.
		for (int i = 0; i < componentsNum; i++) {
			final JComponent component = uiComponents[i];

			final String toolTip = ((IServiceGridUIComponent) component)
					.getComponentToolTip();
			final String name = ((IServiceGridUIComponent) component)
					.getComponentName();
			DockingWindow dockingWindow = null;

			dockingWindow = new View(name, null, component);

			if( i == TAB_INDEX_SPACE_BROWSER )
				spaceBrowserDockingWindow = dockingWindow;
			else if( i == TAB_INDEX_HOSTS )
				hostsDockingWindow = dockingWindow;
			

			dockingWindow.setToolTipText(toolTip);
			topTabWindowsArray[i] = dockingWindow;

		}


		serviceListeners = uiComponents;

		// Must follow createMainUIComponents, since _hostsView is only assigned there.
		servicesInstancesInfoBox = new ServicesInstancesInfoPanel(
				gscMonitorPanel.getGSCPanel(), _hostsView);
		
		_loggedUserInfoLabel = new JLabel();
		
		_securityMonitorButton = new JButton(IconsRepository.getInstance().getIcon(18));
		_securMonitorToolBar = new JToolBar();
		_securMonitorToolBar.setFloatable(false); 
		_securMonitorToolBar.setRollover(true); 
		_securMonitorToolBar.setBorderPainted(false);
		_securMonitorToolBar.add(_securityMonitorButton);



		Box infoSouthBox = new Box(BoxLayout.X_AXIS);
		infoSouthBox.add(servicesInstancesInfoBox);
		infoSouthBox.add(Box.createHorizontalGlue());
		
		infoSouthBox.add(_loggedUserInfoLabel);
		infoSouthBox.add(Box.createHorizontalStrut(2));
		infoSouthBox.add(_securMonitorToolBar );
		infoSouthBox.add(Box.createHorizontalStrut(3));
		
		// Hidden until a login is reported. setLoggedinUserName shows it and clearLoggedinUserName
		// hides it again.
		_securMonitorToolBar.setVisible( false );
		
		_securityMonitorButton.addActionListener( new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				
				LoginMonitorDialog.getInstance( MainUI.this ).setVisible( true );
				
			}});



		// top tabbed pane
		setJMenuBar(createMenu());
		topTabWindow = new TabWindow(topTabWindowsArray);
		rootDockingWindow = new RootWindow(null);
		// The listener swaps each tab component's own menus and buttons into the shared bar.
		// initFrame dereferences menuBar and toolBar, so both are created before the TabWindow is
		// set on the root below.
		rootDockingWindow.addListener(new DockingWindowListenerImpl());
		rootDockingWindow.getRootWindowProperties().addSuperObject(
				rootWindowProperties);

		base.add(createToolBar(), BorderLayout.NORTH);
		base.add(rootDockingWindow, BorderLayout.CENTER);
		base.add(infoSouthBox, BorderLayout.SOUTH);

		rootDockingWindow.setWindow(topTabWindow);
		setWindowsDefaultSettings();

		contentPane.add(base, BorderLayout.CENTER);


		// A daemon timer, so the periodic registrar probes never keep the JVM alive by themselves.
		taskTimer = new Timer(true);
		
		
		try {
			// Reads an optional configuration entry with 5000 ms as the default and 1000 ms as the
			// minimum. On ConfigurationException the error is logged and the default stays.
			lookupCheckInterval = Config.getLongEntry( config, 
					"com.mileren.admin.ui", 
					"lookupCheckInterval", 
					DEFAULT_LOOKUP_CHECK_DELAY, 
					MIN_LOOKUP_CHECK_DELAY, 
					Long.MAX_VALUE );
		} catch( ConfigurationException e ) {
			
			if( LOGGER.isErrorEnabled() )
				LOGGER.error( e.toString(), e );
		}



		//Closing by [X] is handled by closeWindow() through the window listener.
		setDefaultCloseOperation( JFrame.DO_NOTHING_ON_CLOSE );
		
		// Registers for login and logout callbacks, which toggle the File/Security login items and
		// the user label.
		SecurityServicesRepository.getInstance().addLoginListener( this );
		
		//Initialize dialog
		LoginMonitorDialog.getInstance( this );

	}


	/**
	 * Shows the user name in the status bar and makes the login-monitor button visible.
	 */
	private void setLoggedinUserName( String userName ){
		
		_loggedUserInfoLabel.setText( "Logged in as: " + userName );
		_securMonitorToolBar.setVisible( true );
	}
	
	private void clearLoggedinUserName( ){
		
		_loggedUserInfoLabel.setText( "" );
		_securMonitorToolBar.setVisible( false );
	}
	
	
	/**
	 * Delegates to the deployments component, which owns the processing-unit tree.
	 */
	public void removePUInstances( List<ServiceID> removedPUInstanceIds , String operStringName ){
		
		_uiComponent.removePUInstances( removedPUInstanceIds, operStringName);
		
	}

	
	/**
	 * @return the isRetrieveRuntimeForPersistentLRUSpace
	 */
	public boolean isRetrieveRuntimeForPersistentLRUSpace() {
		return isRetrieveRuntimeForPersistentLRUSpace;
	}


	/**
	 * Create tool bar
	 */
	private JToolBar createToolBar() {

		// Built after createMenu. The launch buttons go first and are never moved, while the
		// common buttons added later are taken out and re-added by initFrame around each tab's own
		// buttons.
		toolBar = new JToolBar();
		toolBar.setFloatable(false);
		toolBar.setRollover(true);
		toolBar.setBorderPainted(false);

		_launchSBADeploymentButton = new JButton("");
		_launchSBADeploymentButton.setToolTipText("Deploy Application");
		_launchSBADeploymentButton.setIcon(UIHelper
				.getImageIcon("com/mileren/admin/ui/images/launch_sba.gif"));

		_launchEDGDeploymentButton = new JButton("");
		_launchEDGDeploymentButton
				.setToolTipText("Deploy In-Memory-Data-Grid");
		_launchEDGDeploymentButton.setIcon(UIHelper
				.getImageIcon("com/mileren/admin/ui/images/launch_edg.gif"));

		// Both deploy buttons first bring the deployments tab forward, then start the deploy flow.
		// This one passes 1 and the next passes 2, the same codes the Launch menu items use.
		_launchSBADeploymentButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {

				selectDeploymentsTab();
				DeploymentActionsManager
						.getInstance(MainUI.this)
						.performDeploy(
								(short) 1);
			}
		});
		_launchEDGDeploymentButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {

				selectDeploymentsTab();
				DeploymentActionsManager
						.getInstance(MainUI.this)
						.performDeploy(
								(short) 2);

			}
		});

		toolBar.add(_launchSBADeploymentButton);
		toolBar.add(_launchEDGDeploymentButton);

		refreshViewButton = new JButton();

		ImageIcon refreshViewIcon = UIHelper
				.getImageIcon("com/mileren/admin/ui/images/refresh_icon.gif");

		refreshViewButton.setIcon(refreshViewIcon);

		refreshViewButton.setToolTipText("Refresh");
		toolBar.add(refreshViewButton);
		// Goes through refresh(), which defers refreshView to the event thread.
		refreshViewButton.addActionListener(new RefreshViewAction());

		jiniGroupsFilter = new JButton();
		ImageIcon groupDiscoveryIcon = UIHelper
				.getImageIcon("com/mileren/admin/ui/images/groups_discovery.gif");
		jiniGroupsFilter.setIcon(groupDiscoveryIcon);
		jiniGroupsFilter.setToolTipText("Group Management...");
		toolBar.add(jiniGroupsFilter);

		jiniGroupsFilter.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				showGroupManagementDialog();
			}
		});
		
		
		zonesFilter = new JButton();
		ImageIcon zonesIcon = UIHelper
				.getImageIcon("com/mileren/admin/ui/images/zones.png");
		zonesFilter.setIcon(zonesIcon);
		zonesFilter.setToolTipText("Zones Management...");
		toolBar.add(zonesFilter);

		zonesFilter.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				showZonesManagementDialog();
			}
		});
		

		resetWindows = new JButton();
		ImageIcon resetWindowsIcon = UIHelper
				.getImageIcon("com/mileren/admin/ui/images/reset_view.gif");
		resetWindows.setIcon(resetWindowsIcon);
		resetWindows.setToolTipText("Reset Layout");
		toolBar.add(resetWindows);
		resetWindows.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				resetWindows();
			}
		});

		ImageIcon helpIcon = UIHelper
				.getImageIcon("com/mileren/admin/ui/images/help.gif");
		helpButton = new JButton(helpIcon);
		toolBar.add(helpButton);

		helpButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				showOnlineHelp();
			}
		});

		// The license result may be null, and then the indication box is built with a null message
		// and shows nothing. The encoder supplied here Base64-encodes the bytes it is given.
		final LicenseInfo licenseInfo = LicenseValidation.handleLicense( LicenseValidation.ManagementToolType.UI, new Encoder()
		{

			protected byte[] encode(byte[] data)
			{
				final byte[] encodeArray = Base64.getEncoder().encode( data );

				return encodeArray;
			}
		} );

		String licenseMessage = null;

		if( licenseInfo != null )
			licenseMessage = licenseInfo.getLicenseMessage();

		final LicenseIndicationBox licenseIndicationBox = new LicenseIndicationBox(
				licenseMessage );
		licenseIndicationBox.setAlignmentX( JComponent.LEFT_ALIGNMENT );
		// Kept in a field because initFrame removes it and adds it back, so it stays the last item
		// on the toolbar.
		_verticalMessagesBox = new Box( BoxLayout.Y_AXIS );
		_verticalMessagesBox.add( licenseIndicationBox );
		toolBar.add( _verticalMessagesBox );

		return toolBar;
	}

	public void selectDeploymentsTab() {

		if( topTabWindow.getSelectedWindow() == null || !topTabWindow.getSelectedWindow().equals( hostsDockingWindow ) )
		topTabWindow.setSelectedTab( TAB_INDEX_DEPLOYMENTS );
	}

	
	
	/**
	 * Only switches tab when the space-browser view is not already selected.
	 */
	public void selectSpaceBrowserTab(  ) {

		if( topTabWindow.getSelectedWindow() == null || !topTabWindow.getSelectedWindow().equals( spaceBrowserDockingWindow ) )
			topTabWindow.setSelectedTab( TAB_INDEX_SPACE_BROWSER );
	}	
	
	private String _helpUrl;

	private final JLabel _loggedUserInfoLabel;
	private final JButton _securityMonitorButton;
	private final JToolBar _securMonitorToolBar;
	private ZonesManagementDialog _zonesSelectorDialog;
	private static String _userDetailsProviderClass;
	private static String _userName;
	private static String _password;
	private static Properties _userLoginProperties;
	private Box _verticalMessagesBox;


	/**
	 * This action shows online help page.
	 */
	private void showOnlineHelp() {

		// Computed once and cached: a license-supplied URL is used when there is one, otherwise
		// the product help URL.
		if (_helpUrl == null ) {
			_helpUrl = LicenseValidation.handlePlatformHelpUrlWithParameter( LicenseValidation.ManagementToolType.UI);
			if (_helpUrl == null) {
				_helpUrl = PlatformVersion.getProductHelpUrl();
			}
		}
		JSpaceUIUtils.showInBrowser( this, _helpUrl, LOGGER );
	}

	/**
	 * The array order fixes the tab order and must match the TAB_INDEX constants. One
	 * ClusterViewDlg is shared by the deployments component and the space browser.
	 */
	private JComponent[] createMainUIComponents(Configuration config) {

		final JComponent[] resultUIComponentsArray = new JComponent[3];
		
		_clusterViewDialog = new ClusterViewDlg( this , null );

		_uiComponent = new UI( MainUI.this, _clusterViewDialog, config );

		
		_progressBar.incrementProgressBar( currentProgressIcrementValue+=120 );
		
		_spaceBrowserPanel = SpaceBrowser.getMainPanel( this, _clusterViewDialog );
		
		_progressBar.incrementProgressBar( currentProgressIcrementValue+=170 );


		_hostsView = new HostsViewPanel( MainUI.this, gscMonitorPanel );
	
		
		resultUIComponentsArray[0] = _hostsView;
		resultUIComponentsArray[1] = _uiComponent;
		resultUIComponentsArray[2] = _spaceBrowserPanel;
		return resultUIComponentsArray;

	}

	public static OrderedThreadPool<ServiceID> getOrderedThreadPool() {
		return orderedThreadPool;
	}

	/**
	 * Sets the default windows setting.
	 */
	private void setWindowsDefaultSettings() {

		// Tabs sit on top with their titles running left to right, and the hosts tab is selected.
		// resetWindows calls this again after it rebuilds the TabWindow.
		topTabWindow.getTabWindowProperties().getTabbedPanelProperties()
				.setTabAreaOrientation(Direction.UP);

		topTabWindow.getTabWindowProperties().getTabProperties()
				.getTitledTabProperties().getNormalProperties()
				.setDirection(Direction.RIGHT);

		topTabWindow.setSelectedTab( TAB_INDEX_HOSTS );

	}

	private Timer refreshEnablingTimer = null;
	private Timer startDiscoveryTimer = null;
	/**
	 * After discovery restarts, the refresh controls stay disabled for 7000 ms more.
	 */
	private static final int REFRESH_ENABLING_WAITING_DURATION = 7000; 
	/**
	 * Delay before the background task starts waiting for the views to empty.
	 */
	private static final int START_DISCOVERY_WAITING_DURATION = 2500;
	private static MainUI mainUI;
	private static JFrame hiddenFrame;
	private static LogoWindow logoWindow;
	private static Configuration _config;
	private ServiceTemplate _template;
	
	/**
	 * Refreshes the view. 
	 */
	private void refreshView() {

		// Disabling both controls first means neither F5 (the dispatcher checks isEnabled) nor a
		// click can start an overlapping refresh. Timeline: click at t=0, restart task at 2.5 s,
		// at least a 1 s pause after the views empty, then 7 s more, so the controls come back no
		// sooner than about 10.5 s.
		refreshViewMenuItem.setEnabled( false );
		refreshViewButton.setEnabled( false );
		
		//STAGE 1. Allow spaces to be removed and stop discovery.
		
		setAllowSpaceRemoving( true );
		
		// With removal allowed, serviceRemoved skips its ping check, so spaces that leave the
		// cache during the stop really disappear. The RMI container URLs are captured before they
		// are removed, so STAGE 3 can look them up again.
		final String[] rmiServicesURLs = SpaceBrowser.getInstance().removeRMIContainers();
		
		// Clears groups and locators on both discovery objects, so registrars are dropped and
		// their services leave the views while the background task waits.
		stopDiscovery();
		
		refreshEnablingTimer = new Timer();
		
		final TimerTask refreshEnablingTimerTask = new TimerTask() {

			public void run() {
				LOGGER.debug( "-------------------------stopAllowSpaceRemovingTimerTask--------" );
				
				refreshViewMenuItem.setEnabled( true );
				refreshViewButton.setEnabled( true );
				refreshEnablingTimer.cancel();
			}};
		


			startDiscoveryTimer = new Timer();
			final TimerTask startDiscoveryTimerTask = new TimerTask() {

				public void run() {
					
					try {
					
					LOGGER.debug( "-------------------------WAIT startDiscovery-------- " );
					
					try {
						// Polls every 500 ms while the space browser still shows services, or
						// while both the deployments and hosts views do. The 1 s sleep after the
						// loop, and the clearing of authentications, happen once the views are
						// empty.
						while( SpaceBrowser.getInstance().isServicesDisplayed() || 
						 (_uiComponent.isServicesDisplayed() && _hostsView.isServicesDisplayed() ) )
							Thread.sleep( 500 );
						
						// Cached authentications and the login monitor are cleared, so secured
						// services found again are handled from scratch by
						// handleAddedSecuredService.
						SecurityServicesRepository.getInstance().clearAuthenricationsMap();
						LoginMonitorDialog.getInstance( MainUI.this ).clear();
						Thread.sleep( 1000 );
					} catch( Exception e ) {
						if( LOGGER.isDebugEnabled()){
							LOGGER.debug( e.toString(), e );
						}
					}

					
					Repository.clearSpaceConfigs();
					
					
					
					LOGGER.debug( "------------------------- startDiscovery-------- " );
					
					//STAGE 2. Switch off the allowing to remove space.
					
					setAllowSpaceRemoving( false );
					
					// Rebuilds every discovery object and puts back the groups and locators that
					// stopDiscovery saved.
					startDiscovery();
					
					//STAGE 3. Find services that were available on refresh moment and does not registered in LUS.
					
					SpaceBrowser.getInstance().findRMIServices( rmiServicesURLs );
					
					}finally{
						
						// In a finally block so the one-shot discovery timer thread is stopped and
						// the re-enable task is always scheduled, even if the restart throws.
						startDiscoveryTimer.cancel();
						refreshEnablingTimer.schedule( refreshEnablingTimerTask, REFRESH_ENABLING_WAITING_DURATION );
						
					}
				}};

				startDiscoveryTimer.schedule( startDiscoveryTimerTask, START_DISCOVERY_WAITING_DURATION );

		LOGGER.debug("--------REFRESH VIEW END");

	}

	/**
	 * Resets the windows to its default placement and size.
	 */
	private void resetWindows() {
		// Rebuilds the TabWindow from the same view objects, so no component is recreated. The
		// earlier selection is restored by looking up its index in the new window, and a window no
		// longer present gives -1 and is skipped.
		try {
			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

			final DockingWindow selDockingWindow = topTabWindow
					.getSelectedWindow();
			topTabWindow = new TabWindow(topTabWindowsArray);
			rootDockingWindow.setWindow(topTabWindow);
			setWindowsDefaultSettings();

			if (selDockingWindow != null) {
				int selWindowIndex = topTabWindow
						.getChildWindowIndex(selDockingWindow);
				if (selWindowIndex >= 0) {
					topTabWindow.setSelectedTab(selWindowIndex);
				}
			}

			// Each tab component then resets its own inner docking layout.
			for (int index = 0; index < topTabWindowsArray.length; index++) {
				final DockingWindow dockingWindow = topTabWindowsArray[index];
				final IServiceGridUIComponent gridUIComponent = getGridUIComponent(dockingWindow);
				if (gridUIComponent != null) {
					gridUIComponent.resetInternalWindows();
				}
			}

		} finally {
			setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		}
	}

	private IServiceGridUIComponent getGridUIComponent(
			final DockingWindow dockingWindow) {

		// Searches depth-first: for a split window the left side is tried before the right, and a
		// View yields its component only if that component implements IServiceGridUIComponent.
		if (dockingWindow instanceof SplitWindow) {
			SplitWindow splitWindow = (SplitWindow) dockingWindow;

			final DockingWindow leftDockingWindow = splitWindow
					.getLeftWindow();
			final DockingWindow rightDockingWindow = splitWindow
					.getRightWindow();

			final IServiceGridUIComponent gridUIComponent = getGridUIComponent(leftDockingWindow);
			if (gridUIComponent != null)
				return gridUIComponent;
			else
				return getGridUIComponent(rightDockingWindow);

		} else if (dockingWindow instanceof TabWindow) {
			TabWindow tabWindow = (TabWindow) dockingWindow;
			int childCount = tabWindow.getChildWindowCount();

			for (int i = 0; i < childCount; i++) {
				final DockingWindow childWindow = tabWindow
						.getChildWindow(i);
				return getGridUIComponent(childWindow);
			}
		}

		if (dockingWindow instanceof View) {

			View selView = (View) dockingWindow;
			Component selComponent = selView.getComponent();
			if (selComponent instanceof IServiceGridUIComponent) {
				return (IServiceGridUIComponent) selComponent;
			}
		}
		return null;

	}

	/**
	 * Create the menu
	 */
	private JMenuBar createMenu() {

		// The menus are created here but added to the bar only at the end, in a fixed order.
		// initFrame depends on View, Settings, Security and Help coming after the tab-specific
		// menus it inserts.
		menuBar = new JMenuBar();
		menuBar.setLayout(new BoxLayout(menuBar, BoxLayout.X_AXIS));

		/*
		 * file menu
		 */
		fileMenu = new JMenu("File");
		fileMenu.setMnemonic('F');

		// On macOS the Exit item and the Help menu are left out, and MacUIHelper.setUIHandler
		// installs the application handlers instead.
		if (!MacUIHelper.isMacOS()) {
			JMenuItem exitMenuItem = fileMenu.add(new JMenuItem("Exit"));
			exitMenuItem.setMnemonic('x');
			exitMenuItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					closeWindow();
				}
			});
		}

		/**
		 * Launch menu
		 */
		createLaunchMenuItems();

		viewMenu = new JMenu("View");
		viewMenu.setMnemonic('V');

		settingsMenu = new JMenu("Settings");
		settingsMenu.setMnemonic('S');
		
		
		securityMenu = new JMenu("Security");
		securityMenu.setMnemonic('e');
		
		JMenu discoveryMenu = new JMenu("Discovery");
		discoveryMenu.setMnemonic('D');
		JMenuItem groups = new JMenuItem("Group Management...");
		groups.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					showGroupManagementDialog();
				}
		});
		discoveryMenu.add(groups);
		
		JMenuItem locators = new JMenuItem("Locator Management...");
		locators.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Before discovery has started dMgr is null, so instanceof is false and the
					// error dialog appears rather than the locator dialog.
					if (!(dMgr instanceof DiscoveryLocatorManagement)) {
						JOptionPane
								.showMessageDialog(
										frame,
										"Locator Discovery",
										"<html>Discovery Management not an <br>instance of DiscoveryLocatorManagement",
										JOptionPane.ERROR_MESSAGE);
						return;
					}
					JDialog dialog = LocatorDialog.getDialog(frame, dMgr);
					dialog.setVisible(true);

				}});
		discoveryMenu.add(locators);
		
		
		final JMenuItem zonesMenuItem = new JMenuItem("Zones Management..." );
		zonesMenuItem.addActionListener( new ActionListener(){

			public void actionPerformed(ActionEvent e) {
				showZonesManagementDialog();
			}});
		
		final JMenuItem locateSpaceJMenuItem = new JMenuItem( "Locate Space..." );
		locateSpaceJMenuItem.addActionListener( new ActionListener(){

			public void actionPerformed(ActionEvent e) {
				AddressBarDialog.getInstance( frame ).setVisible( true );
			}
			
		});

		
		final JMenuItem resetMenuItem = new JMenuItem( "Reset Layout" );
		resetMenuItem.addActionListener( new ActionListener(){

			public void actionPerformed(ActionEvent e) {
				MainUI.this.resetWindows();
			}});
		
		
	    // The "F5" text is only a label. The key itself is handled by the dispatcher below.
	    refreshViewMenuItem = new JMenuItem( "Refresh       F5" );
		refreshViewMenuItem.addActionListener( new RefreshViewAction() );
		
		KeyboardFocusManager kfm = KeyboardFocusManager.getCurrentKeyboardFocusManager();
		// The dispatcher sees every key event in the application. It acts only on an F5 press
		// while refresh is enabled and this frame has focus, so F5 in a dialog is ignored. It
		// returns false so other listeners still get the event.
		kfm.addKeyEventDispatcher(new KeyEventDispatcher() {
		 public boolean dispatchKeyEvent(KeyEvent e) {
		 if ((e.getID() == KeyEvent.KEY_PRESSED) &&
		 (e.getKeyCode() == KeyEvent.VK_F5) &&
		 //Only when refresh is enabled and MainUI is focused.
		 refreshViewMenuItem.isEnabled() && 
		 MainUI.this.isFocused() ){
		refreshView();
		 }
		 // Return false here so that other people's listeners get called
		 return false;
		 }
		});
		
		
		
		// A missing SAVE_LOCATORS key means saving is on. Any value other than "true", ignoring
		// case, turns it off; for example "yes" gives false through Boolean.parseBoolean.
		final String saveLocatorsProperty = Repository.getInstance().getProperties().getProperty( SAVE_LOCATORS );
		
		if( saveLocatorsProperty == null )
			isSaveLocatorsToPropertiesFile = true;
		else
			isSaveLocatorsToPropertiesFile = Boolean.parseBoolean( saveLocatorsProperty );
		
		saveLocatorsMenuItem = new JCheckBoxMenuItem( "Save Locators Details" , isSaveLocatorsToPropertiesFile );
		saveLocatorsMenuItem.addActionListener( new ActionListener(){

			public void actionPerformed( ActionEvent event ) {
				
				isSaveLocatorsToPropertiesFile = saveLocatorsMenuItem.isSelected();
				
			}});
		
		
		settingsMenu.add( discoveryMenu );
		settingsMenu.add( zonesMenuItem );

		settingsMenu.add( locateSpaceJMenuItem );
		settingsMenu.add( resetMenuItem );
		settingsMenu.add( saveLocatorsMenuItem );
		
		
		
		// Starts unchecked because the backing field defaults to false. The checkbox is the only
		// place that sets it.
		displayPerstMatrixMenuItem = new JCheckBoxMenuItem( "Display Persistent LRU Space Metrics" , isRetrieveRuntimeForPersistentLRUSpace);
		displayPerstMatrixMenuItem.addActionListener( new ActionListener(){

			public void actionPerformed( ActionEvent event ) {
				
				isRetrieveRuntimeForPersistentLRUSpace = displayPerstMatrixMenuItem.isSelected();
				
			}});
		

		viewMenu.add( refreshViewMenuItem );
		viewMenu.add( displayPerstMatrixMenuItem );
		
        final JMenuItem stats = new JMenuItem( "Discovery Statistics..." );

		stats.addActionListener( new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				// The recording listener is null until the first discovery start creates it, so
				// the statistics dialog gets whatever exists when it is opened.
				JDialog dialog = ReggieStatPanel.getDialog( frame, startTime, recordingListener);
				dialog.setVisible( true );
			}});
		discoveryMenu.add(stats);
		
		// These three items are added to File here, but the securityMenu.add calls below give them
		// a new parent, and a Swing component can have only one parent. They therefore end up in
		// the Security menu only.
		loginMenuItem = fileMenu.add( new JMenuItem( "Login..." ) );
		customLoginMenuItem = fileMenu.add( new JMenuItem( "Custom Login..." ) );
		
		
		logoutMenuItem = fileMenu.add( new JMenuItem( "Logout" ) );
		
		loginMenuItem.setMnemonic('L');
		loginMenuItem.addActionListener( new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				SecurityUtils.login( MainUI.this, true );

			}});
		
		customLoginMenuItem.setMnemonic('C');
		customLoginMenuItem.addActionListener( new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				SecurityUtils.customLogin( MainUI.this, true );

			}
		});
		
		// The initial state reflects any login already made from command-line arguments in
		// handleSecurityParamaters, which runs before the frame is built.
		if( !SecurityServicesRepository.getInstance().isUserLoggedIn() ){
			logoutMenuItem.setEnabled( false );
			loginMenuItem.setEnabled( true );
			customLoginMenuItem.setEnabled( true );
		}
		else{
			setLoggedinUserName( SecurityServicesRepository.getInstance().getLoggedUserName() );
			logoutMenuItem.setEnabled( true );
			loginMenuItem.setEnabled( false );
			customLoginMenuItem.setEnabled( false );
		}
		
		
		
		
		logoutMenuItem.setMnemonic('u');
		logoutMenuItem.addActionListener( new ActionListener(){

			public void actionPerformed(ActionEvent e) {

				int returnValue = JOptionPane.showConfirmDialog( MainUI.this , "Are you sure you want to logout?",
						"Logout", JOptionPane.YES_NO_OPTION, JOptionPane.INFORMATION_MESSAGE);
						
				if( returnValue == JOptionPane.YES_OPTION )
					logout();
				
			}});
		
		
	    final JMenuItem manageSecurityMenuItem = new JMenuItem( "Manage Security..." );
	    // The first click creates the security login dialog and shows it. Later clicks reuse that
	    // dialog, and if it has already produced a management frame, that frame is brought to the
	    // front instead.
	    manageSecurityMenuItem.addActionListener( new ActionListener() {
	    	private ManageSecurityFrame _manageUsersDialog;
			private SecurityManagementLoginDialog _securityManagementLoginDialog;
	    	
			public void actionPerformed(ActionEvent e) {
				if( _manageUsersDialog == null )
					{
					try {
						
						setCursor( Cursor.getPredefinedCursor( Cursor.WAIT_CURSOR ) );
					JFrame manageSecurityFrame = null;

						if( _securityManagementLoginDialog == null )
							_securityManagementLoginDialog = new SecurityManagementLoginDialog( MainUI.this );
						else
							manageSecurityFrame = _securityManagementLoginDialog.getManageSecurityFrame();
						
						
						
						
						if( manageSecurityFrame != null ){
							manageSecurityFrame.setVisible( true );
							manageSecurityFrame.toFront();
							manageSecurityFrame.requestFocus();
						}
						else
							_securityManagementLoginDialog.setVisible( true );
					}finally{
						setCursor( Cursor.getPredefinedCursor( Cursor.DEFAULT_CURSOR ) );
					}
								
				}
				
			}});
	    
	    
	    securityMenu.add( loginMenuItem );
	    securityMenu.add( customLoginMenuItem );
	    securityMenu.add( logoutMenuItem );
	    
	    securityMenu.addSeparator();
	    
	    securityMenu.add( manageSecurityMenuItem );

		/*
		 * help menu
		 */
		if (!MacUIHelper.isMacOS()) {
			helpMenu = new JMenu("Help");
			helpMenu.setMnemonic('H');

			JMenuItem about = helpMenu.add(new JMenuItem("About..."));
			about.setMnemonic('A');
			about.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					showAbout();
				}
			});

			JMenuItem onlineHelp = helpMenu.add(new JMenuItem("Documentation"));
			onlineHelp.setMnemonic('D');
			onlineHelp.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					showOnlineHelp();
				}
			});
		} else {
			MacUIHelper.setUIHandler(this);
		}

		
		// helpMenu stays null on macOS and is then skipped. The add order here sets the menu bar
		// order.
		if (fileMenu != null)
			menuBar.add(fileMenu);
		if (launchMenu != null) 
		menuBar.add(launchMenu);
		if (viewMenu != null) 
			menuBar.add(viewMenu);

		if (settingsMenu != null) 
		menuBar.add(settingsMenu);
		
		if (securityMenu != null) 
			menuBar.add(securityMenu);
		
		if (helpMenu != null)
			menuBar.add(helpMenu);

		

		return menuBar;
	}
	
	
	/**
	 * Created once and reused, so selections made in the dialog persist between openings.
	 */
	private void showZonesManagementDialog() {
		
		if( _zonesSelectorDialog == null )
			_zonesSelectorDialog = new ZonesManagementDialog( this );
		
		_zonesSelectorDialog.setVisible( true );
	}
	
	
	/**
	 * Only zones already in the map are updated; zones absent from displayZones are hidden.
	 * Example: map {A:true, B:true} and displayZones {B, C} gives A false and B true. C is not
	 * added here, and a later isDisplayZone("C") records it as true.
	 */
	public synchronized void setDisplayedZones( final Set<String> displayZones ){
		
		final Set<String> keySet = _zonesMap.keySet();
		final Iterator<String> iterator = keySet.iterator();
		
		while( iterator.hasNext() ){
			
			final String existingZone = iterator.next();
			
			_zonesMap.put( existingZone,  displayZones.contains( existingZone ) );
			
		}
		
	}
	
	
	public void setDisplayServicesWithNoZone( boolean isDisplayServicesWithNoZone ){
		
		_isDisplayServicesWithNoZone = isDisplayServicesWithNoZone;
		
	}

	/**
	 * A service is shown if any of its zones is displayed. A null or empty zone set falls back to
	 * the no-zone flag, so {} with the flag false hides the service.
	 */
	private boolean isDisplayZone( final Set<String> zones ) {
		
		if( zones == null || zones.size() == 0 )
			return _isDisplayServicesWithNoZone;
		
		for( final String zone : zones )
			if( isDisplayZone( zone ) )
				return true;
		
		return false;

	}
	
	/**
	 * An unseen zone defaults to displayed and is stored, so it then shows up in getDisplayedZones
	 * and can be switched off by setDisplayedZones.
	 */
	public synchronized boolean isDisplayZone( final String zone ) {
		
		Boolean isSelected = _zonesMap.get( zone );
		
		
		if( isSelected == null ) {
			isSelected = new Boolean( true );
			_zonesMap.put( zone, isSelected );
		}
		
		return isSelected;
	}
	
	
	/**
	 * Returns a new set of the zones flagged true, which callers may change without affecting the
	 * map.
	 */
	public synchronized Set<String> getDisplayedZones(){
		
		final Set<String> displayedZones = new HashSet<String>();
		
		final Set<String> keySet = _zonesMap.keySet();
		final Iterator<String> iterator = keySet.iterator();
		
		while( iterator.hasNext() ){
			
			final String zone = iterator.next();
			
			if( _zonesMap.get( zone ) )
				displayedZones.add( zone );
			
		}
		
		return displayedZones;
	}

	/**
	 * Non-null only while the modal group dialog is open. serviceAdded uses it to pass newly found
	 * registrar groups to the open dialog.
	 */
	private GroupSelector _groupSelector;

	/**
	 * Show group management dialog
	 *
	 */
	private void showGroupManagementDialog()
	{
		// The dialog is modal, so setVisible blocks until it closes, and the selector reference is
		// cleared only then.
		JDialog dialog = new EscapeDialog(this, "Discovery Group Selection", true);

		_groupSelector = new GroupSelector(this, dMgr, lookupDiscovery, recordingListener,dialog);
		dialog.getContentPane().add(_groupSelector);

		int width = 335;
		int height = 440;

		dialog.pack();
		dialog.setSize(width, height);
		dialog.setLocationRelativeTo( this );
		dialog.setVisible(true);
		_groupSelector = null;
	}
	
	/**
	 * After logging out, benchmark results are cleared and a full view refresh is queued, so every
	 * service is found again without the old login.
	 */
	public void logout() {
		
		SecurityUtils.logout();

		SpaceBrowser.getInstance().clearBenchmarks();
		_uiComponent.clearBenchmarks();

		refresh();
	}

	private void createLaunchMenuItems() {

		// Same actions as the toolbar deploy buttons: switch to the deployments tab, then deploy
		// with code 2 for the data grid item or 1 for the application item.
		launchMenu = new JMenu( "Launch" );
		launchMenu.setMnemonic( 'L' );

		_launchEDGDeploymentMenuItem = new JMenuItem( "Enterprise Data Grid..." );
		_launchSBADeploymentMenuItem = new JMenuItem( "SBA Application - Processing Unit..." );

		_launchEDGDeploymentMenuItem.setToolTipText( "Deploy In-Memory-Data-Grid" );
		_launchSBADeploymentMenuItem.setToolTipText( "Deploy Application" );

		launchMenu.add( _launchSBADeploymentMenuItem);
		
		launchMenu.add( _launchEDGDeploymentMenuItem );

		_launchEDGDeploymentMenuItem.addActionListener( new ActionListener() {
			public void actionPerformed( ActionEvent e ) {
				MainUI.this.selectDeploymentsTab();
				DeploymentActionsManager
						.getInstance( MainUI.this)
						.performDeploy(
								(short) 2 );

			}
		} );
		_launchSBADeploymentMenuItem.addActionListener( new ActionListener() {
			public void actionPerformed( ActionEvent e ) {
				MainUI.this.selectDeploymentsTab();
				DeploymentActionsManager
						.getInstance( MainUI.this)
						.performDeploy(
								(short) 1 );
			}
		} );

	}

	/**
	 * Show the JFrame - set size, placement and show event listener. This will
	 * re-set frame to last position and size or maximum screen size.
	 */
	void showFrame() {

		// get screen sizing
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		// calc width - two thirds of screen
		int width = screenSize.width - (screenSize.width / 3);
		// calc height
		int height = screenSize.height - 40;
		// calc width loc - to center
		int widthLoc = (screenSize.width / 2) - (width / 2);
		// calc height loc
		int heightLoc = 5;

		// apply width/height/x/y from props if not null
		Properties props = Repository.getInstance().getProperties();
		// Integer.parseInt on these saved strings throws NumberFormatException for non-numeric
		// values. Only the split location below is guarded.
		String propWidth = props.getProperty(FRAME_PROP_WIDTH);
		String propHeight = props.getProperty(FRAME_PROP_HEIGHT);
		String propXpos = props.getProperty(FRAME_PROP_X_POS);
		String propYpos = props.getProperty(FRAME_PROP_Y_POS);

		// maximize window
		boolean maximizeWindow = false;

		// check for preset screen size, may happen when second monitor
		// added/removed
		if (propWidth != null
				&& propHeight != null 
				&& propXpos != null
				&& propYpos != null
				&& Integer.parseInt(propWidth) == screenSize.width
				&& Integer.parseInt(propHeight) == screenSize.height
				&& Integer.parseInt(propXpos) == 0
				&& Integer.parseInt(propYpos) == 0)
			maximizeWindow = true;

		// Any single saved value overrides its default while the others keep theirs. Example on a
		// 1920x1080 screen with only width=1000 saved: size 1000x1040 at x=320 (centred for the
		// default 1280 width), y=5.
		if (propWidth != null)
			width = Integer.parseInt(propWidth);

		if (propHeight != null)
			height = Integer.parseInt(propHeight);

		if (propXpos != null)
			widthLoc = Integer.parseInt(propXpos);

		if (propYpos != null)
			heightLoc = Integer.parseInt(propYpos);

		// set main split pane divider location
		String sVal = props.getProperty(FRAME_PROP_SPLIT_LOCATION);

		// A malformed divider value falls back to 510. It is applied to the deployments component
		// before pack.
		try {
			if (sVal != null)
				mainSplitPaneDivLoc = Integer.parseInt(sVal);
		} catch (NumberFormatException e) {
			mainSplitPaneDivLoc = 510;
		}

		_uiComponent.setDividerLocation( mainSplitPaneDivLoc );

		pack();

		// if previous props set size/placement
		if (!maximizeWindow
				&& (propWidth != null || propHeight != null || propXpos != null || propYpos != null)) {
			// Saved bounds are used unless they exactly equal a full screen at (0,0), which is
			// taken as the maximized state. With no saved values at all, the frame is also
			// maximized.
			setLocation(widthLoc, heightLoc);
			setSize(width, height);
		} else {
			setExtendedState(JFrame.MAXIMIZED_BOTH);
		}

		// add window listener to allow exit
		WindowListener l = new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				closeWindow();
			}
		};
		// The default close operation is DO_NOTHING_ON_CLOSE, so this listener is what makes the
		// [X] button shut the application down.
		addWindowListener(l);

		// show
		setVisible(true);

	}

	private void closeWindow() {
		try {
			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			terminate();
		} finally {
			setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		}
	}

	public UI getUIComponent() {

		return _uiComponent;
	}

	 
	/**
	 * Terminates fault detection, services and discovery, saves the window settings and exits.
	 */
	public void terminate() {

		// Shutdown order: stop every fault-detection handler, close each tab component's services,
		// save the window layout and locators, terminate discovery, cancel the probe timer, then
		// call System.exit(0).
		for (Enumeration<FaultDetectionHandler> en = fdhTable.elements(); en
				.hasMoreElements();) {

			FaultDetectionHandler fdh = en.nextElement();
			fdh.terminate();
		}

		for (int i = 0; i < serviceListeners.length; i++)

			((IServiceGridUIComponent) serviceListeners[i]).closeServices();

		// persist last window position and size
		Dimension d = this.getSize();
		Point p = this.getLocation();

		// Read back from the component, since the user may have moved the divider since showFrame.
		mainSplitPaneDivLoc = _uiComponent.getDividerLocation();
		
		try {

			Properties props = Repository.getInstance().getProperties();
			
			props.put( BUILD_NUM , PlatformVersion.getInstance().getId() );
			props.put(FRAME_PROP_WIDTH, Integer.toString(d.width));
			props.put(FRAME_PROP_HEIGHT, Integer.toString(d.height));
			props.put(FRAME_PROP_X_POS, Integer.toString(p.x));
			props.put(FRAME_PROP_Y_POS, Integer.toString(p.y));
			props.put( FRAME_PROP_SPLIT_LOCATION, Integer.toString( mainSplitPaneDivLoc ) );
			props.put( SAVE_LOCATORS, Boolean.toString( isSaveLocatorsToPropertiesFile ) );
			
			// Writes or removes the LOCATORS entry before the whole property set is saved below. A
			// failure to save is only logged, and the exit still happens.
			saveLocatorsToProperties( props );

			
			UIHelper.saveProperties(props);

		} catch (IOException e) {
			if( LOGGER.isErrorEnabled() )
				LOGGER.error( e.toString(), e );
		}

		// Each object is checked for null because the window can close before discovery has
		// created it.
		if (lookupDiscovery != null)
			lookupDiscovery.terminate();
		if (sdm != null)
			sdm.terminate();
		if (dMgr != null)
			dMgr.terminate();
		if (taskTimer != null)
			taskTimer.cancel();

		System.exit(0);

	}

	/**
	 * Looks up service in Lookup Registry.
	 * 
	 * @param serviceID
	 * 
	 * @return service item
	 */
	public static ServiceItem lookupServiceItem( final ServiceID serviceID ){
		
		// A template with only a ServiceID matches at most that one service. The call needs
		// discovery to have started, because sdm is null before that. It returns null when nothing
		// matches.
		ServiceTemplate serviceTemplate = new ServiceTemplate(serviceID, null,
				null);

		ServiceItem serviceItem = sdm.lookup( serviceTemplate, null );

		return serviceItem;
	}	
	
	/**
	 * Returns GSC Owner name that which was deployed this pu instance.
	 * 
	 * @param puInstanceID
	 * @return
	 */
	public String getGscOwnerName( ServiceID puInstanceID ) {
		return gscMonitorPanel.getGSCPanel().getGscOwnerName( puInstanceID );
	}
	
	/**
	 * Returns GSC Owner ServiceID that which was deployed this pu instance.
	 * 
	 * @param puInstanceID
	 * @return
	 */
	public ServiceID getGscOwnerServiceID( ServiceID puInstanceID ) {
		return gscMonitorPanel.getGSCPanel().getGscOwnerServiceD( puInstanceID );
	}	

	/**
	 * Repaints the status-bar totals, which read their counts only when painted.
	 */
	public void repaintServicesInstancesInfo() {
		if( servicesInstancesInfoBox != null )
			servicesInstancesInfoBox.repaint();
	}
	
	
	/**
	 * Returns <code>IJSpace</code> of space with particular service id.
	 * 
	 * @param serviceID -
	 *            space service id.
	 * @return <code>IJSpace</code> object.
	 */
	public static IJSpace getSpace( ServiceID serviceID ) {

		// Prefers the proxy the space browser already holds, and only queries discovery when the
		// browser has none. A matching service that is not an IJSpace gives null.
		IJSpace space = SpaceBrowser.getInstance().getSpace( serviceID );

		if ( space == null ) {

			ServiceItem serviceItem = lookupServiceItem( serviceID );

			if ( serviceItem != null && ( serviceItem.service instanceof IJSpace ) )
				space = (IJSpace) serviceItem.service;
		}
		return space;
	}

	
	/**
	 * Example: locators hostA:4174 and hostB:4174 are stored as "hostA:4174;hostB:4174". The key
	 * is removed when saving is off, when there are no locators, or when dMgr is not a locator
	 * manager (including null).
	 */
	private void saveLocatorsToProperties( final Properties properties )
	{
		if( isSaveLocatorsToPropertiesFile )
		{
			StringBuilder locatorsStrBuilder = null;
			
			if ( dMgr instanceof DiscoveryLocatorManagement )
			{
				LookupLocator[] lookupLocators = ((DiscoveryLocatorManagement) dMgr).getLocators();

				if( lookupLocators.length > 0 )
					locatorsStrBuilder = new StringBuilder();
				for ( int index = 0; index < lookupLocators.length; index++ )
				{
					locatorsStrBuilder.append( lookupLocators[index].getHost() + ":" + lookupLocators[index].getPort() );

					if ( ( index + 1 ) < lookupLocators.length )
						locatorsStrBuilder.append(  LOCATORS_DELIMETER );
				}

			}

			if( locatorsStrBuilder != null )
				properties.setProperty( LOCATORS, locatorsStrBuilder.toString() );
			else
				properties.remove( LOCATORS );
		}
		else
			properties.remove( LOCATORS );

	}
	
	/**
	 * Takes the union of saved and configured locators, with the HashSet dropping repeats.
	 * Example: saved "a:1;b:2" plus configured [b:2, c:3] gives {a:1, b:2, c:3} in no fixed order.
	 * The merged list is also written back as locator URLs to the system lookup settings.
	 */
	private LookupLocator[] mergeLocators( final Properties properties , final LookupLocator[] locatorsSysProps )
	{
		final String locators = properties.getProperty( LOCATORS );

		final Set<LookupLocator> locatorsSet = new HashSet<LookupLocator>();

		if( locators != null )
		{
			final StringTokenizer strTokenizer = new StringTokenizer( locators, LOCATORS_DELIMETER, false );

			while( strTokenizer.hasMoreTokens() )
			{
				String locator = strTokenizer.nextToken();

				locatorsSet.add( JSpaceUtilities.createLookupLocator( locator ) );
			}
		}

		for ( LookupLocator lookupLocatorSysProp : locatorsSysProps )
		{
			locatorsSet.add( lookupLocatorSysProp );
		}
		
		LookupLocator[] lookupLocatorsArray = new LookupLocator[ locatorsSet.size() ];
		
		locatorsSet.toArray( lookupLocatorsArray );
		
		final String locatorsStr = BootUtil.toLookupLocatorURLs( lookupLocatorsArray, true );
		
		SystemInfo.singleton().lookup().setLocators( locatorsStr );
		
		return lookupLocatorsArray;
	}
	

	/**
	 * Show the About dialog
	 */
	void showAbout() {

		// Created on first use and then reused.
		if (aboutDialog == null) {

			aboutDialog = new AboutBox(this);
		}

		aboutDialog.setVisible(true);
	}


	void startDiscovery(Configuration config) throws Exception {
				
		// The groups come from system lookup settings, and an "all" entry is expanded by
		// resolveAllJiniGroup.
		_jiniGroups = SystemInfo.singleton().lookup().groupsArray();
		_jiniGroups = resolveAllJiniGroup();
		
		// The separate LookupDiscovery normally searches every group, so the statistics and group
		// dialogs can list groups that are not in use. With this property set to true, it searches
		// only the configured groups.
		String useDefinedOnlyJiniGroup = System.getProperty( "com.gs.jini.useDefinedGroupOnly", String.valueOf( false ) );
		
		//Should display services in UI only if it is on jiniGroup. 
		//LookupGroups.all() should search for all groups in the network!
		_searchedJiniGroups = LookupGroups.all();
		
		//Search for services only in groups that defined in properties file. 
		if( Boolean.valueOf( useDefinedOnlyJiniGroup ) )
			_searchedJiniGroups = _jiniGroups;
		
		_jiniGroups = resolveAllJiniGroup();

		LookupLocator[] locators = SystemInfo.singleton().lookup().locatorsArray();
		
		
		_lookupLocators = mergeLocators( Repository.getInstance().getProperties(), locators );
		
		// A template with all fields null matches every service, so the cache reports every
		// registered service.
		_template = new ServiceTemplate(null, null, null);

		initLookupCacheAndDisvcoveryManger();

	}

	/**
	 * @throws Exception
	 */
	private void initLookupCacheAndDisvcoveryManger() throws Exception {
		// Each discovery object is terminated before its replacement is built, because
		// startDiscovery calls this method again on each refresh. The recording and GW listeners
		// are created once and reused, so statistics build up across restarts.
		if ( lookupDiscovery != null) 
			lookupDiscovery.terminate();

		lookupDiscovery = new LookupDiscovery( _searchedJiniGroups, _config );

		if (recordingListener == null)
			recordingListener = new RecordingDiscoveryListener();

		lookupDiscovery.addDiscoveryListener(recordingListener);

		if (dMgr != null) 
			dMgr.terminate();

		dMgr = new LookupDiscoveryManager( _jiniGroups, _lookupLocators, null,_config );

		if (sdm != null) 
			sdm.terminate();
		
		
		// The service discovery manager sits on top of the new dMgr, and the cache created from it
		// calls back into this frame's serviceAdded, serviceRemoved and serviceChanged.
		sdm = new ServiceDiscoveryManager( dMgr, new LeaseRenewalManager(), _config );


		if (lCache != null) 
			lCache.terminate();

		lCache = sdm.createLookupCache(_template, null, this);

		if (gwdListener == null)
			gwdListener = new GWDiscoveryListener();

		dMgr.addDiscoveryListener( gwdListener );

	}

	
	/**
	 * Any entry equal to "all", ignoring case and surrounding blanks, replaces the whole field
	 * with LookupGroups.all(). Example: ["grpA", " ALL "] becomes all groups. Null entries are
	 * skipped, and a null array is returned as null.
	 */
	public String[] resolveAllJiniGroup(){
		
		if( _jiniGroups != null ){
			
			for( int i = 0; i < _jiniGroups.length; i++ ){
					if( _jiniGroups[ i ] != null && _jiniGroups[ i ].trim().equalsIgnoreCase( "all" ) ){
						_jiniGroups = LookupGroups.all();
						break;
					}
			}
		}
		
		return _jiniGroups;
	}
	
	public void setJiniGroups( String[] jiniGroups ){
		_jiniGroups = jiniGroups;
	}
	
	/**
	 * Rebuilds the managers, then reapplies the saved groups and locators. Any exception is only
	 * logged, which can leave some discovery objects replaced and others not.
	 */
	public void startDiscovery() {
		try
		{

			// Creates new LookupDiscovery, LookupCache(ServiceDiscoveryManager)
			initLookupCacheAndDisvcoveryManger();

			lookupDiscovery.setGroups( _searchedJiniGroups );

			((DiscoveryGroupManagement) dMgr).setGroups( _jiniGroups );

			if ( (dMgr instanceof DiscoveryLocatorManagement) && _lookupLocators != null )

				((DiscoveryLocatorManagement) dMgr).setLocators( _lookupLocators );
		}
		catch ( Exception ioe )
		{

			if( LOGGER.isErrorEnabled() )
				LOGGER.error( ioe.toString(), ioe );
		}

	}

	/**
	 * Must run after discovery has started, since it dereferences dMgr and lookupDiscovery. The
	 * current groups and locators are saved before being cleared, so the next startDiscovery can
	 * restore them.
	 */
	public void stopDiscovery() {

		try
		{
			// remember current discovery groups, then clear them
			setJiniGroups( ( (DiscoveryGroupManagement) dMgr ).getGroups() );
			lookupDiscovery.setGroups( LookupGroups.none() );

			((DiscoveryGroupManagement) dMgr).setGroups( LookupGroups.none() );

			if ( dMgr instanceof DiscoveryLocatorManagement )
			{

				_lookupLocators = ((DiscoveryLocatorManagement) dMgr).getLocators();

				((DiscoveryLocatorManagement) dMgr).setLocators( new LookupLocator[0] );
			}

			lCache = null;

		}
		catch ( IOException ioe )
		{
			if( LOGGER.isErrorEnabled() )
				LOGGER.error( ioe.toString(), ioe );
		}
	}

	
	public void serviceAdded( final ServiceDiscoveryEvent sdEvent ) {
		
		if( LOGGER.isDebugEnabled() )
			LOGGER.debug( " --- BEGIN- serviceAdded for " + sdEvent.getPostEventServiceItem() + "  Thread id=" + Thread.currentThread().getId() );
		
		// The event form delegates here with the post-event item. The same item form can also be
		// called directly.
		serviceAdded( sdEvent.getPostEventServiceItem() );
	}
	 
	 /**
	 * @param item
	 */
	public void serviceAdded( final ServiceItem item ){
		
		// All work runs on the ordered pool keyed by this ServiceID, off the discovery thread. The
		// steps are: space re-registration handling, repository update, zone filter, duplicate
		// check, view notification, security, group dialog, monitor panel, fault detection, and
		// finally marking the service as displayed.
		Runnable serviceAdditionProcess = new Runnable(){
			
			@SuppressWarnings("unchecked")
			public void run(){
				
				final long startTimeLocal = System.currentTimeMillis();
				
				
				if( LOGGER.isDebugEnabled() ) {
					LOGGER.debug( "---SERVICE ADDED:" + item + "  \nLocal Thread id=" + Thread.currentThread().getId());
				}
				
				if( item.service instanceof IJSpace ) {
				
					 final ServiceID spaceID = item.serviceID; 
					 final IJSpace spaceProxy = (IJSpace)item.service;
					 
					// Mode 4 is the mode serviceRemoved sets when a space left the lookup service
					// but still answered ping. Seeing it here means that kept space has registered
					// again.
					short spaceMode = SpaceBrowser.getInstance().getSpaceMode( spaceID );
					
					// space that was removed from LUS but still shown as not found
					if( spaceMode == 4 ) {

						SpaceMode curSpaceModeVal = PrimaryBackupIndicationListener.getInstance().getSpaceMode( spaceID );
						
						
						if( LOGGER.isDebugEnabled() )
							LOGGER.debug( "Space " + spaceProxy + " was removed from LUS and now added, updating..., curSpaceModeVal="+ curSpaceModeVal );
						
						// A null mode means the primary/backup listener does not track this space
						// yet. It is registered only when the container has the lookup service
						// enabled and the space config is clustered; a failure here shows an error
						// and leaves the mode null.
						if( curSpaceModeVal == null ){
							try {
							IJSpaceContainerAdmin containerAdmin  = (IJSpaceContainerAdmin)spaceProxy.getDirectProxy().getContainer();
							
							ContainerConfig containerConfig = Repository.addContainerToMap( containerAdmin );
							
							if( containerConfig.isJiniLusEnabled()
									&& Repository.addSpaceConfigToMap( Repository.addSpaceAdminObjectToMap( spaceProxy ) ).isClustered() ){
								PrimaryBackupIndicationListener.getInstance().addSpace( spaceProxy, spaceID );
								curSpaceModeVal = PrimaryBackupIndicationListener.getInstance().getSpaceMode( spaceID );
							}
							
							}catch( Exception e ) {
								
								if( LOGGER.isWarnEnabled() )
									LOGGER.warn( e.toString(), e );
								
								UIHelper.showError( e, "Getting Space Configuration" );
							}
						}

						// The new mode is applied 5 s later (SET_SPACE_MODE_DELAY) on
						// spaceModeTimer rather than immediately.
						final short newSpaceMode = JSpaceUIUtils.getSpaceModeValue( curSpaceModeVal );
						
						final short fNewSpaceMode = newSpaceMode;
						
						
							final TimerTask setSpaceModeTimerTask = new TimerTask(){


							public void run() {
								
								if( LOGGER.isWarnEnabled() )
									LOGGER.warn( "The existing < " + spaceProxy + " > space was registered again to LUS and will have indication of available space." );

								SpaceBrowser.getInstance().setSpaceMode( spaceID, fNewSpaceMode  );
								
							}
					
						};
						
						spaceModeTimer.schedule( setSpaceModeTimerTask, SET_SPACE_MODE_DELAY );
					
					}
				}
				
				
				
				if( LOGGER.isDebugEnabled() )
					LOGGER.debug( "---SERVICE ADDED before add to Registry:" + item.serviceID  + "  \nLocal Thread id=" + Thread.currentThread().getId());
				
				// The repository is updated before the zone filter, so hidden services are still
				// known there and their zones can be read back on the next line.
				Repository.getInstance().addService( item );
				
				
				Set<String> zones = Repository.getInstance().getServiceZones( item.serviceID );
				

				if( LOGGER.isDebugEnabled() )
					LOGGER.debug( "---SERVICE ADDED before zones:" + item.serviceID  + "  \nLocal Thread id=" + Thread.currentThread().getId());
				
				// Hidden services are not put in _displayedServices, so a later add event for the
				// same ID goes through the filter again.
				if( !isDisplayZone( zones ) ) {
					
					return;
				}
					

				if( LOGGER.isDebugEnabled() )
					LOGGER.debug( "---SERVICE ADDED after zones:" + item.serviceID  + "  \nLocal Thread id=" + Thread.currentThread().getId() + ", do displayed services contain that:" + _displayedServices.contains( item.serviceID ) );
				
				if( _displayedServices.contains( item.serviceID ) ) {
					
					if( LOGGER.isDebugEnabled() )
						LOGGER.debug( "---SERVICE ADDED after zones:" + item.serviceID + ", return! ");
					
					return;
				}
				
				if( LOGGER.isDebugEnabled() )
					LOGGER.debug( "---SERVICE ADDED before calling to serviceNotifyhelper():" + item.serviceID  + "  \nLocal Thread id=" + Thread.currentThread().getId());
				
				serviceNotifyHelper( "serviceAdded", item );
				
				SecurityServicesRepository.getInstance().handleAddedSecuredService( item );
				
				// Only while the group dialog is open, a new registrar's groups are added to it. A
				// remote failure is only logged.
				if( item.service instanceof ServiceRegistrar && _groupSelector != null ) {
						ServiceRegistrar serviceRegistrar = (ServiceRegistrar) item.service;
						try {
							_groupSelector.addLookupGroups(serviceRegistrar.getGroups());
						}
						catch( RemoteException re ) {
							if( LOGGER.isErrorEnabled() )
								LOGGER.error( re.toString(), re );
						}
					}
				
				
				if( item.service instanceof GSA || 
						item.service instanceof GSM ||
						 item.service instanceof GSC || 
						 item.service instanceof ESM ||
						 item.service instanceof ServiceRegistrar )
					gscMonitorPanel.addService( item );
				
				
				
				// Fault detection is set up for these four types. The handler comes from the
				// service's own admin element, this frame is registered so serviceFailure is
				// called, and the pair is stored before monitoring starts against the current
				// cache. A ConnectException is only logged; any other error is shown to the user.
				if( item.service instanceof Cybernode
						||
						 item.service instanceof GSM ||
						 item.service instanceof GSA ||
						 item.service instanceof ESM
					
				) {
				
					try
					{
						ServiceBeanAdmin serviceBeanAdmin = (ServiceBeanAdmin)( (Administrable)item.service ).getAdmin();
						FaultDetectionHandler fdh = (FaultDetectionHandler) FaultDetectionHandlerFactory
								.getFaultDetectionHandler( serviceBeanAdmin.getServiceElement(), null );
						// register with handler
						fdh.register( MainUI.this );
						// adding service item and fdh
						fdhTable.put( item, fdh );
						fdh.monitor( item.service, item.serviceID, lCache );
					}
					catch ( ConnectException ce )
					{
						if(LOGGER.isErrorEnabled())
							LOGGER.error(ce.toString(), ce);
					}
					catch ( Exception e )
					{
						UIHelper.showError( e, "Getting FaultDetectionHandler for GSC" );
					}
				}
				else if ( !( item.service instanceof IJSpace ) && !( item.service instanceof IJSpaceContainer ) && !( item.service instanceof ServiceRegistrar ) )
					gscMonitorPanel.update((ServiceID)null);
				
				
				if( LOGGER.isDebugEnabled() )
					LOGGER.debug( "---BEFORE ADD to displayedServices:" + item.serviceID  );
				// Marked as displayed last, after the views have been notified.
				_displayedServices.add( item.serviceID );
				
				final long endTime = System.currentTimeMillis();
				
				
				if( LOGGER.isDebugEnabled() )
					LOGGER.debug( " --- Processing of adding service "
						+ item.service + " took " + ( endTime - startTimeLocal )
						+ " msec.");
				
		}};

		if( LOGGER.isDebugEnabled() )
			LOGGER.debug( "--- BEFORE SUBMIT TO THREAD POOL, SERVICE ADDED, service id=" + item.serviceID );
		
		
		// Submitting with the ServiceID as key orders this task behind any earlier add, change or
		// remove for the same service.
		orderedThreadPool.submit( item.serviceID, serviceAdditionProcess );
		
		
	}

	public synchronized void serviceFailure(final Object proxy,
					final ServiceID serviceID) {
		// The two-argument form is the fault-detection callback, so it always performs the full
		// removal.
		serviceFailure(proxy, serviceID, true);
	}
	
	/**
	 * @param proxy
	 * @param serviceID
	 */
	public synchronized void serviceFailure(final Object proxy,
					final ServiceID serviceID, final boolean fromFDH) {
		// fdhTable is keyed by ServiceItem, so the entry is found by comparing ServiceIDs in a
		// linear scan. A service without a handler has no entry, and the call then does nothing.
		Set keys = fdhTable.keySet();
		ServiceItem remove = null;
		for (Iterator it = keys.iterator(); it.hasNext();) {
			ServiceItem item = (ServiceItem) it.next();
			if (item.serviceID.equals(serviceID)) {
				remove = item;
				break;
			}
		}
		if (remove != null) {
			fdhTable.remove(remove);

			// Only handler-reported failures do the full removal here. serviceRemoved calls this
			// with false just to drop the table entry, because it already notifies the views
			// itself.
			if (fromFDH) {
				
				final ServiceItem finalRemove = remove;
				if( LOGGER.isDebugEnabled() )
					LOGGER.debug( "--- serviceFailure, BEFORE SUBMIT TO THREAD POOL,  service id=" + serviceID + " , proxy=" + proxy );	
				
				orderedThreadPool.submit( finalRemove.serviceID, new Runnable() {

					public void run() {
						gscMonitorPanel.remove(finalRemove);
						serviceNotifyHelper("serviceRemoved", finalRemove);
						Repository.getInstance().removeService(finalRemove);
						repaintServicesInstancesInfo();
					}
				});
			}

		}
	}

	public void serviceRemoved( final ServiceDiscoveryEvent sdEvent ) {
		
		if( LOGGER.isDebugEnabled() )
			LOGGER.debug( " --- BEGIN- service Removed for " + sdEvent.getPreEventServiceItem() + "  Thread id=" + Thread.currentThread().getId() );
		
		// Events from the lookup cache remove the service from the repository, and do not override
		// the space ping check.
		serviceRemoved( sdEvent.getPreEventServiceItem(), true, false );
	}


	public void serviceRemoved( final ServiceItem item, final boolean isRemoveFromRepository, final boolean isAllowToRemoveSpaceLocal ) {

		Runnable removingProcess = new Runnable() {

			public void run() {

				final long startTimeLocal = System.currentTimeMillis();

				if( LOGGER.isDebugEnabled() ){
					LOGGER.debug( "---SERVICE REMOVED:" + item + "  \nLocal Thread id=" + Thread.currentThread().getId() );
					LOGGER.debug( "---_isAllowSpaceRemoving:" + _isAllowSpaceRemoving );
				}
				
				
				final Object service = item.service;
				
				// Unless removal is allowed globally (during refresh) or for this call, a space is
				// pinged first. If it answers, it stays in the views with mode 4 and the method
				// returns. Only a failed ping lets the removal go on.
				if( !_isAllowSpaceRemoving && !isAllowToRemoveSpaceLocal && service instanceof IJSpace ){
					
					boolean isPingFailed = false;
					
					final IJSpace space = (IJSpace)service;
					
					
					
					if( LOGGER.isWarnEnabled() )
						LOGGER.warn( "LUS attempts to unregister the < " + item + " > Space service. \n\n " + 
												"Checking space availability using space.ping() before removing from GUI." );

					try {
						space.ping();
					}
					catch( Exception e )
					{
						
						isPingFailed = true;
						if( LOGGER.isDebugEnabled() )
							LOGGER.debug( "< " + item + " > space service was unregistered from LUS and will be removed since it is also not available via space ping().", e );
						
					}
					
					if( !isPingFailed ){
						
						SpaceBrowser.getInstance().setSpaceMode( item.serviceID, (short) 4 );
						if( LOGGER.isWarnEnabled() )
							LOGGER.warn( "< " + space + " > space was unregistered from LUS but still will not be removed since it is available via space ping()." );
						
						return;
					}
					else if( LOGGER.isWarnEnabled() )
						LOGGER.warn( "< " + space + " > space was unregistered from LUS and will be removed since it is NOT available via space ping(),   service item=" + item );
				}
				
								
				
				
				// Taking the ID out of the set lets a later add of the same service pass the
				// duplicate check.
				_displayedServices.remove( item.serviceID );
				// Spaces and containers never go into the GSC monitor panel, so only other
				// services are removed from it.
				if ( !( item.service instanceof IJSpace )	&& !( item.service instanceof IJSpaceContainer ) )
				gscMonitorPanel.remove( item );
					

				// The views are notified before the fault-detection entry is dropped and before
				// the optional repository removal, and the status totals are repainted last.
				serviceNotifyHelper( "serviceRemoved", item );
				serviceFailure( item.service, item.serviceID, false );

				if ( isRemoveFromRepository )
					Repository.getInstance().removeService( item );
				repaintServicesInstancesInfo();


				final long endTime = System.currentTimeMillis();
				
				
				if( LOGGER.isDebugEnabled() )
					LOGGER.debug( " --- Processing of removing service "
						+ item.service + " took " + ( endTime - startTimeLocal )
						+ " msec.");
			}
		};

		if( LOGGER.isDebugEnabled() )
			LOGGER.debug( "--- BEFORE SUBMIT TO THREAD POOL, SERVICE REMOVED, service id=" + item.serviceID );
		
		orderedThreadPool.submit( item.serviceID, removingProcess );
		
	}


	public void serviceChanged(final ServiceDiscoveryEvent sdEvent) {
		
		if( LOGGER.isDebugEnabled() )
			LOGGER.debug( "-- BEGIN serviceChanged()"+sdEvent.getPostEventServiceItem() );	
	
		// Cybernode changes also update the GSC panel. Every change is passed to all tab
		// components, on the same per-service ordered pool as adds and removes.
		Runnable serviceChangingProcess = new Runnable(){
			
			public void run(){
				
				ServiceItem item = sdEvent.getPostEventServiceItem();
				
				if( LOGGER.isTraceEnabled() )
					LOGGER.trace( "---SERVICE CHANGED:" + item);
				
				if (item.service instanceof Cybernode) {
					gscMonitorPanel.change(item);
				}
				serviceNotifyHelper("serviceChanged", item);

			
		}};
		
		orderedThreadPool.submit( sdEvent.getPostEventServiceItem().serviceID, serviceChangingProcess );
		


	}

	/**
	 * Call methodName on each listener, passing item.
	 * 
	 * @param methodName
	 * @param item
	 */
	void serviceNotifyHelper(final String methodName, final ServiceItem item) {
		
		// Each component is searched for a public method of this name taking one ServiceItem. A
		// component without it, or one whose method throws, only produces a warning, and the
		// remaining components are still called in tab order.
		for (int i = 0; i < serviceListeners.length; i++) {
			try {
				Method method = serviceListeners[i].getClass().getMethod(
						methodName, new Class[] { ServiceItem.class });
				method.invoke(serviceListeners[i], new Object[] { item });
			} catch (Exception e) {
				if( LOGGER.isWarnEnabled() )
					LOGGER.warn( e.toString(), e );
			}
		}
	}

	// /////////////////////////////////////////////////////////////////////////
	// End of Discovery Listener ServiceDiscoverListener
	// /////////////////////////////////////////////////////////////////////////

	/**
	 * 
	 * This sets system properties.
	 */
	private static void setSystemProperties(Configuration config)
			throws ConfigurationException {

		// The entry is read as name/value pairs. Example: ["a","1","b","2"] sets a=1 and b=2. An
		// odd-length array applies nothing and only logs its length. macOS-specific properties are
		// added only in the even-length branch, and they are not recorded in configuredSysProps.
		Properties sysProps = System.getProperties();

		String[] systemProperties = (String[]) config.getEntry(
				"com.mileren.start", "systemProperties", String[].class,
				new String[0]);

		if ( systemProperties.length > 0 ) {
			if ( systemProperties.length % 2 != 0 ) {
				if ( LOGGER.isInfoEnabled() )
					LOGGER
							.info( "systemProperties elements has odd length : "
									+ systemProperties.length);
			} else {
				StringBuilder buff = new StringBuilder();
				String name;
				String value;
				for ( int i = 0; i < systemProperties.length; i += 2 ) {
					name = systemProperties[i];
					value = systemProperties[i + 1];
					sysProps.setProperty(name, value);
					configuredSysProps.setProperty(name, value);
					buff.append("\n");
					buff.append("    " + name + "=" + value);
				}
				
				if ( MacUIHelper.isMacOS() ) {
					Properties macProps = MacUIHelper.getSystemProperties("MileRen Management Center");
					Enumeration en = macProps.keys();
					while(en.hasMoreElements()) {
						name = (String) en.nextElement();
						value = macProps.getProperty(name);
						sysProps.setProperty(name, value);
						buff.append("\n");
						buff.append("    " + name + "=" + value);
					}
				}
				
				if ( LOGGER.isInfoEnabled() )
					LOGGER.info( "Added System Properties {"
							+ buff.toString() + "\n}");
			}
		}
	}

	/**
	 * Periodic liveness probe for one registrar. A RemoteException from getAdmin discards the
	 * registrar from dMgr, ignoring any error from the discard, and cancels this task so it stops
	 * repeating. A successful call does nothing.
	 */
	class LookupServiceUpdateTask extends TimerTask {
		ServiceRegistrar registrar;

		LookupServiceUpdateTask( ServiceRegistrar registrar ) {
			this.registrar = registrar;
		}

		public void run() {
			try {
				((Administrable) registrar).getAdmin();
			} catch ( RemoteException e ) {
				try {
					dMgr.discard( registrar );
				} catch ( Throwable e1 ) {
				}
				cancel();
			}
		}
	}

	/**
	 * Receives registrar discovery and discard events from dMgr and moves the work onto the admin
	 * thread pool, keeping the discovery callback short.
	 */
	class GWDiscoveryListener implements DiscoveryListener {

		GWDiscoveryListener() {
		}

		public void discovered(final DiscoveryEvent dEvent) {
			
			final long startTimeLocal = System.currentTimeMillis();
			
			if( LOGGER.isDebugEnabled() )
				LOGGER.debug( "-- BEGIN discovered() GWDiscoveryListener class" );
			Runnable discoveryProcess = new Runnable(){
				
				public void run(){
					// For each registrar, a probe is scheduled to start one interval from now and
					// repeat at that interval; with 5000 ms the first check runs 5 s after
					// discovery. The registrar is also added to the repository. A failure for one
					// registrar is logged and the loop moves on.
					ServiceRegistrar[] reggies = dEvent.getRegistrars();
					Map groupMap = dEvent.getGroups();
					for ( int i = 0; i < reggies.length; i++ ) {
						try {
							if( LOGGER.isDebugEnabled() )
							{
								String[] groups = (String[])groupMap.get( reggies[i] );
								StringBuilder buff = new StringBuilder();
								for ( int j = 0; j < groups.length; j++ ){
									if( j > 0 )
										buff.append( ", " );
									
									buff.append( groups[ j ] );
								}
									
								LOGGER.debug( "Reggie discovered : " + reggies[ i ].getLocator().getHost() + ", Groups [" + buff.toString() + "]" );
							}
							// Schedule periodic check of the lookup service
							long now = System.currentTimeMillis();
							taskTimer.scheduleAtFixedRate( new LookupServiceUpdateTask(
									reggies[i] ), new Date( now
									+ lookupCheckInterval ), lookupCheckInterval );
							Repository.getInstance().addLookup( reggies[i] );
						} 
						catch ( Exception e ) {
							if( LOGGER.isWarnEnabled() )
								LOGGER.warn(e .toString(), e );
						}
					}
					final long endTime = System.currentTimeMillis();
					
					if( LOGGER.isDebugEnabled() )
						LOGGER.debug( " --- Processing of discovering for event in GWDiscoveryListener class " + dEvent
					+ " took " + ( endTime - startTimeLocal ) + " msec.");
				}
				
			};
			
			AdminUIThreadPool.getThreadPool().execute(discoveryProcess);
		}

		public void discarded(final DiscoveryEvent dEvent) {
			
			// A discard runs three independent sweeps in parallel. This one removes the discarded
			// registrars from the repository, then pings every known provision monitor and removes
			// each one that fails.
			Runnable discardRegistryAndGSMProcess = new Runnable(){
				
				public void run(){					
					
					if( LOGGER.isDebugEnabled() )
						LOGGER.debug("---Services dicarded");
					Repository repository = Repository.getInstance();
					// Iterate ServiceRegistrars and discard
					ServiceRegistrar[] reggies = dEvent.getRegistrars();
					for ( int i = 0; i < reggies.length; i++ ) {
						
						if( LOGGER.isDebugEnabled() )
							LOGGER.debug("---Reggie discarded:" + reggies[i].getServiceID() );
						
						repository.removeLookup(reggies[i]);
					}
					// Iterate ProvisionMonitor and discard
					Repository.ProvisionMonitorHolder[] pmh = repository
							.getProvisionMonitorHolders();
					for ( int i = 0; i < pmh.length; i++ ) {
						try {
							pmh[i].getProvisionMonitor().ping();
						} catch ( RemoteException e ) {
							// Need to find serviceitem
							ServiceItem servItem = pmh[i].getServiceItem();
							
							if( LOGGER.isDebugEnabled() )
								LOGGER.debug("---GSM discarded:" + servItem );
							
							repository
									.removeProvisionMonitor(servItem);
							serviceNotifyHelper("serviceRemoved", servItem);

							gscMonitorPanel.remove(servItem);
						}
					}
				}
			};
			
			// Pings every GSC currently in the monitor panel, not just those tied to the discarded
			// registrar. A failed ping notifies the views and removes the GSC from the panel.
			Runnable discardGSCProcess = new Runnable(){
				
				public void run(){					
					List<ServiceItem> gscItemsList = gscMonitorPanel.getGSCItemsList();

					for ( ServiceItem gscServiceItem : gscItemsList ) {

						try {
							((Cybernode) gscServiceItem.service).ping();
						} catch ( RemoteException e ) {

							if( LOGGER.isDebugEnabled() )
								LOGGER.debug("---GSC discarded:" + gscServiceItem );
							
							serviceNotifyHelper("serviceRemoved",
									gscServiceItem);
							gscMonitorPanel.remove(gscServiceItem);
						}

					}

				}
			};
			
			Runnable discardGSAProcess = new Runnable(){
				
				public void run(){					
					
					Collection<ServiceItem> gsaServiceItemsCollection = Repository.getInstance().getGSAServices();

					// The loop runs over its own list, so removals made by removeGSA inside the
					// loop cannot change the list being iterated.
					List<ServiceItem> gsaList = new ArrayList<ServiceItem>(gsaServiceItemsCollection);
					
					GSA gsaService;

					for ( ServiceItem gsaServiceItem : gsaList ) {
						gsaService = (GSA) gsaServiceItem.service;
						try {
							gsaService.ping();
						} catch ( RemoteException e ) {
							
							if( LOGGER.isDebugEnabled() )
								LOGGER.debug("---GSA discarded:" + gsaServiceItem );
							
							Repository.getInstance().removeGSA(gsaServiceItem);
							serviceNotifyHelper("serviceRemoved",
									gsaServiceItem);
							gscMonitorPanel.remove(gsaServiceItem);
						}

					}

				}
			};
			
			AdminUIThreadPool.getThreadPool().execute(discardRegistryAndGSMProcess);
			AdminUIThreadPool.getThreadPool().execute(discardGSCProcess);
			AdminUIThreadPool.getThreadPool().execute(discardGSAProcess);
		}
	}

	/*
	 * End of private member class GWDiscoveryListener.
	 */

	public void selectSpaceNode(String hostName, String containerName,
			String spaceName) {
		// Switches to the space-browser tab, then asks the browser to select the node. The wait
		// cursor is reset in finally even if the selection throws.
		try {
			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			topTabWindow.setSelectedTab(TAB_INDEX_SPACE_BROWSER);
			SpaceBrowser.getInstance().selectSpaceNode(hostName, containerName,
					spaceName);
		} finally {
			setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		}
	}

	public void selectSpaceNode( ServiceID spaceID ) {
		
		try {
			setCursor( Cursor.getPredefinedCursor( Cursor.WAIT_CURSOR ) );
			
			topTabWindow.setSelectedTab( TAB_INDEX_SPACE_BROWSER );
			
			SpaceBrowser.getInstance().selectSpaceOperationNode( spaceID, null );
		} finally {
			setCursor( Cursor.getPredefinedCursor( Cursor.DEFAULT_CURSOR ) );
		}
	}

	/**
	 * Each property is set only when absent, so values given on the command line take precedence.
	 * A security exception is logged as a warning.
	 */
	private static void prepareRmiGC() {
		try {
			// if the gc parameters are already set - do not change them
			if (System.getProperty("sun.rmi.dgc.client.gcInterval") == null)
				System.setProperty("sun.rmi.dgc.client.gcInterval", "36000000");
			if (System.getProperty("sun.rmi.dgc.server.gcInterval") == null)
				System.setProperty("sun.rmi.dgc.server.gcInterval", "36000000");
		} catch (Exception secExc) {
			if( LOGGER.isWarnEnabled() )
				LOGGER.warn( "Failed to set sun.rmi.dgc.xxx system properties. \n", secExc );
		}
	}

	public static void main(String[] args) {

		// The license check runs before anything else, including logger creation.
		LicenseManager.getInstance().validate("MileRen Management Center",
				LicenseType.PREMIUM);

		List<String> curArgs = new ArrayList<String>( Arrays.asList(args) );
		// "services.config" is always appended as the last argument, and SystemConfig.getInstance
		// reads it below.
		curArgs.add( "services.config" );
		args = (String[]) curArgs.toArray( new String[ curArgs.size() ] );

		try {
			// The log configuration must be loaded before the logger is created, and every later
			// step uses LOGGER.
			GSLogConfigLoader.getLoader("ui");
			LOGGER = LoggerFactory.getLogger("com.mileren.admin.ui");
			
			// Credential flags are removed here, so SystemConfig only sees the remaining
			// arguments, and any login is attempted before the UI exists.
			args = handleSecurityParamaters( args );

			setLookAndFeel();

			setGnomAppName();

			logoImage = UIHelper.getImageIcon("image/browser/jspacesIcon.png").getImage();

			// The invisible frame owns the splash window so the splash carries the icon. It is
			// disposed once the main frame is showing.
			hiddenFrame = new JFrame();

			hiddenFrame.setIconImage( logoImage );

			logoWindow = new LogoWindow( hiddenFrame );
			LogoWindow.LoadingProgressBar progressBar = logoWindow.getProgressBar();
			
			Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
			Dimension logoSize = logoWindow.getPreferredSize();

			// Centres the splash. Example: on a 1920x1080 screen a 400x300 logo goes to (760,
			// 390).
			logoWindow.setLocation( screenSize.width / 2 - logoSize.width / 2,
					screenSize.height / 2 - logoSize.height / 2 );
			logoWindow.setVisible( true );

			LOGGER.info( "\n==================================================\n"
							+ "MileRen Management Center\n"
							+ "Log created by <" + System.getProperty( "user.name" ) + "> on "
							+ new Date().toString() + "\n"
							+ "==================================================" );
			prepareRmiGC();

			// Set before setSystemProperties, so a configured systemProperties entry with the same
			// name overrides it.
			System.setProperty( "com.gs.transport_protocol.lrmi.request_timeout", "5s" );
			ToolTipManager.sharedInstance().setDismissDelay( 7000 );

			//
			// configuration
			//

			SystemConfig sysConfig = SystemConfig.getInstance( args );
			// sets config for private member _config to use in startDiscovery
			_config = sysConfig.getConfiguration();
			// Runs after _config is assigned, because startDiscovery and the constructor later
			// read the same static configuration.
			setSystemProperties(_config);

			/*
			 * begin startup
			 */

			final PrivilegedExceptionAction createViewer = new PrivilegedExceptionAction() {
				public Object run() {
					return new MainUI( _config, progressBar );
				}
			};

			// Construction happens on the event thread. If the configuration has a loginContext
			// entry, the login runs and the frame is built as that subject; with no such entry the
			// frame is built directly. Discovery then starts, the splash is hidden and the frame
			// is shown. Any exception prints, shows an error and exits with status 1.
			SwingUtilities.invokeLater( new Runnable() {
						public void run() {
							try {

								try {
									LoginContext loginContext = (LoginContext) Config
											.getNonNullEntry(	_config,
																		"com.mileren.admin.ui",
																		"loginContext",
																		LoginContext.class );
									loginContext.login();
									mainUI = (MainUI) Subject
											.doAsPrivileged(loginContext.getSubject(),
																	createViewer, null );
								} catch ( NoSuchEntryException e ) {
									// No login context - just launch
									mainUI = (MainUI) createViewer.run();
								}

								// start discovery
								mainUI.startDiscovery( _config );
								// Remove the logoWindow
								logoWindow.setVisible( false );
								// Show frame
								mainUI.showFrame();
								hiddenFrame.dispose();
							} catch ( Exception e ) {
								e.printStackTrace();
								UIHelper.showError( e );
								System.exit( 1 );
							}
						}

					} );
		} catch ( Exception e ) {
			e.printStackTrace();
			UIHelper.showError(e);
			System.exit(1);
		}
	}


	/**
	 * This method sets the name for program in linux's gnom alpplet.
	 */
	private static void setGnomAppName() {
		
		// Only an OS name equal to "linux", ignoring case, gets this. The private toolkit field is
		// set by reflection, and any failure, such as the field not existing on that toolkit, is
		// caught and logged.
		final String osName = System.getProperty( "os.name" );
		
		if( LOGGER.isDebugEnabled() )
			LOGGER.debug( "os name:" + osName );
		
		if( osName.toLowerCase().equals( "linux" ) ){
			
			try{
				
				final Toolkit xToolkit = Toolkit.getDefaultToolkit();
				final Field awtAppClassNameField = xToolkit.getClass().getDeclaredField( "awtAppClassName" );
				awtAppClassNameField.setAccessible( true );
				awtAppClassNameField.set( xToolkit, "MileRen Management Center" );
			}
			catch( Throwable e ){
				
				if( LOGGER.isErrorEnabled() )
					LOGGER.warn( e.toString(), e );
			}
		}
	}


	/**
	 * Example: ["-user","u1","-password","p1","services.config"] yields user u1 and password p1,
	 * and returns ["services.config"]. A flag given as the last argument has no value, so only the
	 * flag is removed and the value stays null for the checks below.
	 */
	private static String[] handleSecurityParamaters( final String[] args ) {

		final List<String> argsList = new ArrayList<String>( args.length );

		for ( final String arg: args ) {
			argsList.add( arg );
		}


		String userName = null;
		String password = null;
		String userDetailsProviderClass = null;
		String userProperties = null;


		final int argsListSize = argsList.size();
		
		final List<String> clonedArgsList = new  ArrayList<String>( argsList );


		for ( int index = 0; index < argsListSize; index++ ) {

			String foundParamName = null;  
			
			String foundParamValue = null;


			if ( argsList.get( index ).equals( "-user" ) ) {
				foundParamName = "-user";
				if ( index < argsList.size() - 1 ) {
					userName = argsList.get( index + 1 );
					foundParamValue = userName;
				}

			}
			else if ( argsList.get( index ).equals( "-password" ) ) {
				foundParamName = "-password";
				if ( index < argsList.size() - 1 ) {
					password = argsList.get( index + 1 );
					foundParamValue = password;
				}
			}
			else if ( argsList.get( index ).equals( "-user-details-provider" ) ) {
				foundParamName = "-user-details-provider";
				if ( index < argsList.size() - 1 ) {
					userDetailsProviderClass = argsList.get( index + 1 );
					foundParamValue = userDetailsProviderClass;
				}
			}
			else if ( argsList.get( index ).equals( "-user-details-properties" ) ) {
				foundParamName = "-user-details-properties";
				if ( index < argsList.size() - 1 ) {
					userProperties = argsList.get( index + 1 );
					foundParamValue = userProperties;
				}
			}
			
			
			if( foundParamName != null )
				clonedArgsList.remove( foundParamName );
			
			if( foundParamValue != null )
				clonedArgsList.remove( foundParamValue );
				

		}




		// Mixed modes, a user without a password, a password without a user, or properties without
		// a provider class each print a message and exit with status 0 before any UI appears.
		if ( ( userName != null || password != null ) && ( userDetailsProviderClass != null || userProperties != null ) ) {
			System.out.println( "\nThe following parameters cannot be handled together: [user], [password], [user-details-provider], [user-details-properties]. " +
					"Please pass only either [user] and [password] or only [user-details-provider] and optional [user-details-properties]" );
			System.exit( 0 );
		}


		if ( userName != null && password == null ) {
			System.out.println( "\nPlease provide password [password]" );
			System.exit( 0 );
		}


		if ( userName == null && password != null ) {
			System.out.println( "\nPlease provide user name [user]" );
			System.exit( 0 );
		}

		if ( userDetailsProviderClass == null && userProperties != null ) {
			System.out.println( "\nPlease provide user details provider class [user-details-provider]" );
			System.exit( 0 );
		}


		// No properties argument gives an empty Properties object rather than null.
		_userLoginProperties = userProperties == null ? new Properties() : JSpaceUtilities.parsePropertiesParam( userProperties );

		_userDetailsProviderClass = userDetailsProviderClass;
		_userName = userName;
		_password = password;

		// User and password take precedence over a provider class. A failed login is only logged,
		// so the UI starts logged out.
		try {
			CredentialsProvider credentialsProvider = null;

			if ( userName != null && password != null )
				credentialsProvider = new DefaultCredentialsProvider( userName, password );
			else if ( userDetailsProviderClass != null )
				credentialsProvider = CredentialsProviderHelper.fromClassName( userDetailsProviderClass, _userLoginProperties );

			if( credentialsProvider != null )
				SecurityServicesRepository.getInstance().login( credentialsProvider );
		}
		catch ( Exception exc ) {
			if ( LOGGER.isErrorEnabled() )
				LOGGER.error( exc.toString(), exc );
		}
		
		String[] newArgsArray = new String[clonedArgsList.size()];

		return  clonedArgsList.toArray( newArgsArray );
	}
	
	
	/**
	 * These static getters expose the command-line credentials parsed in handleSecurityParamaters,
	 * and return null when none were given.
	 */
	public static String getUsername(){
		return _userName;
	}
	
	public static String getPassword(){
		return _password;
	}
	
	public static String getUserDetailsProviderClass(){
		return _userDetailsProviderClass;
	}
	
	public static Properties getUserLoginProperties(){
		return _userLoginProperties;
	}



	/**
	 * Sets the configured LookAndFeel, or Plastic3D LookAndFeel by default.
	 * 
	 * @throws UnsupportedLookAndFeelException
	 */
	public static void setLookAndFeel() 
	throws UnsupportedLookAndFeelException {

		// A configured look-and-feel class that fails to load for any reason falls back to
		// Plastic3D, the same one used when no class is configured. The UIManager defaults below
		// are applied in both cases.
		final String lookAndFeelClassName = System.getProperty( "com.gs.ui.laf.classname" );

		if( lookAndFeelClassName != null ) {
			
			try {
				UIManager.setLookAndFeel( lookAndFeelClassName );
			}
			catch( final Throwable e ) {
		
				if( LOGGER.isDebugEnabled() ){
					LOGGER.debug( e.toString(), e );
				}
				
				LOGGER.info( "Because an error with setting \"" + lookAndFeelClassName + "\" Look&Feel the " +
						"\"" + Plastic3DLookAndFeel.class.getName()  + "\" Look&Feel class will be used." );
				UIManager.setLookAndFeel( new Plastic3DLookAndFeel() );
			}
		}
		else 
			UIManager.setLookAndFeel( new Plastic3DLookAndFeel () );

		UIManager.put( "Table.selectionBackground" , JSpaceUIUtils.SELECTION_BACKGROUND_COLOR );
		UIManager.put( "List.selectionBackground" , JSpaceUIUtils.SELECTION_BACKGROUND_COLOR );
		UIManager.put( "SplitPane.dividerSize" , new Integer( 3 ) );
		UIManager.put( "Table.font" , UIHelper.createTableFont( 12 ) );
		UIManager.put( "TextField.font" , UIHelper.createTextEditor( 12 ) );
		UIManager.put( "TextArea.font" , UIHelper.createTextEditor( 12 ) );

		changeTaskPaneDefaults();
	}

	/**
	 * Sets the background colours for task panes and their containers, and the start colour of the
	 * task-pane title gradient.
	 */
	private static void changeTaskPaneDefaults() {
		UIManager.put( "TaskPaneContainer.background", SystemColor.control );
		UIManager.put("TaskPane.background", Colors.LightGray.color( .5f ) );
		UIManager.put( "TaskPane.titleBackgroundGradientStart", new Color( 164, 192, 221 ) );
	}

	/**
	 * Keeps the shared menu bar and toolbar in step with the selected tab. It remembers which
	 * component's menus and buttons are merged in, so they can be removed before another
	 * component's are added.
	 */
	class DockingWindowListenerImpl implements DockingWindowListener {
		private IServiceGridUIComponent currentSelUIComponent;
		private JMenu[] curAddedMenus;
		private JButton[] curAddedButtons;

		public void viewFocusChanged(View previouslyFocusedView,
				View focusedView) {

		}

		public void windowAdded(DockingWindow addedToWindow,
				DockingWindow addedWindow) {

		}

		public void windowClosed(DockingWindow window) {

		}

		public void windowClosing(DockingWindow window)
				throws OperationAbortedException {

		}

		public void windowDocked(DockingWindow window) {

		}

		public void windowDocking(DockingWindow window)
				throws OperationAbortedException {

		}

		public void windowHidden(DockingWindow window) {

		}

		public void windowMaximized(DockingWindow window) {

		}

		public void windowMaximizing(DockingWindow window)
				throws OperationAbortedException {

		}

		public void windowMinimized(DockingWindow window) {

		}

		public void windowMinimizing(DockingWindow window)
				throws OperationAbortedException {

		}

		public void windowRemoved(DockingWindow removedFromWindow,
				DockingWindow removedWindow) {
			// When a window leaves a tab group, the group's new selection decides the merged
			// menus. If the group is now empty, cleanFrame clears the frame extras.
			if (removedFromWindow  instanceof TabWindow) {
				TabWindow tabWindow = (TabWindow) removedFromWindow ;
				DockingWindow docWindow = tabWindow.getSelectedWindow();
				if (docWindow instanceof View) {
					View selView = (View) docWindow;
					Component selComponent = selView.getComponent();
					if (selComponent instanceof IServiceGridUIComponent) {
						IServiceGridUIComponent gridUIComponent = (IServiceGridUIComponent) selComponent;
						initFrame(gridUIComponent);
					}
				} 
				else if (docWindow == null) {
					cleanFrame();
				}
			}
		}

		public void windowRestored(DockingWindow window) {

		}

		public void windowRestoring(DockingWindow window)
				throws OperationAbortedException {

		}

		/**
		 * The shown window may be a View (whose first child is a SimplePanel), a TabWindow, or a
		 * SplitWindow. For a split window only its left side is checked, and only when it is a
		 * TabWindow.
		 */
		public void windowShown(DockingWindow window) {
			IServiceGridUIComponent gridUIComponent = null;
			Component selComponent = window.getComponent(0);
			if (selComponent instanceof SimplePanel) {
				gridUIComponent = retrieveSGUIComponentFromDockingWindow(window);
				if (gridUIComponent != null) {
					initFrame(gridUIComponent);
				}
			} else if (window instanceof TabWindow) {
				TabWindow shownTab = (TabWindow) window;
				initFrame(shownTab);
			} else if (window instanceof SplitWindow) {
				SplitWindow splitWindow = (SplitWindow) window;
				DockingWindow topWindow = splitWindow.getLeftWindow();
				if (topWindow instanceof TabWindow) {
					TabWindow shownTab = (TabWindow) topWindow;
					initFrame(shownTab);
				}

			}
		}

		public void windowUndocked(DockingWindow window) {

		}

		public void windowUndocking(DockingWindow window)
				throws OperationAbortedException {

		}

		/**
		 * A View holds its content inside a SimplePanel, so one level of wrapping is removed
		 * before the interface check. Anything else gives null.
		 */
		public IServiceGridUIComponent retrieveSGUIComponentFromDockingWindow(
				DockingWindow window) {
			IServiceGridUIComponent resultComponent = null;
			Component selComponent = window.getComponent(0);
			if (selComponent instanceof SimplePanel) {
				selComponent = ((SimplePanel) selComponent).getComponent(0);
				if (selComponent instanceof IServiceGridUIComponent) {
					resultComponent = (IServiceGridUIComponent) selComponent;
				}
			}
			return resultComponent;
		}

		/**
		 * Uses the tab group's selected window; an empty group changes nothing.
		 */
		private void initFrame(TabWindow shownTab) {
			DockingWindow dockingWindow = shownTab.getSelectedWindow();
			if (dockingWindow != null) {
				IServiceGridUIComponent gridUIComponent = retrieveSGUIComponentFromDockingWindow(dockingWindow);
				if (gridUIComponent != null) {
					initFrame(gridUIComponent);
				}
			}
		}

		/**
		 * Does nothing if the same component is selected again. Otherwise the previous component's
		 * extras are removed first, and the common menus and buttons are taken out and added back
		 * after the new ones. Example bar: File, Launch, the component's menus, View, Settings,
		 * Security, Help.
		 */
		private void initFrame(IServiceGridUIComponent serviceGridUIComponent) {
			if (currentSelUIComponent == null
					|| !currentSelUIComponent.equals(serviceGridUIComponent)) {
				JMenu[] menus = serviceGridUIComponent.getMenus();
				JButton[] buttons = serviceGridUIComponent.getToolBarButtons();
				removeLastAddedMenus();
				removeLastAddedButtons();
				this.curAddedMenus = menus;
				this.curAddedButtons = buttons;

				if (menus != null) {
					// remove menus
					if (helpMenu != null)
						menuBar.remove(helpMenu);
					
					if ( securityMenu != null )
						menuBar.remove(securityMenu);
					
					if (settingsMenu != null)
					menuBar.remove(settingsMenu);
					
					if (viewMenu != null)
					menuBar.remove(viewMenu);
					
					// add specific menus
					for (JMenu addedMenu : menus) {
						menuBar.add(addedMenu);
					}

					// add common menus
					if (viewMenu != null)
					menuBar.add(viewMenu);
					if (settingsMenu != null)
					menuBar.add(settingsMenu);
					if (securityMenu != null)
						menuBar.add(securityMenu);
					if (helpMenu != null)
						menuBar.add(helpMenu);
					menuBar.invalidate();
					menuBar.repaint();
				}

				// The deploy buttons added first in createToolBar are never removed, so they stay
				// at the left. The license message box is always put back last.
				if (buttons != null) {

					// remove common buttons 
					toolBar.remove( _verticalMessagesBox );
					toolBar.remove( helpButton );
					toolBar.remove(resetWindows);
					toolBar.remove(jiniGroupsFilter);
					toolBar.remove(zonesFilter);
					toolBar.remove(refreshViewButton);

					// add specific buttons
					for (JButton addedButton : buttons) {
						toolBar.add(addedButton);
					}
					
					// add common buttons
					toolBar.add(refreshViewButton);
					toolBar.add(jiniGroupsFilter);
					toolBar.add(zonesFilter);
					toolBar.add(resetWindows);
					toolBar.add(helpButton);
					toolBar.add( _verticalMessagesBox );

					toolBar.invalidate();
					toolBar.repaint();
				}
				this.currentSelUIComponent = serviceGridUIComponent;
			}
		}

		/**
		 * Removes everything from the content pane except the main panel and the status bar. The
		 * tracked menus and buttons are removed only if the pane had children.
		 */
		private void cleanFrame() {
			currentSelUIComponent = null;
			int componentsSize = contentPane.getComponentCount();
			Component[] componentsForRemove = new Component[componentsSize];
			for (int i = 0; i < componentsSize; i++) {
				componentsForRemove[i] = contentPane.getComponent(i);
			}
			for (Component comp : componentsForRemove) {
				if (!comp.equals(base) && !comp.equals(statusContainer)) {
					contentPane.remove(comp);
				}
			}
			if (componentsSize > 0) {
				removeLastAddedMenus();
				removeLastAddedButtons();
			}
		}

		/**
		 * Removes from the bar the menus most recently merged in. The toolbar method below does
		 * the same for buttons.
		 */
		private void removeLastAddedMenus() {
			if (this.curAddedMenus != null) {
				for (JMenu removedMenu : this.curAddedMenus) {
					menuBar.remove(removedMenu);
				}
			}
		}

		private void removeLastAddedButtons() {
			if (this.curAddedButtons != null) {
				for (JButton removedButton : this.curAddedButtons) {
					toolBar.remove(removedButton);
				}
			}
		}
	}

	/**
	 * @param allowSpaceRemoving whether spaces may be removed
	 */
	public void setAllowSpaceRemoving( final boolean allowSpaceRemoving ) {
		
		// When true, serviceRemoved drops spaces without first pinging them. refreshView sets it
		// true for the stop phase and false again before discovery restarts.
		_isAllowSpaceRemoving = allowSpaceRemoving;
	}

	private void refresh() {

		// Queued on the event thread so refreshView touches Swing state there, whatever thread
		// called refresh, such as a logout.
		SwingUtilities.invokeLater( new Runnable() {

			public void run() {

				refreshView();

			}

		} );

	}

	class RefreshViewAction implements ActionListener {
		public void actionPerformed(ActionEvent e) {

			refresh();

		}
	}

	public DiscoveryManagement getDiscoveryManager() {

		return dMgr;
	}

	public RecordingDiscoveryListener getRecordingDiscoveryListener() {

		return recordingListener;
	}

	public LookupDiscovery getLookupDiscovery() {

		return lookupDiscovery;
	}

 
	/**
	 * Security-repository callback. The login items and the logout item are always enabled
	 * opposite to each other, and logoutPerformed reverses this state.
	 */
	public void loginPerformed( String userName ) {
		
		logoutMenuItem.setEnabled( true );
		loginMenuItem.setEnabled( false );
		customLoginMenuItem.setEnabled( false );
		
		setLoggedinUserName( userName );

	}

	 
	public void logoutPerformed() {
		logoutMenuItem.setEnabled( false );
		loginMenuItem.setEnabled( true );
		customLoginMenuItem.setEnabled( true );
		
		clearLoggedinUserName();

	}
	
   /**
    * Builds the toolbar license text from a message that may contain one HTML anchor: plain text
    * before it, a clickable label for the anchor, and plain text after it. A null message leaves
    * the box empty.
    */
   public class LicenseIndicationBox extends Box {
		   
		   private Box _labelsBox;

		   public LicenseIndicationBox( final String licenseMessage ) {
		      
			   super( BoxLayout.X_AXIS );
		      
			   setBorder( null );
			   
			   if( licenseMessage == null )
				   return;
			   
			   _labelsBox = new Box( BoxLayout.X_AXIS );
		      
			   // The search runs on a lower-cased copy, so "<A HREF=" also matches, while
			   // substrings are cut from the original text. Example: "A <a href=U>B</a> C" gives
			   // label "A ", link "B" opening "U", and label " C".
			   int hyperlinkStartIndex = licenseMessage.toLowerCase().indexOf( START_HYPERLINK_TAG );
			   
			   if( hyperlinkStartIndex >= 0 ){
			   
				   int hyperlinkEndIndex = licenseMessage.toLowerCase().indexOf( END_HYPERLINK_TAG );
				   
				   // Without a closing anchor tag nothing is added, and the empty labels box is
				   // still placed in the row.
				   if( hyperlinkEndIndex >= 0 ){
					   
					   String messageBeforeHyperLink  = licenseMessage.substring( 0 , hyperlinkStartIndex );
					   
					   final JLabel label1 = new JLabel( messageBeforeHyperLink );
					   
					   defineLabelSize( label1 );
					   
					   _labelsBox.add( label1 );
					   
					   String messageAfterHyperLink  = licenseMessage.substring( hyperlinkEndIndex + END_HYPERLINK_TAG.length() );
					   
					   int hrefStartIndex = licenseMessage.toLowerCase().indexOf( HREF_ATTRIBUTE );
					   
					   if( hrefStartIndex > 0 ){
						   
						   final int closeTagIndex = licenseMessage.toLowerCase().indexOf( CLOSE_TAG , hrefStartIndex );
						   
						   final int blankTagIndex = licenseMessage.toLowerCase().indexOf( BLANK , hrefStartIndex );
						   
						   // the url ends at the first blank or at the tag end, whichever comes first
						   final int endUrlIndex = blankTagIndex < 0 ? closeTagIndex : Math.min( closeTagIndex, blankTagIndex );
						   
						   String url = licenseMessage.substring( hrefStartIndex + HREF_ATTRIBUTE.length() , endUrlIndex );
						   
						   String msg = licenseMessage.substring( closeTagIndex + CLOSE_TAG.length(), hyperlinkEndIndex );
						   
						   final LinkLabel linkLabel = new LinkLabel( msg, url );
						   
						   defineLabelSize( linkLabel );
						   
						   _labelsBox.add( linkLabel );
						   
					   }
				   
					   final JLabel label2 = new JLabel( messageAfterHyperLink );
					   
					   defineLabelSize( label2 );
					   
					   _labelsBox.add( label2 );
					   
				   }
				   
			   }
			   else{
				   final JLabel label = new JLabel( licenseMessage  );
				   
				   defineLabelSize( label );
				   
				   _labelsBox.add( label );
			   }
			   
			   _labelsBox.setAlignmentX( LEFT_ALIGNMENT );
			   
			   add( Box.createHorizontalGlue() );
			   add( _labelsBox );

		   }
		   private final static String START_HYPERLINK_TAG = "<a";
		   private final static String END_HYPERLINK_TAG = "</a>";
		   private final static String HREF_ATTRIBUTE = "href=";
		   private final static String CLOSE_TAG = ">";
		   private final static String BLANK = " ";
		   
		   private Dimension _labelSize;

		   
		   /**
		    * Fixes each label's preferred and maximum size to its measured text. A LinkLabel is
		    * measured by its plain message, since its text carries HTML markup that would widen
		    * the measurement. _labelSize keeps the size of the last label sized.
		    */
		   private void defineLabelSize( final JLabel label ) {
			   
				FontMetrics fontMetrics = label.getFontMetrics(label.getFont());
				
				int width = fontMetrics.stringWidth( label instanceof LinkLabel ? ((LinkLabel)label).getMessage() : label.getText() );
				int height = fontMetrics.getHeight();
				
				_labelSize = new Dimension( width, height );
			   
				label.setPreferredSize( _labelSize );
				label.setMaximumSize( _labelSize );
				
				label.setAlignmentX( LEFT_ALIGNMENT );
		   }
		   
		   public Dimension getLabelSize(){
			   return _labelSize;
		   }
		   
	}
   
   
   
/**
 * Label that opens its url in the browser when clicked.
 */
private class LinkLabel extends JLabel {

    private final String _url;
    
    private final String _msg;

    /**
     * The anchor with an empty href only gives the link look. A click opens the stored URL in a
     * browser, with this frame as the parent.
     */
    public LinkLabel( final String msg, final String url  ) {
        super("<HTML><A href=\"\">" + msg + "</A></HTML>");
        _url = url;
        _msg = msg;
        setCursor( Cursor.getPredefinedCursor( Cursor.HAND_CURSOR ) );
        addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
            	JSpaceUIUtils.showInBrowser( MainUI.this , _url, LOGGER );
            }
        });
    }

    public String getMessage(){
    	return _msg;
    }
}
   
   
   
	/**
	 * Returns the frame's single-thread executor for tree-node work.
	 */
	public SingleThreadExecutor<MutableTreeNode> getTreeSelectionsExecutor() {
		return singleThreadExecutor;
	}

}
