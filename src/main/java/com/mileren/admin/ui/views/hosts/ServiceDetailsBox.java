/*
 * Builds and maintains a Swing summary panel for one selected grid service's JVM. The left column
 * holds static details: JVM version, lookup groups and locators, zones, maximum heap, process ID,
 * JMX URL, and a REST URL row in GSM view. A bordered right column shows used heap, CPU and thread
 * count. setService stores the chosen service and its strings, sets button state and fills the
 * fields through updateView and updateRuntimeDetails, which keeps the previous statistics sample
 * so CPU can be computed as a difference between two samples. The constructor hands the box to a
 * RefreshThread as a RefreshableView, and shouldRefresh gates that on setInvokeRefresh(true) plus
 * a chosen service. Button clicks start JConsole or VisualVM processes or open a system-properties
 * dialog, and authentication or logout events recompute which buttons are enabled.
 */
package com.mileren.admin.ui.views.hosts;

import com.mileren.admin.security.AuthenticationListener;
import com.mileren.admin.security.ILoginListener;
import com.mileren.admin.security.SecurityServicesRepository;
import com.mileren.admin.ui.MainUI;
import com.mileren.admin.ui.grid.Repository;
import com.mileren.admin.ui.util.DiscoveryUtil;
import com.mileren.admin.ui.util.PropertiesDialog;
import com.mileren.admin.ui.views.RefreshThread;
import com.mileren.grid.gsm.GSM;
import com.mileren.internal.jvm.JVMDetails;
import com.mileren.internal.jvm.JVMInfoProvider;
import com.mileren.internal.jvm.JVMStatistics;
import com.mileren.security.Authentication;
import com.mileren.security.authorities.MonitorAuthority;
import com.mileren.security.service.SecuredService;
import com.torvelio.kernel.JSpaceUtilities;
import com.torvelio.tools.spacebrowser.utils.JConsoleUIUtils;
import com.torvelio.tools.spacebrowser.utils.JSpaceUIUtils;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.rmi.ConnectException;
import java.text.DecimalFormat;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.JTableHeader;

import net.jini.core.lookup.ServiceID;
import net.jini.core.lookup.ServiceItem;
import net.jini.core.lookup.ServiceRegistrar;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Acts as its own listener for the three buttons (actionPerformed) and for security events
 * (serviceAuthenticated, logoutPerformed); login events are ignored.
 */
