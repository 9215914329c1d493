/*
 * Builds the Deployment menus and toolbar buttons for the runtime and monitoring views and opens
 * the deployment wizard, through one lazily created shared instance. performDeploy first checks
 * that some provision monitor grants PROVISION_PU, then that at least one GSM and one GSC are
 * known, and only then calls getDeploymentControl. The last deploy directory lives in deployDir:
 * the constructor seeds it, it is handed to each new DeployControl, and performDeploy reads the
 * wizard's last selected path back into it. The open wizard is kept in _deploymentDialog until
 * dialogDisposed clears it, so while it is set, later requests raise that dialog instead of
 * creating another.
 */
package com.mileren.admin.ui.grid.utils;

import com.mileren.admin.security.SecurityServicesRepository;
import com.mileren.admin.ui.DeployFactory;
import com.mileren.admin.ui.DeploymentControl;
import com.mileren.admin.ui.MainUI;
import com.mileren.admin.ui.grid.Repository;
import com.mileren.admin.ui.grid.deploy.DeployControl;
import com.mileren.admin.ui.util.UIHelper;
import com.mileren.internal.utils.SecurityUtils;
import com.mileren.internal.utils.ValidationUtils;
import com.mileren.security.Authentication;
import com.mileren.security.authorities.GridAuthority;
import com.mileren.security.service.SecuredService;
import com.mileren.start.SystemInfo;
import com.mileren.start.SystemLocations;
import com.torvelio.tools.spacebrowser.utils.JSpaceUIUtils;

import java.awt.Component;
import java.awt.Cursor;
import java.beans.Statement;
import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import net.jini.core.lookup.ServiceID;

