/*
 * Runs a step-by-step Swing dialog that deploys either a processing unit or a data-grid template.
 * A card deck moves from type selection, through basic and advanced options, to a progress view,
 * and currentPanelIndex records the current step. The Next, Previous, Deploy and Cancel buttons
 * change that index and enable or disable one another. On Deploy, the chosen options become a
 * command-line-style argument array, which is passed by reflection to a Deploy class that builds
 * an OperationalString; a background thread then sends it to the chosen DeployAdmin while a
 * DeployProgressPanel reports provisioning. getDialog must run before deploying or terminating,
 * because those paths use the static dialog field.
 */
package com.mileren.admin.ui.grid.deploy;

import com.mileren.admin.ui.DeploymentControl;
import com.mileren.admin.ui.MainUI;
import com.mileren.admin.ui.grid.deploy.utils.BeanLevelWrapper;
import com.mileren.admin.ui.grid.deploy.zone.ZoneInstances;
import com.mileren.admin.ui.grid.utils.DeploymentActionsManager;
import com.mileren.admin.ui.util.EscapeDialog;
import com.mileren.admin.ui.util.UIHelper;
import com.mileren.grid.gsm.GSM;
import com.mileren.start.SystemInfo;
import com.torvelio.kernel.JSpaceUtilities;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.Statement;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;

import net.jini.core.lookup.ServiceItem;

import org.jini.rio.core.OperationalString;
import org.jini.rio.monitor.DeployAdmin;
import org.jini.rio.opstring.OpStringLoader;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Wizard panel that getDialog places into a dialog; each instance owns its own cards and buttons,
 * while dialog and path are static and so shared by every instance.
 */
public class DeployControl extends JPanel implements DeploymentControl {
    static final long serialVersionUID = 3721366492713881853L;

    private static final Logger _logger = LoggerFactory.getLogger("com.mileren.admin.ui");

    /**
     * Static, so the latest getDialog call replaces it for all instances; the deployment methods,
     * loadDeployment and terminate all dereference it without a null check.
     */
    private static JDialog dialog;
    private final CardLayout panelDeck;
    private final JPanel deployPanel;
    private final JButton previous;
    private final JButton next;
    private final JButton finish, cancel;

    /**
     * Index into panels of the current step: 0 type, 1 basic options, 2 advanced options (shown
     * under an advanced card name rather than panels[2] when a type is selected), 3 progress
     * status.
     */
    private int currentPanelIndex = 0;
    /**
     * Card names in wizard order; their positions are what currentPanelIndex counts.
     */
    private final String panels[] = new String[]{"DeploymentType", "OptionSelection", "GSMSelector",
            "DeploymentStatus"};

    private final DeploymentType deploymentType;

    private final OptionSelection optionSelection;

    private final GSMSelector gsmSelector;
    private final JPanel deploymentStatus;
    /**
     * Static directory shared across instances; it defaults to the user.dir property or ".", and
     * any constructor given a non-null deployDir overwrites it.
     */
    static String path = System.getProperty("user.dir", ".");
    /**
     * When true, terminate exits the JVM; nothing in this class sets it.
     */
    static boolean asAppl = false;

    /**
     * Created by deployPU for each deployment and placed on the status card; unexport releases its
     * listener and sets it back to null.
     */
    DeployProgressPanel progressPanel;

    private static final String DEPLOY = "Deploy";
    private static final String DEPLOY_TOOLTIP = "Deploy with selected options";
    private static final String CLOSE_DIALOG_TOOLTIP = "Dismiss the dialog";

    /**
     * Values for getDialog's selectedDeploymentOption that preselect a deployment type and advance
     * past the first step; any other value leaves the dialog on the type step.
     */
    public static final short DO_PU = 1;
    public static final short DO_EDG = 2;
    public static final String DO_SBA_LABEL = "SBA Application - Processing Unit";
    public static final String DO_SBA_TOOLTIP = "Deploy Application";
    public static final String DO_EDG_LABEL = "Enterprise Data Grid";
    public static final String DO_EDG_TOOLTIP = "Deploy In-Memory-Data-Grid";

    private final DeploymentActionsManager _deploymentActionsManager;

    /**
     * Wraps this panel in a new EscapeDialog of fixed 590x525 size, centered on the screen with
     * integer halves; on a 1920x1080 screen it sits at (960-295, 540-262) = (665, 278). When
     * DO_EDG or DO_PU is given, the matching radio button is selected and performNext runs, so the
     * returned dialog already shows the option step.
     */
    public JDialog getDialog(JFrame frame, String title, boolean modal, int selectedDeploymentOption) {
        dialog = new EscapeDialog(frame, title, modal);
        dialog.getContentPane().add(this);
        int width = 590;
        int height = 525;
        dialog.pack();
        dialog.setSize(width, height);
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        int widthLoc = (screenSize.width / 2) - (width / 2);
        int heightLoc = (screenSize.height / 2) - (height / 2);
        dialog.setLocation(widthLoc, heightLoc);
        // With DO_NOTHING_ON_CLOSE, closing the window goes through terminate, which hides the
        // dialog and notifies the actions manager.
        dialog.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        // terminate runs on both the closing and the closed event; on the second run its unexport
        // step does nothing because progressPanel is already null.
        dialog.addWindowListener(new WindowAdapter() {
            @Override public void windowClosing(WindowEvent e) {
                DeployControl.this.terminate();
            }

            @Override public void windowClosed(WindowEvent e) {
                DeployControl.this.terminate();
            }
        });

        if (selectedDeploymentOption == DO_EDG) {
            deploymentType.dataGridDeploymentRadioButton.setSelected(true);
            performNext();
        } else if (selectedDeploymentOption == DO_PU) {
            deploymentType.puDeploymentRadioButton.setSelected(true);
            performNext();
        }

        return dialog;
    }