public class ServiceDetailsBox extends Box implements ActionListener,
        AuthenticationListener, RefreshThread.RefreshableView, ILoginListener {


    static final long serialVersionUID = 9156336842522783531L;
    private JTextField _jvmVersionTextField;
    private JTextField _lookupGroupsTextField;
    private JTextField _lookupLocatorsTextField;
    private JTextField _zonesTextField;
    private JTextField _availableMemoryTextField;
    private JTextField _pidTextField;
    private JTextField _jmxServiceUrlTextField;
    private JLabel _restUrlLabel;

    private JTextField _usedMemoryTextField;
    private JTextField _usedCPUTextField;
    private JTextField _numberOfThreadsTextField;
    private JButton _jconsoleButton;
    private JButton _jVisualVmButton;
    private JButton _sysPropertiesButton;
    /**
     * Static, so shared by every instance; each createButtonsBox call overwrites it twice, and the
     * VisualVM call's result is the one that remains and is passed to both command builders.
     */
    private static String _calculatedJavaHome;

    private ServiceItem _curServiceItem;
    /**
     * The proxy from the current ServiceItem, or for a registrar the object
     * DiscoveryUtil.getRegistrar returns; updateRuntimeDetails casts it to JVMInfoProvider.
     */
    private Object _curService;
    private String _serviceName;
    private String _lookupGroups = "";
    private String _lookupLocators = "";
    private String _zones = "";
    private String _jmxServiceURL;
    private String _restURL;
    /**
     * Passed negated to the JConsole command builder.
     */
    private boolean _isJmxRemotePortDefined;

    /**
     * Static formatters shared by all instances; nf feeds getMemorySizeInMB and nfForCPU the CPU
     * percentage.
     */
    private static DecimalFormat nf = new DecimalFormat();
    private static DecimalFormat nfForCPU;

    /**
     * Left-column labels are 170 wide and runtime-column labels 166 wide, both allowed to grow to
     * 470; rows are 21 high while text fields are 23.
     */
    private static final Dimension labelSize = new Dimension(170, 21);
    private static final Dimension maxLabelSize = new Dimension(470, 21);
    private static final Dimension labelSize2 = new Dimension(166, 21);

    private static final Dimension textFieldSize = new Dimension(330, 23);
    private static final Dimension maxTextFieldSize = new Dimension(1000, 23);
    private static final Dimension minTextFieldSize = new Dimension(20, 23);
    /**
     * Used both as the left indent of each row and as the vertical gap between rows.
     */
    private static final int LEFT_ALLIGN = 3;
    private boolean _isRefresh;
    private MainUI _mainUI;
    private PropertiesDialog _propertiesDialog;
    /**
     * Created only in GSM view; stays null otherwise, so setRestUrl may only run in GSM view.
     */
    private Box _restUrlBox;
    private final boolean _isGSMView;

    private final long TIMEOUT = 1000;
    /**
     * Previous statistics sample used as the CPU baseline; setService resets it so the first
     * sample after switching services shows n/a.
     */
    private JVMStatistics _lastJvmStatistics;

    static {
        // At most two decimals for memory, e.g. 1.430511 MB prints as 1.43; CPU keeps at most one.
        nf.setMaximumFractionDigits(2);
        nfForCPU = new DecimalFormat();
        nfForCPU.setMaximumFractionDigits(1);
    }

    private static final Logger LOGGER = LoggerFactory.getLogger("com.mileren.admin.ui");

    /**
     * Non-GSM view, so no REST URL row is built.
     */
    public ServiceDetailsBox(MainUI mainUI, String serviceName) {
        this(mainUI, serviceName, false);
    }

    public ServiceDetailsBox(MainUI mainUI, String serviceName, boolean isGSMView) {
        super(BoxLayout.Y_AXIS);
        _mainUI = mainUI;
        _isGSMView = isGSMView;
        // init must run first: it creates every field and button the later steps and the refresh
        // thread touch.
        init();
        setBorder(BorderFactory.createTitledBorder("Summary for " + serviceName));

        // Registers with the security repository singleton so authentication results and logouts
        // reach serviceAuthenticated and logoutPerformed.
        SecurityServicesRepository.getInstance().addAuthenticationListener(this);
        SecurityServicesRepository.getInstance().addLoginListener(this);

        // One refresh thread per box, named after the service; shouldRefresh stays false until a
        // service is set and refresh is enabled.
        new RefreshThread("Refresh-summary-detailed-for-" + serviceName, this).start();
    }

    /**
     * Each row is a horizontal box: indent strut, fixed-size label, read-only field, then glue
     * that takes spare width.
     */
    private void init() {

        // Main details info - Static information

        // JVM Version
        JLabel jvmVerionLabel = createLabel("JVM Version:");
        _jvmVersionTextField = createTextField();
        Box jvmVerionBox = new Box(BoxLayout.X_AXIS);
        jvmVerionBox.add(Box.createHorizontalStrut(LEFT_ALLIGN));
        jvmVerionBox.add(jvmVerionLabel);
        jvmVerionBox.add(_jvmVersionTextField);
        jvmVerionBox.add(Box.createHorizontalGlue());


        // Lookup groups
        JLabel lookupGroupsLabel = createLabel("Lookup Groups:");
        _lookupGroupsTextField = createTextField();
        Box lookupGroupsBox = new Box(BoxLayout.X_AXIS);
        lookupGroupsBox.add(Box.createHorizontalStrut(LEFT_ALLIGN));
        lookupGroupsBox.add(lookupGroupsLabel);
        lookupGroupsBox.add(_lookupGroupsTextField);
        lookupGroupsBox.add(Box.createHorizontalGlue());


        // Lookup locators
        JLabel lookupLocatorsLabel = createLabel("Lookup Locators:");
        _lookupLocatorsTextField = createTextField();
        Box lookupLocatorsBox = new Box(BoxLayout.X_AXIS);
        lookupLocatorsBox.add(Box.createHorizontalStrut(LEFT_ALLIGN));
        lookupLocatorsBox.add(lookupLocatorsLabel);
        lookupLocatorsBox.add(_lookupLocatorsTextField);
        lookupLocatorsBox.add(Box.createHorizontalGlue());


        // Zones
        JLabel zonesLabel = createLabel("Zones:");
        _zonesTextField = createTextField();
        Box zonesBox = new Box(BoxLayout.X_AXIS);
        zonesBox.add(Box.createHorizontalStrut(LEFT_ALLIGN));
        zonesBox.add(zonesLabel);
        zonesBox.add(_zonesTextField);
        zonesBox.add(Box.createHorizontalGlue());

        // Available memory
        JLabel availableMemoryLabel = createLabel("Available Memory (MB):");
        _availableMemoryTextField = createTextField();
        Box availableMemoryBox = new Box(BoxLayout.X_AXIS);
        availableMemoryBox.add(Box.createHorizontalStrut(LEFT_ALLIGN));
        availableMemoryBox.add(availableMemoryLabel);
        availableMemoryBox.add(_availableMemoryTextField);
        availableMemoryBox.add(Box.createHorizontalGlue());


        // PID
        JLabel pidLabel = createLabel("Process ID:");
        _pidTextField = createTextField();
        Box pidBox = new Box(BoxLayout.X_AXIS);
        pidBox.add(Box.createHorizontalStrut(LEFT_ALLIGN));
        pidBox.add(pidLabel);
        pidBox.add(_pidTextField);
        pidBox.add(Box.createHorizontalGlue());


        // JMX Service URL
        JLabel jmxUrlLabel = createLabel("JMX service URL:");
        _jmxServiceUrlTextField = createTextField();
        Box jxmServiceUrlBox = new Box(BoxLayout.X_AXIS);
        jxmServiceUrlBox.add(Box.createHorizontalStrut(LEFT_ALLIGN));
        jxmServiceUrlBox.add(jmxUrlLabel);
        jxmServiceUrlBox.add(_jmxServiceUrlTextField);
        jxmServiceUrlBox.add(Box.createHorizontalGlue());


        // Runtime section
        Box runtimeInformationBox = initRuntimeInformationSection();
        // End Runtime section

        // Static details - Left Panel of Main view
        Box staticDetailsBox = new Box(BoxLayout.Y_AXIS);

        // Places the static column on the left and the runtime column on the right, 7 pixels
        // apart.
        Box horizDetailsBox = new Box(BoxLayout.X_AXIS);

        // Adding the different items to the static details box
        staticDetailsBox.add(Box.createVerticalStrut(LEFT_ALLIGN));
        staticDetailsBox.add(jvmVerionBox);
        staticDetailsBox.add(Box.createVerticalStrut(LEFT_ALLIGN));
        staticDetailsBox.add(lookupGroupsBox);
        staticDetailsBox.add(Box.createVerticalStrut(LEFT_ALLIGN));
        staticDetailsBox.add(lookupLocatorsBox);
        staticDetailsBox.add(Box.createVerticalStrut(LEFT_ALLIGN));
        staticDetailsBox.add(zonesBox);
        staticDetailsBox.add(Box.createVerticalStrut(LEFT_ALLIGN));
        staticDetailsBox.add(availableMemoryBox);
        staticDetailsBox.add(Box.createVerticalStrut(LEFT_ALLIGN));
        staticDetailsBox.add(pidBox);
        staticDetailsBox.add(Box.createVerticalStrut(LEFT_ALLIGN));
        staticDetailsBox.add(jxmServiceUrlBox);
        staticDetailsBox.add(Box.createVerticalStrut(LEFT_ALLIGN));
        // The REST URL row exists only in GSM view; its label starts empty and setRestUrl later
        // shows or hides the whole row.
        if (_isGSMView) {
            JLabel restUrlLabel = createLabel("Rest URL:");
            _restUrlBox = new Box(BoxLayout.X_AXIS);
            _restUrlBox.add(Box.createHorizontalStrut(LEFT_ALLIGN));
            _restUrlBox.add(restUrlLabel);
            _restUrlBox.add(createRestUrlLabel());
            _restUrlBox.add(Box.createHorizontalGlue());

            staticDetailsBox.add(_restUrlBox);
            staticDetailsBox.add(Box.createHorizontalStrut(LEFT_ALLIGN));
        }


        // Adding the Static Information box to the horizontal box
        horizDetailsBox.add(staticDetailsBox);
        horizDetailsBox.add(Box.createHorizontalStrut(7));
        horizDetailsBox.add(runtimeInformationBox);
        horizDetailsBox.add(Box.createHorizontalGlue());

        // Stacks the details, a 5-pixel gap, the button row, and glue that absorbs extra height.
        add(horizDetailsBox);
        add(Box.createVerticalStrut(5));
        add(createButtonsBox());
        add(Box.createVerticalGlue());
    }

    /**
     * Builds the bordered runtime column wrapped in a vertical box whose glue keeps the bordered
     * panel at the top.
     */
    private Box initRuntimeInformationSection() {
        // Runtime section
        Box runtimeInfoBox = new Box(BoxLayout.Y_AXIS);

        // Used memory
        JLabel usedMemoryLabel = createLabel2("Used Memory (MB):");
        _usedMemoryTextField = createTextField();
        Box usedMemoryBox = new Box(BoxLayout.X_AXIS);
        usedMemoryBox.add(Box.createHorizontalStrut(LEFT_ALLIGN));
        usedMemoryBox.add(usedMemoryLabel);
        usedMemoryBox.add(_usedMemoryTextField);
        usedMemoryBox.add(Box.createHorizontalGlue());


        // Used CPU
        JLabel usedCPULabel = createLabel2("Used CPU:");
        _usedCPUTextField = createTextField();
        Box usedCPUBox = new Box(BoxLayout.X_AXIS);
        usedCPUBox.add(Box.createHorizontalStrut(LEFT_ALLIGN));
        usedCPUBox.add(usedCPULabel);
        usedCPUBox.add(_usedCPUTextField);
        usedCPUBox.add(Box.createHorizontalGlue());

        // Number of thread
        JLabel numberOfThreadsLabel = createLabel2("Number of Threads:");
        _numberOfThreadsTextField = createTextField();
        Box numberOfThreadsBox = new Box(BoxLayout.X_AXIS);
        numberOfThreadsBox.add(Box.createHorizontalStrut(LEFT_ALLIGN));
        numberOfThreadsBox.add(numberOfThreadsLabel);
        numberOfThreadsBox.add(_numberOfThreadsTextField);
        numberOfThreadsBox.add(Box.createHorizontalGlue());

        // adding the three elements (memory, CPU and threads) to the 'Runtime information' box
        runtimeInfoBox.add(usedMemoryBox);
        runtimeInfoBox.add(Box.createVerticalStrut(5));
        runtimeInfoBox.add(usedCPUBox);
        runtimeInfoBox.add(Box.createVerticalStrut(4));
        runtimeInfoBox.add(numberOfThreadsBox);
        runtimeInfoBox.add(Box.createVerticalStrut(4));

        // Create a TitledBorder for the runtime info box
        runtimeInfoBox.setBorder(BorderFactory.createTitledBorder("Runtime Information"));

        // Setting the Runtime panel size
        runtimeInfoBox.setPreferredSize(new Dimension(600, 110));
        // Caps the height at 120 so the vertical layout does not stretch the bordered panel; the
        // wrapping box's glue takes the remaining height.
        runtimeInfoBox.setMaximumSize(new Dimension(2000, 120));

        // The vertical box which will 'hold' the Runtime panel
        Box vertResultBox = new Box(BoxLayout.Y_AXIS);
        vertResultBox.add(runtimeInfoBox);
        vertResultBox.add(Box.createVerticalGlue());
        return vertResultBox;
    }

    /**
     * The JConsoleUIUtils calls configure each monitoring button and return a Java home, stored in
     * the static field for later command building.
     */
    private Box createButtonsBox() {
        _sysPropertiesButton = new JButton("View System Properties...");

        _jconsoleButton = new JButton("JConsole...");
        _calculatedJavaHome = JConsoleUIUtils.manageJConsoleMenuItem(_mainUI, _jconsoleButton, null, true, LOGGER, false, false, _mainUI);

        _jVisualVmButton = new JButton("VisualVM...");
        _calculatedJavaHome = JConsoleUIUtils.manageJVisualVmMenuItem(_mainUI, _jVisualVmButton, null, LOGGER, false, false, _mainUI, false);

        // adding listeners
        _jconsoleButton.addActionListener(this);
        _jVisualVmButton.addActionListener(this);
        _sysPropertiesButton.addActionListener(this);

        // Equal minimum, preferred and maximum sizes keep the three buttons at 175x23 regardless
        // of the panel width.
        Dimension buttonSize = new Dimension(175, 23);
        _jconsoleButton.setPreferredSize(buttonSize);
        _jconsoleButton.setMinimumSize(buttonSize);
        _jconsoleButton.setMaximumSize(buttonSize);

        _jVisualVmButton.setPreferredSize(buttonSize);
        _jVisualVmButton.setMinimumSize(buttonSize);
        _jVisualVmButton.setMaximumSize(buttonSize);

        _sysPropertiesButton.setPreferredSize(buttonSize);
        _sysPropertiesButton.setMinimumSize(buttonSize);
        _sysPropertiesButton.setMaximumSize(buttonSize);

        Box buttonsBox = new Box(BoxLayout.X_AXIS);
        buttonsBox.add(Box.createHorizontalStrut(LEFT_ALLIGN));
        buttonsBox.add(_jconsoleButton);
        buttonsBox.add(Box.createHorizontalStrut(8));
        buttonsBox.add(_jVisualVmButton);
        buttonsBox.add(Box.createHorizontalStrut(8));
        buttonsBox.add(_sysPropertiesButton);
        buttonsBox.add(Box.createHorizontalGlue());

        // Adds 5 pixels above and 11 below the button row.
        buttonsBox.setBorder(BorderFactory.createEmptyBorder(5, 0, 11, 0));
        return buttonsBox;
    }


    /**
     * Fixes column order, keeps columns from being rebuilt from the model, and uses selection mode
     * 0, which is ListSelectionModel.SINGLE_SELECTION.
     */
    private void setTableProperties(JTable table) {
        JTableHeader header = table.getTableHeader();
        header.setReorderingAllowed(false);
        table.setAutoCreateColumnsFromModel(false);
        table.setSelectionMode(0);
        table.setAutoResizeMode(JTable.AUTO_RESIZE_NEXT_COLUMN);
        table.setAutoscrolls(true);
    }


    /**
     * Read-only display field; the 20-pixel minimum lets it shrink on narrow panels, and the 1000
     * maximum caps its growth.
     */
    private JTextField createTextField() {
        JTextField textField = new JTextField();
        textField.setPreferredSize(textFieldSize);
        textField.setMaximumSize(maxTextFieldSize);
        textField.setMinimumSize(minTextFieldSize);
        textField.setEditable(false);
        return textField;
    }


    private JLabel createLabel(String text) {
        JLabel label = new JLabel(text);
        label.setPreferredSize(labelSize);
        label.setMinimumSize(labelSize);
        label.setMaximumSize(maxLabelSize);
        return label;
    }

    private JLabel createLabel2(String text) {
        JLabel label = new JLabel(text);
        label.setPreferredSize(labelSize2);
        label.setMinimumSize(labelSize2);
        label.setMaximumSize(maxLabelSize);
        return label;
    }

    /**
     * Toggles whether shouldRefresh may report true.
     */
    public void setInvokeRefresh(boolean refresh) {
        _isRefresh = refresh;
    }

    /**
     * Switches the panel to a new service, recomputing everything derived from it; it must run
     * before updateView can show anything other than blanks.
     */
    public void setService(ServiceItem serviceItem, String serviceName,
                           String lookupGroups, String lookupLocators, String zones,
                           HostsTree.GSMTreeObject gsmTreeObject) {
        // Cleared first so the CPU figure is never computed from the previous service's sample.
        _lastJvmStatistics = null;
        _curServiceItem = serviceItem;
        _curService = _curServiceItem.service;
        if (_curService instanceof ServiceRegistrar) {
            _curService = DiscoveryUtil.getRegistrar((ServiceRegistrar) _curService);
        }
        else if (_isGSMView) {
            // In GSM view every non-registrar service is cast to GSM, so only GSM items may be
            // passed here.
            GSM gsm = (GSM)_curService;
            Repository.ProvisionMonitorHolder provisionMonitorHolder =
                    Repository.getInstance().getProvisionMonitorHolder(gsm);
            // The URL is looked up only if a provision-monitor holder exists and has managers;
            // otherwise null hides the REST URL row.
            String restUrl =
                    (provisionMonitorHolder != null && provisionMonitorHolder.hasManagers()) ?
                    retrieveRestUrl(serviceItem) : null;
            setRestUrl(restUrl);
        }
        _serviceName = serviceName;
        _zones = zones;
        _lookupGroups = lookupGroups;
        _lookupLocators = lookupLocators;
        // A null JMX URL disables both JConsole and VisualVM in handleVmMonitoringButtonState.
        _jmxServiceURL = JSpaceUtilities.getJMXConnectionUrl(serviceItem);
        _isJmxRemotePortDefined = JSpaceUtilities.isJMXRemotePortDefined(serviceItem);
        handleVmMonitoringButtonState();

        // For a registrar the properties button shows only without a GSM tree object;
        // logoutPerformed passes null, so it becomes visible again.
        if (serviceItem.service instanceof ServiceRegistrar) {
            _sysPropertiesButton.setVisible(gsmTreeObject == null);
        }
        else {
            _sysPropertiesButton.setVisible(true);
        }
        updateView();
    }

    /**
     * The property may hold a comma-separated list and only the first entry is used, so "a,b"
     * yields "a"; if the property is missing the result is "", which still shows the row with an
     * empty link.
     */
    private String retrieveRestUrl(ServiceItem serviceItem) {
        String sysPropValue =
                Repository.getInstance().getJVMDetails(serviceItem.serviceID)
                        .getSystemProperties().get("com.gs.manager.rest.url");
        return sysPropValue != null ? sysPropValue.split(",")[0] : "";
    }

    /**
     * Null hides the whole row; any other value, empty included, shows it as an HTML anchor.
     */
    private void setRestUrl(String restURL) {
        _restURL = restURL;
        if (restURL == null) {
            _restUrlBox.setVisible(false);
        }
        else {
            _restUrlBox.setVisible(true);
            FontMetrics fontMetrics = _restUrlLabel.getFontMetrics(_restUrlLabel.getFont());
            _restUrlLabel.setText("<HTML><A HREF=\"" + _restURL + "\">" + _restURL + "</A></HTML>");
            // Width is measured on the plain URL rather than the HTML markup; 5 extra pixels pad
            // the label so the text fits.
            int stringWidth = fontMetrics.stringWidth(restURL);
            _restUrlLabel.setPreferredSize(new Dimension(stringWidth + 5, 23));
            _restUrlLabel.setMaximumSize(new Dimension(stringWidth + 5, 23));
        }
    }

    /**
     * Hovering switches the cursor of the whole main window, and a click opens whatever _restURL
     * holds at click time, so the listener follows later setRestUrl calls.
     */
    private JLabel createRestUrlLabel() {
        _restUrlLabel = new JLabel();
        _restUrlLabel.addMouseListener(new MouseAdapter() {
            public void mouseEntered(MouseEvent e) {
                _mainUI.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            }

            public void mouseExited(MouseEvent e) {
                _mainUI.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            }

            public void mouseClicked(MouseEvent e) {
                JSpaceUIUtils.showInBrowser(_mainUI, _restURL, LOGGER);
            }
        });
        return _restUrlLabel;
    }

    /**
     * Baseline: monitoring tools are enabled only with a JMX URL, and the properties button is
     * always enabled. For a SecuredService the MONITOR_JVM permission decides the properties
     * button and, when a JMX URL exists, both tools; without a URL the tools stay disabled
     * whatever the permission.
     */
    private void handleVmMonitoringButtonState() {
        _jconsoleButton.setEnabled(_jmxServiceURL != null);
        _jVisualVmButton.setEnabled(_jmxServiceURL != null);
        _sysPropertiesButton.setEnabled(true);
        if (_curServiceItem.service instanceof SecuredService) {
            SecuredService securedService = (SecuredService) _curServiceItem.service;
            ServiceID serviceID = _curServiceItem.serviceID;
            boolean hasMonitorJVMPermission = JSpaceUIUtils.hasPermittedPermission(securedService, serviceID, MonitorAuthority.MonitorPrivilege.MONITOR_JVM);
            _sysPropertiesButton.setEnabled(hasMonitorJVMPermission);
            if (_jmxServiceURL != null) {
                _jconsoleButton.setEnabled(hasMonitorJVMPermission);
                _jVisualVmButton.setEnabled(hasMonitorJVMPermission);
            }
        }
        else if (_curServiceItem.service instanceof ServiceRegistrar) {
        }
    }

    /**
     * With no service chosen, the fields are blanked. Otherwise the static fields come from the
     * repository's JVMDetails, showing n/a when none are available. Any exception is logged and
     * leaves the fields partly updated.
     */
    protected void updateView() {
        if (_curServiceItem == null) {
            clear();
            return;
        }
        try {
            JVMDetails jvmDetails = Repository.getInstance()
                    .getJVMDetails(_curServiceItem, true);
            _lookupGroupsTextField.setText(_lookupGroups);
            _lookupLocatorsTextField.setText(_lookupLocators);
            _zonesTextField.setText(_zones);
            _jvmVersionTextField
                    .setText(jvmDetails == null ? "n/a" : jvmDetails
                            .getVmVendor()
                            + " " + jvmDetails.getVmVersion());
            _availableMemoryTextField
                    .setText(jvmDetails == null ? "n/a" : getMemorySizeInMB(jvmDetails
                            .getMemoryHeapMax()));
            _pidTextField.setText(jvmDetails == null ? "n/a" : String.valueOf(jvmDetails
                    .getPid()));
            // Computed from the item with the same call that set _jmxServiceURL in setService.
            _jmxServiceUrlTextField.setText(JSpaceUtilities
                    .getJMXConnectionUrl(_curServiceItem));
            // Runtime fields are refreshed along with the static ones, so each updateView also
            // advances the CPU baseline.
            updateRuntimeDetails();
        } catch (Exception exc) {
            if (LOGGER.isErrorEnabled()) {
                LOGGER.error(exc.toString(), exc);
            }
        }
    }

    /**
     * Polls the service for statistics and fills the runtime column, showing n/a for all three
     * fields when none come back. A ConnectException is logged only as a warning; it must be
     * caught before the general Exception clause.
     */
    public void updateRuntimeDetails() {
        try {
            JVMStatistics jvmStatistics = ((JVMInfoProvider) _curService).getJVMStatistics();
            if (jvmStatistics != null) {
                _usedMemoryTextField
                        .setText(getMemorySizeInMB((jvmStatistics.getMemoryHeapUsed())));
                // -1 marks "no baseline yet", shown as n/a. The result is treated as a fraction,
                // so 0.1234 becomes 12.34 and is printed as "12.3%".
                double cpuPerc = -1D;
                if (_lastJvmStatistics != null) {
                    cpuPerc = jvmStatistics.computeCpuPerc(_lastJvmStatistics);
                }

                // Stored after the CPU computation so the next poll measures against this sample.
                _lastJvmStatistics = jvmStatistics;
                _usedCPUTextField.setText(cpuPerc < 0 ? "n/a"
                        : (nfForCPU.format(cpuPerc * 100) + "%"));
                _numberOfThreadsTextField.setText("" + jvmStatistics.getThreadCount());
            } else {
                _usedMemoryTextField.setText("n/a");
                _usedCPUTextField.setText("n/a");
                _numberOfThreadsTextField.setText("n/a");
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

    /**
     * True only after setInvokeRefresh(true) and once setService has supplied a service.
     */
    public boolean shouldRefresh() {
        return _isRefresh && _curService != null;
    }

    public Logger getLogger() {
        return LOGGER;
    }

    /**
     * Divides by 1024 twice, so 536870912 bytes gives "512" and 1572864 gives "1.5". The
     * default-locale grouping applies, so 2147483648 bytes shows as 2,048 in an English locale.
     */
    public static String getMemorySizeInMB(long bytes) {
        return nf.format((double) bytes / (double) 1024 / (double) 1024);
    }

    protected void clear() {
        _jvmVersionTextField.setText("");
        _lookupGroupsTextField.setText("");
        _lookupLocatorsTextField.setText("");
        _zonesTextField.setText("");
        _availableMemoryTextField.setText("");
        _pidTextField.setText("");
        // The REST URL label exists only in GSM view.
        if (_restUrlLabel != null) {
            _restUrlLabel.setText("");
        }
        _usedMemoryTextField.setText("");
        _usedCPUTextField.setText("");
        _numberOfThreadsTextField.setText("");
    }

    /**
     * Dispatches on which of the three buttons fired.
     */
    public void actionPerformed(ActionEvent e) {
        if (e.getSource().equals(_jconsoleButton)) {
            // The command may come back null, in which case runCommand does nothing.
            String[] commandArray = JConsoleUIUtils.createJConsoleCommand(_mainUI, _jmxServiceURL, _calculatedJavaHome, !_isJmxRemotePortDefined);
            runCommand(commandArray);

        } else if (e.getSource().equals(_jVisualVmButton)) {
            // VisualVM starts only if its executable is found; otherwise a not-found message
            // appears only when the wrapper asks for one.
            JConsoleUIUtils.VisualVmFileVerifierWrapper visualVmFileVerifierWrapper = JConsoleUIUtils.checkJVisualVMFile(_mainUI, LOGGER);
            if (visualVmFileVerifierWrapper.exists()) {
                String[] commandArray = JConsoleUIUtils.createJVisualVmCommand(_jmxServiceURL, _calculatedJavaHome, visualVmFileVerifierWrapper.getjVisualVmAppFile());
                runCommand(commandArray);
            } else if (visualVmFileVerifierWrapper.isShowMessage()) {
                JConsoleUIUtils.showVisualVmFileNotFoundMessage(_mainUI, visualVmFileVerifierWrapper);
            }

        } else if (e.getSource().equals(_sysPropertiesButton)) {
            // The dialog is created on first use and reused, refilled with the current service's
            // properties each time.
            if (_propertiesDialog == null) {
                _propertiesDialog = new PropertiesDialog(_mainUI);
            }
            // Returns without showing anything when the repository has no JVM details for the
            // service.
            JVMDetails jvmDetails = Repository.getInstance().getJVMDetails(_curServiceItem, true);
            if (jvmDetails == null) {
                return;
            }
            Map<String, String> systemProperties = jvmDetails.getSystemProperties();
            _propertiesDialog.setServiceProperties(systemProperties, _serviceName);
            _propertiesDialog.setVisible(true);
        }
    }


    /**
     * Starts the external tool and returns at once without waiting for it or reading its output; a
     * launch failure is only logged.
     */
    private void runCommand(String[] commandArray) {
        if (commandArray != null) {
            try {
                Runtime.getRuntime().exec(commandArray);
            } catch (IOException ioe) {
                if (LOGGER.isErrorEnabled()) {
                    LOGGER.error(ioe.toString(), ioe);
                }
            }
        }
    }


    /**
     * Only results for the service currently shown matter, matched by service ID; button state is
     * recomputed whether or not the login succeeded, since permissions may have changed.
     */
    public void serviceAuthenticated(ServiceItem serviceItem, boolean isLoginSucceed,
                                     Authentication authentication, String failureMessage) {
        if (_curServiceItem != null &&
                serviceItem.serviceID.equals(_curServiceItem.serviceID)) {
            handleVmMonitoringButtonState();
        }
    }

    public void loginPerformed(String userName) {
        // Do nothing
    }

    /**
     * Replays setService with the stored values and a null tree object. This resets the CPU
     * baseline, recomputes the REST URL and permissions, and makes the properties button visible
     * again for registrars.
     */
    public void logoutPerformed() {
        if (_curServiceItem != null) {
            setService(_curServiceItem, _serviceName, _lookupGroups, _lookupLocators, _zones, null);
        }
    }
}