import org.jini.rio.core.OperationalString;
import org.jini.rio.monitor.DeployAdmin;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeploymentActionsManager implements DeployFactory {

    private JButton[] toolBarButtonsRuntimeView;
    
    private JMenu[] menusArrayRuntimeView;
    
    private JButton[] toolBarButtonsMonitoringView;
    
    private JMenu[] menusArrayMonitoringView;
    
    private JMenuItem[] menuItemsArray;

    private JButton undeploy;
        
    private JMenu deploymentMenuRuntimeView;

    private JMenu deploymentMenuMonitoringView;

    private JMenuItem undeployApplicationMennuItem;

    private DeploymentControl dc;

    private MainUI _mainUI;

    private JTabbedPane _tabbedPane;

    private String deployDir;

    private boolean isTerminating = false;

    private final static String UNDEPLOY_APPL_TOOL_TIP = "Undeploy a deployed application";
    private final static String LAST_DEPLOYED_PATH = "ui.lastDeployPath";

    private final static String MESSAGE_THERE_IS_NO_GSM = "Unable to continue. Please make sure you have a running instance of GSM.";
    private final static String MESSAGE_THERE_IS_NO_GSC = "Unable to continue. Please make sure you have a running instance of GSC.";

    final static Logger LOGGER = LoggerFactory.getLogger("com.mileren.admin.ui");
    
    /**
     * The shared instance, created on the first getInstance call.
     */
    private static DeploymentActionsManager deploymentActionsBuilder;
    private DeployControl _deploymentControl;
	/**
	 * Non-null while a wizard dialog exists; getDeploymentControl checks it to avoid opening a
	 * second one.
	 */
	private JDialog _deploymentDialog;

    public void createToolBarButtons() {
    	ImageIcon undeployIcon = UIHelper.getImageIcon("com/mileren/admin/ui/images/undeploy.gif");
    	undeploy = new JButton(undeployIcon);
    	undeploy.getAccessibleContext().setAccessibleName("undeploy");
    	undeploy.setToolTipText(UNDEPLOY_APPL_TOOL_TIP);
    	// The runtime view gets the undeploy button; after it is removed the list size drops from
    	// 1 to 0, so the monitoring view gets a zero-length button array.
    	List<JButton> buttonsList = new ArrayList<JButton>(1);
    	buttonsList.add(undeploy);
    	toolBarButtonsRuntimeView = new JButton[buttonsList.size()];
    	buttonsList.toArray(toolBarButtonsRuntimeView);
    	buttonsList.remove(undeploy);
    	toolBarButtonsMonitoringView = new JButton[buttonsList.size()];
    	buttonsList.toArray(toolBarButtonsMonitoringView);
    }

    /**
     * Both views get a menu titled Deployment with mnemonic 'p', but only the runtime menu
     * receives the Undeploy Application item; the monitoring menu is left with no items.
     */
    private void createMenu(){
        deploymentMenuRuntimeView = new JMenu("Deployment");		
    	deploymentMenuRuntimeView.setMnemonic('p');
    	deploymentMenuMonitoringView = new JMenu("Deployment");		
    	deploymentMenuMonitoringView.setMnemonic('p');
    	undeployApplicationMennuItem = new JMenuItem("Undeploy Application");
    	undeployApplicationMennuItem.setToolTipText(UNDEPLOY_APPL_TOOL_TIP);
    	deploymentMenuRuntimeView.add(undeployApplicationMennuItem);
    	menusArrayRuntimeView = new JMenu[1];
    	menusArrayRuntimeView[0] = deploymentMenuRuntimeView;
    	menusArrayMonitoringView = new JMenu[1];
    	menusArrayMonitoringView[0] = deploymentMenuMonitoringView;
    	undeployApplicationMennuItem.getAccessibleContext().setAccessibleName("undeploy");
    	menuItemsArray = new JMenuItem[1];
    	menuItemsArray[0] = undeployApplicationMennuItem;
    }

    /**
     * deploymentOption is passed unchanged to the wizard as its selected option; both checks show
     * their own message before this returns without deploying.
     */
    public void performDeploy(short deploymentOption)
    {
    	if (!hasProvisionPUPriviliges())
    	{
    		return;
    	}
    	
    	if (isDeploymentCanBePerformed())
    	{
    		Repository.getInstance();
    		
    		dc = getDeploymentControl(_mainUI, deploymentOption);
    			
    			// Remembers the path chosen in the wizard so the next wizard opens there.
    			deployDir = dc.getLastSelectedPath(); 

    	}
  
    }
    
    /**
     * Returns true as soon as one monitor grants PROVISION_PU, and also returns true when there
     * are no monitors at all, leaving that case to isDeploymentCanBePerformed. Otherwise it
     * informs a logged-in user, or offers a login to the last monitor scanned, and returns false
     * either way, so a successful login still requires a new deploy request.
     */
    private boolean hasProvisionPUPriviliges()
    {
    	boolean hasPermittedProvoisionPermission = false;
    	Repository.ProvisionMonitorHolder[] provisionMonitorHolders = Repository.getInstance().getProvisionMonitorHolders();
    	Repository.ProvisionMonitorHolder provisionMonitorHolder = null;
    	
    	for (int index = 0; index < provisionMonitorHolders.length; index++)
    	{
    		provisionMonitorHolder = provisionMonitorHolders[index];
    		ServiceID provisionMonitorServiceID = provisionMonitorHolder.getServiceItem().serviceID;
    		SecuredService securedService = (SecuredService)provisionMonitorHolder.getProvisionMonitor();
    		
			if (JSpaceUIUtils.hasPermittedPermission(securedService, provisionMonitorServiceID, GridAuthority.GridPrivilege.PROVISION_PU))
			{
				hasPermittedProvoisionPermission = true;
    			break;
			}
    	}
    	
    	if (!hasPermittedProvoisionPermission && provisionMonitorHolders.length > 0)
    	{
    		if (SecurityServicesRepository.getInstance().isUserLoggedIn())
    		{
    			JOptionPane.showMessageDialog(_mainUI, 
    					ValidationUtils.MSG_UNABLE_TO_DEPLOY_THEN_LOGIN_TO_GSM_ALREADY_LOOGED_IN, "Deployment", JOptionPane.INFORMATION_MESSAGE);
    		}
    		else
    		{
    			int returnedVal = JOptionPane.showConfirmDialog(_mainUI, 
						ValidationUtils.MSG_UNABLE_TO_DEPLOY_THEN_LOGIN_TO_GSM, "Deployment", JOptionPane.YES_NO_OPTION, JOptionPane.INFORMATION_MESSAGE);
				// In this YES_NO dialog, choosing Yes returns the same value as OK_OPTION.
				if (returnedVal == JOptionPane.OK_OPTION && provisionMonitorHolder != null)
				{
					SecurityUtils.login(_mainUI, provisionMonitorHolder.getServiceItem());
				}
    		}
    		return false;
    	}
    	
    	return true;
    }

    @SuppressWarnings("unused")
    private void deploySpace() throws Exception
    {
    	// Currently not called
        Repository.ProvisionMonitorHolder[] pmh = Repository.getInstance().getProvisionMonitorHolders();
        if (pmh.length == 0)
        	return;
        
        Repository.ProvisionMonitorHolder provisionMonitorHolder = null;
		Authentication authentication = null;
		
		// The loop stops at the first unsecured monitor or the first secured one whose
		// authentication grants PROVISION_PU; with no match, the last monitor and its
		// authentication remain for the check below.
		for (int index = 0; index < pmh.length; index++)
		{
			authentication = null;
			provisionMonitorHolder = pmh[index];
			if (!provisionMonitorHolder.isSecured())
				break;
			
			ServiceID gsmServiceID = provisionMonitorHolder.getServiceItem().serviceID;
			
			authentication = SecurityServicesRepository.getInstance().getSecurityAuthentication(gsmServiceID);
			if (authentication != null && authentication.getGrantedAuthorities().isGranted(GridAuthority.GridPrivilege.PROVISION_PU))
			{
				break;
			}
		}
		
		if (provisionMonitorHolder.isSecured() && (authentication == null || !authentication.getGrantedAuthorities().isGranted(GridAuthority.GridPrivilege.PROVISION_PU)))
		{
			JOptionPane.showMessageDialog(_mainUI, 
				ValidationUtils.MSG_UNABLE_TO_DEPLOY_SINGLE_SPACE, "Space Deployment", JOptionPane.WARNING_MESSAGE);
			return;
		}
		
        DeployAdmin deployAdmin = provisionMonitorHolder.getDeployAdmin();
        String opstring = "templates/datagrid";
        String [] argv = {"-property", "dataGridName=mySpace",
        		"-property", "space", 
        		"gs.space.url.arg.schema=default",
        		"-cluster",
        		"total_members=1",
        		"-override-name",
        		"mySpace", opstring};
        // The deployer is loaded and driven reflectively
        Class deployerClass = Class.forName("org.openspaces.pu.container.servicegrid.deploy.Deploy");
        Object deployer = deployerClass.newInstance();
        // Groups and discovery are set on the reflectively created deployer before
        // buildOperationalString turns the argument array into the operational string passed to
        // the monitor's DeployAdmin.
        Statement setGroups = new Statement(deployer, "setGroups", new Object[]{SystemInfo.singleton().lookup().groupsArray()});
        setGroups.execute();
        
        Statement setDeployAdmin = new Statement(deployer, "initializeDiscovery", new Object[]{provisionMonitorHolder.getProvisionMonitor()});
        setDeployAdmin.execute();

        Method method = deployerClass.getMethod("buildOperationalString", new Class[]{String[].class});
        OperationalString operationalString = (OperationalString) method.invoke(deployer, new Object[]{argv});
        deployAdmin.deploy(operationalString, null);
    }
    
    /**
     * When a wizard dialog already exists it is brought to front and the existing control is
     * returned without using selDeploymentOption. The root of comp must be a JFrame, because the
     * cast fails otherwise.
     */
    @Override
    public DeploymentControl getDeploymentControl(Component comp, short selDeploymentOption) {
        if (_deploymentDialog != null) {
            _deploymentDialog.toFront();
            return _deploymentControl;
        }
        JFrame parentFrame = (JFrame) SwingUtilities.getRoot(comp);
        // The finally block restores the default cursor even if building the control or its dialog
        // throws.
        try {
            parentFrame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            _deploymentControl = new DeployControl(_mainUI, deployDir, this);
            _deploymentDialog =
                    _deploymentControl.getDialog(parentFrame,
                            "Deployment Wizard",
                            false,
                            selDeploymentOption);
        } finally {
            parentFrame.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }

        // unexport runs as soon as setVisible returns, and the control is returned afterwards.
        _deploymentDialog.setVisible(true);
        _deploymentControl.unexport();

        return _deploymentControl;
    }

 
    /**
     * The GSM count is checked before the GSC count, so when both are missing only the GSM message
     * is shown.
     */
    public boolean isDeploymentCanBePerformed(){
        Repository repository = Repository.getInstance();
        int gsmCount = repository.getMonitorCount();
        if ( gsmCount < 1){
            JOptionPane.showMessageDialog(_mainUI, MESSAGE_THERE_IS_NO_GSM, "Deployment",
                    JOptionPane.INFORMATION_MESSAGE);
            return false;
        }
        int gscCount = repository.getGSCCount();
        if ( gscCount < 1){
            JOptionPane.showMessageDialog(_mainUI,
                    MESSAGE_THERE_IS_NO_GSC, "Deployment", JOptionPane.INFORMATION_MESSAGE);
            return false;
        }
        return true;
    }

	/**
     * Returns the menus of the runtime view.
     */
    public JMenu[] getMenusRuntimeView() {
    	return menusArrayRuntimeView;
    }
    
    public JButton[] getToolBarButtonsRuntimeView() {
    	return toolBarButtonsRuntimeView;
    }
    
    public JMenu[] getMenusMonitoringView() {
        return menusArrayMonitoringView;
    }
    
    public JButton[] getToolBarButtonsMonitoringView() {
    	return toolBarButtonsMonitoringView;
    }



    /**
     * Synchronized so concurrent first calls create one instance; mainUI is used only by the call
     * that creates it and ignored on later calls.
     */
    public static synchronized DeploymentActionsManager getInstance(MainUI mainUI)	
    {
    	if (deploymentActionsBuilder == null)
    	{
    		deploymentActionsBuilder = new DeploymentActionsManager(mainUI);
    	}
    	
    	return deploymentActionsBuilder;
    }
    
    public void setTabbedPane(JTabbedPane tabbedPane)
    {
    	_tabbedPane = tabbedPane;
    }
  
    /**
     * The stored last deploy path is used only if it still exists on disk; otherwise, or when the
     * property is absent, the default deploy location from SystemLocations is used.
     */
    private DeploymentActionsManager(MainUI mainUI)
    {
    	_mainUI = mainUI;
    	Properties userProps = Repository.getInstance().getProperties();
		String dd = userProps.getProperty(LAST_DEPLOYED_PATH);
		if (dd != null){
			File ddFile = new File(dd);
			if (ddFile.exists())
				deployDir = dd;
		}
		if (deployDir == null){
			deployDir = SystemLocations.singleton().deploy().toString();
		}
    	createMenu();
        createToolBarButtons();
    }
    
    public JMenuItem[] getMenuItems() {
    	return menuItemsArray;
    }

    public String getLastDeployPath() {
        return deployDir;
    }
    
    /**
     * The value set here is what the next newly created DeployControl receives.
     */
    public void setLastDeployPath(String lastDeployDir) {
    	deployDir = lastDeployDir;
    }

	/**
	 * Clearing the reference lets the next getDeploymentControl call build a fresh wizard instead
	 * of raising the old one.
	 */
	public void dialogDisposed() {
		_deploymentDialog = null;
	}
}