    /**
     * Returns the static dialog, which is null until the four-argument getDialog has been called.
     */
    public JDialog getDialog() {
        return dialog;
    }

    /**
     * Builds the four main cards, the two advanced option cards and the button row. A non-null
     * deployDir replaces the shared static path, and deployDir is passed to the option panels as
     * given, including null.
     */
    public DeployControl(MainUI mainUI, String deployDir,
            DeploymentActionsManager deploymentActionsManager) {
        _deploymentActionsManager = deploymentActionsManager;
        setLayout(new BorderLayout());
        if (deployDir != null) {
            path = deployDir;
        }
        if (_logger.isDebugEnabled()) {
            _logger.debug("Set Deployment Descriptor path to " + path);
        }
        JPanel base = new JPanel(new BorderLayout(8, 8));
        base.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(),
                BorderFactory.createEmptyBorder(8, 8, 8, 8)));

        panelDeck = new CardLayout(8, 8);
        deployPanel = new JPanel(panelDeck);
        deployPanel.setBorder(BorderFactory.createEtchedBorder());

        deploymentType = new DeploymentType();
        optionSelection = new OptionSelection(mainUI, deployDir);
        gsmSelector = new GSMSelector();
        deploymentStatus = new JPanel(new BorderLayout());

        deployPanel.add(panels[0], deploymentType);
        deployPanel.add(panels[1], optionSelection);
        deployPanel.add(panels[2], gsmSelector);
        deployPanel.add(panels[3], deploymentStatus);
        // The advanced cards are registered only under OptionSelection's names, so nextPanel
        // reaches them by name and not through the panels array.
        deployPanel.add(OptionSelection.ADVANCED_DATA_GRID_DEPLOYMENT, optionSelection.advancedDataGridDeploymentPanel);
        deployPanel.add(OptionSelection.ADVANCED_PU_DEPLOYMENT, optionSelection.advancedPUDeploymentPanel);

        // Registers the four main cards with the layout again under the same names; CardLayout
        // replaces an existing entry of the same name, so no card is duplicated.
        panelDeck.addLayoutComponent(deploymentType, panels[0]);
        panelDeck.addLayoutComponent(optionSelection, panels[1]);
        panelDeck.addLayoutComponent(gsmSelector, panels[2]);
        panelDeck.addLayoutComponent(deploymentStatus, panels[3]);

        JPanel buttons = new JPanel();
        previous = new JButton("< Previous");
        previous.setEnabled(false);
        previous.setToolTipText("Go back to the previous deployment options panel");
        // Steps back one card by index, always showing panels[currentPanelIndex], and re-enables
        // Next. Deploy stays disabled on the type step or when no type is selected. Otherwise
        // Deploy is enabled and the advanced panel of the selected type is cleared, so anything
        // entered there is dropped on the way back.
        previous.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                currentPanelIndex--;
                panelDeck.show(deployPanel, panels[currentPanelIndex]);
                if (currentPanelIndex == 0) {
                    previous.setEnabled(false);
                }
                next.setEnabled(true);
                if (!deploymentType.isDeployProcessingUnit() && !deploymentType.isDeployDataGrid()
                        || currentPanelIndex == 0) {
                    finish.setEnabled(false);
                } else {
                    finish.setEnabled(true);
                    if (deploymentType.isDeployProcessingUnit()) {
                        optionSelection.advancedPUDeploymentPanel.clear();
                    } else if (deploymentType.isDeployDataGrid()) {
                        optionSelection.advancedDataGridDeploymentPanel.clear();
                    }
                }
            }
        });

        next = new JButton("Next >");
        next.setToolTipText("Go to the next deployment options panel");
        next.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                // The same routine getDialog calls when a type is preselected.
                performNext();
            }
        });

        // Deploy button; it stays disabled until the wizard leaves the type step with a type
        // selected.
        finish = new JButton(DEPLOY);
        finish.setToolTipText(DEPLOY_TOOLTIP);
        finish.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                performDeployment();
            }
        });
        finish.setEnabled(false);

        // Its label becomes Close after a successful deployment, but its action is always
        // terminate.
        cancel = new JButton("Cancel");
        cancel.setToolTipText("Cancel Deployment");
        cancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                terminate();
            }
        });

        buttons.add(previous);
        buttons.add(next);
        buttons.add(finish);
        buttons.add(cancel);

        base.add(deployPanel, BorderLayout.CENTER);
        base.add(buttons, BorderLayout.SOUTH);

        add(base, BorderLayout.CENTER);
    }

    /**
     * Prepares the next card before moving. From step 0 it mounts the basic panel for the selected
     * type and has it fill its GSM list. From step 1 it validates that panel and returns without
     * moving if validation fails, which leaves the user on the same card. Any other step moves on
     * unconditionally. Previous is enabled first, even when validation then stops the move.
     */
    private void performNext() {
        previous.setEnabled(true);
        if (currentPanelIndex == 0) {
            if (deploymentType.isDeployProcessingUnit()) {
                optionSelection.useProcessingUnitOption();
                optionSelection.puDeploymentPanel.addGSMs();
                next.setEnabled(true);
                finish.setEnabled(true);
            } else if (deploymentType.isDeployDataGrid()) {
                optionSelection.useDataGridOption();
                optionSelection.dataGridDeploymentPanel.addGSMs();
                next.setEnabled(true);
                finish.setEnabled(true);
            }
        } else if (currentPanelIndex == 1) {
            if (deploymentType.isDeployProcessingUnit()) {
                if (!optionSelection.puDeploymentPanel.validateEntries()) {
                    return;
                }
                finish.setEnabled(true);
            } else if (deploymentType.isDeployDataGrid()) {
                if (!optionSelection.dataGridDeploymentPanel.validateEntries()) {
                    return;
                }
                finish.setEnabled(true);
            }

        }
        nextPanel();
    }

    /**
     * Chooses the deployment from the selected radio button; with neither selected, nothing
     * happens.
     */
    private void performDeployment() {
        if (deploymentType.isDeployProcessingUnit()) {
            performPUDeployment();
        } else if (deploymentType.isDeployDataGrid()) {
            performDataGridDeployment();
        }
    }

    /**
     * Validates the basic PU entries, then builds the arguments in a fixed order: bean-level
     * properties, security, name override, cluster settings, per-machine and per-VM limits, SLA
     * file, per-zone limits and zones, with the processing unit name always last. On success the
     * progress panel is shown and the wizard jumps to the status card. On any Throwable the cause,
     * if there is one, or else the error itself is shown, and Previous and Deploy are enabled
     * again.
     */
    private void performPUDeployment() {
        if (optionSelection.puDeploymentPanel.validateEntries()) {
            String puName = null;
            try {
                // Both buttons are disabled while the deployment runs so it cannot be started
                // twice; the catch block enables them again.
                previous.setEnabled(false);
                finish.setEnabled(false);
                dialog.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                // The advanced card's edits are pushed into its data only when that card is the
                // one showing.
                if (currentPanelIndex == 2) {
                    optionSelection.advancedPUDeploymentPanel.updateData();
                }
                List<BeanLevelWrapper> beanLevelWrapperslist = optionSelection.advancedPUDeploymentPanel.getWrappersList();

                List<String> beanLevelParametersList = createBeanLevelParametersList(beanLevelWrapperslist);
                List<ZoneInstances> zoneInstances = optionSelection.advancedPUDeploymentPanel.getZoneInstances();
                Set<String> selectedZones = optionSelection.advancedPUDeploymentPanel.getSelectedZones();

                // Stays null for an unsecured space, which adds no arguments. For a secured space,
                // a non-empty user name and password give two -property entries; if either is
                // empty, only -secured true is passed.
                List<String> securityParametersList = null;
                if (optionSelection.puDeploymentPanel.isSpaceSecured()) {
                    String userName = optionSelection.puDeploymentPanel.userLoginDetailsBox.getUserName();
                    String password = optionSelection.puDeploymentPanel.userLoginDetailsBox.getPassword();
                    if (!JSpaceUtilities.isEmpty(userName, true) && !JSpaceUtilities.isEmpty(password, true)) {
                        securityParametersList = createSecurityParametersList(userName, password);
                    } else {
                        securityParametersList = new ArrayList<String>(2);
                        securityParametersList.add("-secured");
                        securityParametersList.add(Boolean.TRUE.toString());
                    }
                }
                puName = optionSelection.puDeploymentPanel.getProcessingUnitName();
                String overridePUName = optionSelection.puDeploymentPanel.getOverrideProcessingUnitName();
                String clusterSchemaName = optionSelection.puDeploymentPanel.getClusterSchemaName().trim();
                String primaryInstancesCount = optionSelection.puDeploymentPanel.getNumberOfClusterInstances();
                String backupInstancesCount = optionSelection.puDeploymentPanel.getNumberOfBackupClusterInstances();
                String slaConfigFilePath = optionSelection.advancedPUDeploymentPanel.getSLAConfigFilePath();
                boolean isSecured = optionSelection.puDeploymentPanel.isSpaceSecured();
                List<String> argsList = new ArrayList<String>(beanLevelParametersList);
                if (securityParametersList != null) {
                    argsList.addAll(securityParametersList);
                }
                if (!JSpaceUtilities.isEmpty(overridePUName)) {
                    argsList.add("-override-name");
                    argsList.add(overridePUName);
                }
                // -cluster is added if any of the schema, primary count or backup count is
                // non-empty. total_members joins primary and backup with a comma unless backup is
                // empty or "0": primary 2 and backup 1 give total_members=2,1, while backup 0
                // gives total_members=2. A backup count with no primary count adds -cluster with
                // no total_members.
                if (clusterSchemaName.length() > 0 || primaryInstancesCount.length() > 0
                        || backupInstancesCount.length() > 0) {
                    argsList.add("-cluster");
                    if (primaryInstancesCount.length() > 0) {
                        String totalMembers = primaryInstancesCount;
                        if (backupInstancesCount.length() > 0 && !backupInstancesCount.equals(String.valueOf(0))) {
                            totalMembers += "," + backupInstancesCount;
                        }
                        argsList.add("total_members=" + totalMembers);
                    }
                    if (clusterSchemaName.length() > 0) {
                        argsList.add("schema=" + clusterSchemaName);
                    }
                }
                // Only a null return leaves this flag out; any other string, including an empty
                // one, is passed as its value.
                String maxInstancesPerMachine = optionSelection.puDeploymentPanel.getMaximumInstancesPerMachine();
                if (maxInstancesPerMachine != null) {
                    argsList.add("-max-instances-per-machine");
                    argsList.add(maxInstancesPerMachine);
                }

                String maxInstancesPerVM = optionSelection.puDeploymentPanel.getMaximumInstancesPerVM();
                if (maxInstancesPerVM != null) {
                    argsList.add("-max-instances-per-vm");
                    argsList.add(maxInstancesPerVM);
                }

                // getSLAConfigFilePath must not return null here, because length() is called on
                // it; an empty path leaves out -sla.
                if (slaConfigFilePath.length() > 0) {
                    argsList.add("-sla");
                    argsList.add(slaConfigFilePath);
                }

                argsList.addAll(getMaxInstancesPerZoneParametersArguments(zoneInstances));
                argsList.addAll(getSelectedZonesParametersArguments(selectedZones));
                // The processing unit name is appended last, after all options.
                argsList.add(puName);

                String[] argv = new String[argsList.size()];
                argsList.toArray(argv);

                // The target is the GSM selected on the basic panel. deployPU returns once the
                // operational string is built, and the deploy itself continues on a background
                // thread.
                DeployAdmin deployAdmin = optionSelection.puDeploymentPanel.getSelectedDeployAdmin();
                GSM gsm = optionSelection.puDeploymentPanel.getSelectedGSM();
                ServiceItem gsmServiceItem = optionSelection.puDeploymentPanel.getSelectedServiceItem();
                String hostName = optionSelection.puDeploymentPanel.getSelectedGSMHostName();
                deployPU(deployAdmin, gsm, argv, gsmServiceItem, hostName, zoneInstances, selectedZones);

                // deployPU has just set progressPanel; adding it to the status card before
                // advancing makes it visible when the card appears.
                deploymentStatus.add(progressPanel, BorderLayout.CENTER);
                cancel.setText("Close");
                cancel.setToolTipText(CLOSE_DIALOG_TOOLTIP);
                // From step 1, two advances reach step 3; from step 2, the guard stops the second
                // advance. Either way the status card is shown.
                nextPanel();
                if (currentPanelIndex < panels.length - 1) {
                    nextPanel();
                }
            } catch (Throwable e) {
                if (_logger.isErrorEnabled()) {
                    _logger.error(e.toString(), e);
                }
                // Shows the immediate cause when there is one, and otherwise the exception itself.
                Throwable t = e;
                if (e.getCause() != null) {
                    t = e.getCause();
                }
                UIHelper.showError(t, dialog);
                previous.setEnabled(true);
                finish.setEnabled(true);
            } finally {
                // Runs on success and failure alike, so the wait cursor never stays after the
                // attempt.
                dialog.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            }
        }
    }

    /**
     * Loads the Deploy class by name and drives it through java.beans.Statement and reflection. It
     * is given the lookup groups and the chosen GSM for discovery, and buildOperationalString then
     * turns argv into an OperationalString. The progress panel is created on the calling thread,
     * and the deploy call runs on a new thread so the Swing event thread is not blocked. Errors
     * from that thread are shown in dialogs and not thrown back to the caller.
     */
    private void deployPU(final DeployAdmin deployAdmin, GSM gsm, String[] argv, ServiceItem gsmServiceItem, String hostName, List<ZoneInstances> zoneInstances, Set<String> selectedZones) throws Throwable
    {
        /*
        * Use a Deploy object to build the operational string, then deploy
        * it through the GSM's DeployAdmin
        */

        Class deployerClass = Class.forName("org.openspaces.pu.container.servicegrid.deploy.Deploy");
        Object deployer = deployerClass.newInstance();
        // Statement finds setGroups and initializeDiscovery by name and by the runtime types of
        // the arguments; the groups come from the system lookup settings.
        Statement setGroups = new Statement(deployer, "setGroups", new Object[]{SystemInfo.singleton().lookup().groupsArray()});
        setGroups.execute();
        Statement setDeployAdmin = new Statement(deployer, "initializeDiscovery", new Object[]{gsm});
        setDeployAdmin.execute();

        Method method = deployerClass.getMethod("buildOperationalString", String[].class);
        OperationalString opString;
        // An InvocationTargetException is unwrapped, so callers see the exception thrown by
        // buildOperationalString itself; their catch blocks then show its cause if it has one.
        try {
            opString = (OperationalString) method.invoke(deployer, new Object[]{argv});
        } catch (InvocationTargetException e) {
            throw e.getTargetException();
        }
        final OperationalString operationalString = opString;
        progressPanel = new DeployProgressPanel(operationalString, gsmServiceItem, hostName, zoneInstances, selectedZones);
        // While deploy runs, the progress panel's listener receives provisioning events. A
        // non-empty error map is shown as a "Deployment Errors" dialog, and an exception is logged
        // and shown by its cause, as in the calling methods.
        new Thread() {
            @Override
            public void run() {
                try {
                    Map errorMap = deployAdmin.deploy(operationalString, progressPanel.getServiceProvisionListener());
                    if (!errorMap.isEmpty()) {
                        UIHelper.showError(errorMap, "Deployment Errors", dialog);
                    }
                } catch (Exception e) {
                    if (_logger.isErrorEnabled()) {
                        _logger.error(e.toString(), e);
                    }
                    Throwable t = e;
                    if (e.getCause() != null) {
                        t = e.getCause();
                    }
                    UIHelper.showError(t, dialog);
                }
            }
        }.start();
    }

    /**
     * Returns an empty set when no zones are selected; otherwise -zones followed by the zone
     * names. LinkedHashSet keeps insertion order, so zones A and B give [-zones, A, B].
     */
    public Set<String> getSelectedZonesParametersArguments(Set<String> selectedZones) {
        Set<String> args = new LinkedHashSet<String>();
        if (!selectedZones.isEmpty()) {
            args.add("-zones");
            args.addAll(selectedZones);
        }
        return args;
    }

    /**
     * Adds -max-instances-per-zone and the joined zone/limit string, or returns an empty list when
     * no zone has a limit of zero or more.
     */
    public List<String> getMaxInstancesPerZoneParametersArguments(List<ZoneInstances> zoneInstanceses) {
        List<String> args = new ArrayList<String>(2);
        String maxInstancesPerZone = getMaxInstancesPerZoneParameters(zoneInstanceses);
        if (maxInstancesPerZone.trim().length() > 0) {
            args.add("-max-instances-per-zone");
            args.add(maxInstancesPerZone.trim());
        }
        return args;
    }

    /**
     * Joins zone/limit pairs with commas for each zone whose limit is zero or more, so negative
     * limits are left out. Zones A with 2, B with -1 and C with 0 give A/2,C/0. An empty list
     * gives an empty string.
     */
    private String getMaxInstancesPerZoneParameters(List<ZoneInstances> zoneInstanceses) {
        StringBuilder resultBuilder = new StringBuilder();
        for (ZoneInstances zoneInstances : zoneInstanceses) {
            int maxInstancesNum = zoneInstances.getMaxInstancesNum();
            if (maxInstancesNum >= 0) {
                resultBuilder.append(zoneInstances.getZone());
                resultBuilder.append("/");
                resultBuilder.append(maxInstancesNum);
                resultBuilder.append(",");
            }
        }
        // Removes the trailing comma left after the last pair.
        if (resultBuilder.length() > 0) {
            resultBuilder.deleteCharAt(resultBuilder.length() - 1);
        }
        return resultBuilder.toString();
    }

    /**
     * Follows the same pattern as performPUDeployment but always deploys the templates/datagrid
     * template, with the user's data-grid name passed as -override-name. The basic panel's
     * updateData runs unconditionally, unlike the advanced-card check in the PU path. Success and
     * failure are handled the same way.
     */
    private void performDataGridDeployment() {
        if (optionSelection.dataGridDeploymentPanel.validateEntries()) {
            String puName = "templates/datagrid";
            try {
                previous.setEnabled(false);
                finish.setEnabled(false);
                dialog.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                optionSelection.dataGridDeploymentPanel.updateData();
                String clusterSchemaName = optionSelection.dataGridDeploymentPanel.getClusterSchemaName().trim();
                String primaryInstancesCount = optionSelection.dataGridDeploymentPanel.getNumberOfClusterInstances();
                String backupInstancesCount = optionSelection.dataGridDeploymentPanel.getNumberOfBackupClusterInstances();
                String slaConfigFilePath = optionSelection.advancedDataGridDeploymentPanel.getSLAConfigFilePath();
                List<String> securityParametersList = null;
                if (optionSelection.dataGridDeploymentPanel.isSpaceSecured()) {
                    String userName = optionSelection.dataGridDeploymentPanel.userLoginDetailsBox.getUserName();
                    String password = optionSelection.dataGridDeploymentPanel.userLoginDetailsBox.getPassword();
                    if (!JSpaceUtilities.isEmpty(userName, true) && !JSpaceUtilities.isEmpty(password, true)) {
                        securityParametersList = createSecurityParametersList(userName, password);
                    } else {
                        securityParametersList = new ArrayList<String>(2);
                        securityParametersList.add("-secured");
                        securityParametersList.add(Boolean.TRUE.toString());
                    }
                }
                // The advanced card's properties go into the basic panel's getWrappersList, and
                // the resulting wrappers become the -property arguments.
                Properties properties = optionSelection.advancedDataGridDeploymentPanel.getProperties();
                List<BeanLevelWrapper> beanLevelWrappersList = optionSelection.dataGridDeploymentPanel.getWrappersList(properties);
                List<String> beanLevelParametersList = createBeanLevelParametersList(beanLevelWrappersList);
                List<ZoneInstances> zoneInstances = optionSelection.advancedDataGridDeploymentPanel.getZoneInstances();
                Set<String> selectedZones = optionSelection.advancedDataGridDeploymentPanel.getSelectedZones();
                List<String> argsList = new ArrayList<String>(beanLevelParametersList);
                if (securityParametersList != null) {
                    argsList.addAll(securityParametersList);
                }
                if (clusterSchemaName.length() > 0 || primaryInstancesCount.length() > 0
                        || backupInstancesCount.length() > 0) {
                    argsList.add("-cluster");
                    if (primaryInstancesCount.length() > 0) {
                        String totalMembers = primaryInstancesCount;
                        if (backupInstancesCount.length() > 0 && !backupInstancesCount.equals(String.valueOf(0))) {
                            totalMembers += "," + backupInstancesCount;
                        }
                        argsList.add("total_members=" + totalMembers);
                    }
                    if (clusterSchemaName.length() > 0) {
                        argsList.add("schema=" + clusterSchemaName);
                    }
                }
                String maxInstancesPerMachine = optionSelection.dataGridDeploymentPanel.getMaximumInstancesPerMachine();
                if (maxInstancesPerMachine != null) {
                    argsList.add("-max-instances-per-machine");
                    argsList.add(maxInstancesPerMachine);
                }

                String maxInstancesPerVM = optionSelection.dataGridDeploymentPanel.getMaximumInstancesPerVM();
                if (maxInstancesPerVM != null) {
                    argsList.add("-max-instances-per-vm");
                    argsList.add(maxInstancesPerVM);
                }

                if (slaConfigFilePath.length() > 0) {
                    argsList.add("-sla");
                    argsList.add(slaConfigFilePath);
                }

                // Here the override name follows the SLA option, later than in the PU path; the
                // template path is still appended last.
                String dataGridName = optionSelection.dataGridDeploymentPanel.getDataGridName();
                if (!JSpaceUtilities.isEmpty(dataGridName)) {
                    argsList.add("-override-name");
                    argsList.add(dataGridName);
                }
                argsList.addAll(getMaxInstancesPerZoneParametersArguments(zoneInstances));
                argsList.addAll(getSelectedZonesParametersArguments(selectedZones));
                argsList.add("templates/datagrid");

                String[] argv = new String[argsList.size()];
                argsList.toArray(argv);
                DeployAdmin deployAdmin = optionSelection.dataGridDeploymentPanel.getSelectedDeployAdmin();
                GSM gsm = optionSelection.dataGridDeploymentPanel.getSelectedGSM();
                ServiceItem gsmServiceItem = optionSelection.dataGridDeploymentPanel.getSelectedServiceItem();
                String hostName = optionSelection.dataGridDeploymentPanel.getSelectedGSMHostName();
                deployPU(deployAdmin, gsm, argv, gsmServiceItem, hostName, zoneInstances, selectedZones);

                deploymentStatus.add(progressPanel, BorderLayout.CENTER);
                cancel.setText("Close");
                cancel.setToolTipText(CLOSE_DIALOG_TOOLTIP);
                nextPanel();
                if (currentPanelIndex < panels.length - 1) {
                    nextPanel();
                }
            } catch (Throwable e) {
                if (_logger.isErrorEnabled()) {
                    _logger.error(e.toString(), e);
                }
                Throwable t = e;
                if (e.getCause() != null) {
                    t = e.getCause();
                }
                UIHelper.showError(t, dialog);
                previous.setEnabled(true);
                finish.setEnabled(true);
            } finally {
                dialog.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            }
        }
    }

    /**
     * Turns each wrapper that has a non-blank bean name and at least one property into -property
     * groups, one group per property. A normal bean gives -property, beanName, key=value; a
     * context wrapper leaves out the bean name, giving -property, key=value. For example, bean
     * space with a=1 gives [-property, space, a=1]. Properties within a wrapper follow the
     * iteration order of the Properties hash table.
     */
    private List<String> createBeanLevelParametersList(List<BeanLevelWrapper> beanLevelWrapperslist) {
        List<String> parameters = new ArrayList<String>(10);
        for (BeanLevelWrapper levelWrapper : beanLevelWrapperslist) {
            String beanName = levelWrapper.getBeanName();
            java.util.Properties properties = levelWrapper.getProperties();
            if (properties.size() > 0 && beanName.trim().length() > 0) {
                Iterator iterator = properties.entrySet().iterator();
                while (iterator.hasNext()) {
                    java.util.Map.Entry<String, String> mapEntry = (java.util.Map.Entry<String, String>) iterator.next();
                    parameters.add("-property");
                    if (!levelWrapper.isContext()) {
                        parameters.add(beanName);
                    }
                    parameters.add(mapEntry.getKey() + "=" + mapEntry.getValue());
                }
            }
        }
        return parameters;
    }

    /**
     * Builds two -property entries, security.username then security.password, with the values
     * inserted as given.
     */
    private List<String> createSecurityParametersList(String userName, String password) {
        List<String> parameters = new ArrayList<String>(10);
        parameters.add("-property");
        parameters.add("security.username=" + userName);
        parameters.add("-property");
        parameters.add("security.password=" + password);
        return parameters;
    }

    /**
     * Returns the shared static path: the last non-null deployDir given to any constructor, or
     * else the user.dir property or ".".
     */
    public String getLastSelectedPath() {
        return path;
    }

    /**
     * Advances the index and disables Next on reaching step 2 or 3, so only Deploy leads on from
     * the advanced card. At step 2 it shows the advanced card of the selected type in place of the
     * GSMSelector card; with neither type selected, panels[2] is shown.
     */
    void nextPanel() {
        currentPanelIndex++;
        if (currentPanelIndex == panels.length - 1 || currentPanelIndex == panels.length - 2) {
            next.setEnabled(false);
        }
        if (currentPanelIndex == 2 && deploymentType.isDeployProcessingUnit()) {
            panelDeck.show(deployPanel, OptionSelection.ADVANCED_PU_DEPLOYMENT);
        } else if (currentPanelIndex == 2 && deploymentType.isDeployDataGrid()) {
            panelDeck.show(deployPanel, OptionSelection.ADVANCED_DATA_GRID_DEPLOYMENT);
        } else {
            panelDeck.show(deployPanel, panels[currentPanelIndex]);
        }
    }

    /**
     * Type-choice card. The ButtonGroup keeps at most one radio button selected, and the
     * processing-unit option starts selected, so the two query methods are never both true.
     */
    private static class DeploymentType extends JPanel {
        private final JRadioButton puDeploymentRadioButton;
        private final JRadioButton dataGridDeploymentRadioButton;

        private DeploymentType() {
            setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
            setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));

            JLabel title = new JLabel("<html><font color=060132><u>Select the type of deployment</u></font></html>");

            puDeploymentRadioButton = new JRadioButton();
            puDeploymentRadioButton.setText(DO_SBA_LABEL);
            puDeploymentRadioButton.setToolTipText(DO_SBA_TOOLTIP);

            dataGridDeploymentRadioButton = new JRadioButton();
            dataGridDeploymentRadioButton.setText(DO_EDG_LABEL);
            dataGridDeploymentRadioButton.setToolTipText(DO_EDG_TOOLTIP);

            ButtonGroup group = new ButtonGroup();
            group.add(puDeploymentRadioButton);
            group.add(dataGridDeploymentRadioButton);

            puDeploymentRadioButton.setSelected(true);

            add(title);
            add(Box.createVerticalStrut(14));
            add(puDeploymentRadioButton);
            add(Box.createVerticalStrut(8));
            add(dataGridDeploymentRadioButton);
            add(Box.createVerticalGlue());
        }

        boolean isDeployProcessingUnit() {
            return puDeploymentRadioButton.isSelected();
        }

        boolean isDeployDataGrid() {
            return dataGridDeploymentRadioButton.isSelected();
        }

    }

    /**
     * Attached to the basic option panels, so releasing Enter in them starts deployment of the
     * selected type directly, without going through Next.
     */
    public class DeployKeyListener extends KeyAdapter {
        @Override
        public void keyReleased(KeyEvent e) {
            if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                performDeployment();
            }
        }
    }

    /**
     * Step 1 card that owns both basic panels and both advanced panels. Only one basic panel is
     * mounted at a time, tracked by loadedComponent, while the advanced panels are added to the
     * deck as separate cards. The PU and data-grid basic panels share one DeployKeyListener.
     */
    private class OptionSelection extends JPanel {
        final PUDeploymentPanel puDeploymentPanel;
        final DataGridDeploymentPanel dataGridDeploymentPanel;
        final AdvancedDataGridDeploymentPanel advancedDataGridDeploymentPanel;
        final AdvancedPUDeploymentPanel advancedPUDeploymentPanel;
        private JPanel loadedComponent;
        static final String ADVANCED_DATA_GRID_DEPLOYMENT = "Advanced_DataGrid_Panel";
        static final String ADVANCED_PU_DEPLOYMENT = "Advanced_PU_Panel";

        private OptionSelection(MainUI mainUI, String deployDir) {
            setLayout(new BorderLayout());
            DeployKeyListener deployKeyListener = new DeployKeyListener();
            puDeploymentPanel = new PUDeploymentPanel(mainUI, DeployControl.this, deployKeyListener);
            dataGridDeploymentPanel = new DataGridDeploymentPanel(deployKeyListener);
            advancedDataGridDeploymentPanel = new AdvancedDataGridDeploymentPanel(deployDir);
            advancedPUDeploymentPanel = new AdvancedPUDeploymentPanel(deployDir);
        }

        /**
         * Removes the other basic panel if it is mounted, so the center holds only the chosen one;
         * invalidate and repaint make the swap visible.
         */
        void useProcessingUnitOption() {
            if (loadedComponent != null && !(loadedComponent instanceof PUDeploymentPanel)) {
                remove(loadedComponent);
            }
            add(puDeploymentPanel, BorderLayout.CENTER);
            loadedComponent = puDeploymentPanel;
            invalidate();
            repaint();
        }

        /**
         * Same swap as useProcessingUnitOption, but mounts the data-grid panel.
         */
        void useDataGridOption() {
            if (loadedComponent != null && !(loadedComponent instanceof DataGridDeploymentPanel)) {
                remove(loadedComponent);
            }
            add(dataGridDeploymentPanel, BorderLayout.CENTER);
            loadedComponent = dataGridDeploymentPanel;
            invalidate();
            repaint();
        }
    }

    /**
     * Card registered under panels[2]; nextPanel shows an advanced card at that index when a type
     * is selected, while Previous from the status card shows this one.
     */
    private class GSMSelector extends JPanel {
        private final GSMTable gsmTable;

        private GSMSelector() {
            setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
            setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));

            JLabel title = new JLabel("Select a Grid Service Manager (GSM) for deployment");

            gsmTable = new GSMTable();

            JScrollPane sp = new JScrollPane(gsmTable);
            // A fixed 100-pixel height with unbounded width stops BoxLayout from stretching the
            // table vertically.
            sp.setPreferredSize(new Dimension(Integer.MAX_VALUE, 100));
            sp.setMaximumSize(new Dimension(Integer.MAX_VALUE, 100)); // needed for box layout

            add(title);
            add(Box.createVerticalStrut(8));
            add(sp);
            add(Box.createVerticalGlue());
        }
    }

    /**
     * Releases the progress panel's provisioning listener and drops the panel; a second call does
     * nothing.
     */
    public void unexport() {
        if (progressPanel != null) {
            progressPanel.ungetServiceProvisionListener();
            progressPanel = null;
        }
    }

    /**
     * Releases the listener, tells the actions manager the dialog has been disposed, and hides the
     * dialog rather than disposing it. It requires getDialog to have run, because dialog is
     * dereferenced.
     */
    public void terminate() {
        unexport();
        _deploymentActionsManager.dialogDisposed();
        dialog.setVisible(false);
        if (asAppl) {
            System.exit(0);
        }
    }


    /**
     * Parses a deployment descriptor with an OpStringLoader that uses this class's class loader,
     * the system lookup groups as default groups and a fixed default export jar. The codebase and
     * service overrides apply only when non-empty. A null descriptor reads the
     * cache-deploy-desc.xml resource instead. Only the first parsed OperationalString is returned;
     * if none is parsed, an IllegalArgumentException names all three inputs.
     */
    public OperationalString loadDeployment(String descriptor, String overrideLocation, String codeserver) throws Exception {

        OpStringLoader opStringLoader = new OpStringLoader(this.getClass().getClassLoader());

        String []groups = SystemInfo.singleton().lookup().groupsArray();
        if (groups != null)
            opStringLoader.setDefaultGroups(groups);
        if (codeserver != null && codeserver.length() > 0) {
            opStringLoader.setCodebaseOverride(codeserver);
        }
        opStringLoader.setDefaultExportJars(new String[]{"gs-dl.jar"});
        if (overrideLocation != null && overrideLocation.length() > 0) {
            opStringLoader.setServiceOverride(overrideLocation);
        }
        OperationalString[] opStrings = null;
        try {
            // The wait cursor is set on the static dialog, so getDialog must have run; the finally
            // block restores the default cursor even when parsing throws.
            dialog.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            if (descriptor == null) {
                ClassLoader cl = this.getClass().getClassLoader();
                URL cacheURL = cl.getResource("cache-deploy-desc.xml");
                opStrings = opStringLoader.parseOperationalString(cacheURL);
            } else {
                opStrings = opStringLoader.parseOperationalString(descriptor);
            }
        } finally {
            dialog.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }
        if (opStrings == null || opStrings.length == 0) {
            throw new IllegalArgumentException("Failed to deploy descriptor [" + descriptor + "] with override location ["
                    + overrideLocation + "] and codeserver [" + codeserver + "], is your deployment descriptor correct?");
        } else {
            return opStrings[0];
        }
    }

    /**
     * Deploys on the calling thread without a provisioning listener; any exception is shown in an
     * error dialog titled "Deploying application" and not rethrown.
     */
    public void doDeploy(OperationalString opString, DeployAdmin deployAdmin) {
        try {
            deployAdmin.deploy(opString);
        } catch (Exception e) {
            UIHelper.showError(e, "Deploying application");
        }
    }
}
