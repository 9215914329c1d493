/*
 * A Swing form for deploying a data grid. It collects a grid name, a space schema, a secured-space
 * flag with login details, a cluster definition, and a Grid Service Manager picked from a table.
 * The constructor builds the layout once through initComponents. validateEntries must pass before
 * the accessors are read for deployment. getWrappersList packs the name and schema into two
 * bean-level wrappers. addGSMs refills the table from the repository. Warning dialogs are parented
 * to the window root, which is looked up lazily and cached.
 */
package com.mileren.admin.ui.grid.deploy;

import com.mileren.admin.ui.grid.Repository;
import com.mileren.admin.ui.grid.deploy.utils.BeanLevelWrapper;
import com.mileren.admin.ui.grid.deploy.utils.ClusterDefinitionComponent;
import com.mileren.admin.ui.grid.deploy.utils.DeploymentHelper;
import com.mileren.admin.ui.grid.deploy.utils.UserLoginDetailsBox;
import com.mileren.grid.gsm.GSM;
import com.mileren.internal.utils.UIValidationUtils;
import com.mileren.internal.utils.ValidationUtils;
import com.mileren.security.Authentication;
import com.torvelio.core.exception.InvalidServiceNameException;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import net.jini.core.lookup.ServiceItem;

import org.jini.rio.monitor.DeployAdmin;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A panel to enable deployment of a data grid.
 */

public class DataGridDeploymentPanel extends JPanel {

    /**
     * Constructs a DataGridDeploymentPanel.
     *
     * @param deployKeyListener key listener attached to the input fields
     */
    public DataGridDeploymentPanel(KeyListener deployKeyListener) {
        // The listener must be stored before initComponents runs. That method attaches it to the
        // name field and passes it to the cluster and login components, so swapping these two
        // lines would hand them null.
        _deployKeyListener = deployKeyListener;
        //initialize
        initComponents();
    }

    public void updateData() {

    }

    /**
     * Runs its checks in order and stops at the first failure, showing a warning and returning
     * false. The checks are: an empty name, the cluster entries, the service-name rules,
     * credentials on a secured GSM, then a name already deployed.
     */
    public boolean validateEntries() {
		// Trimming only affects this test, so a whitespace-only name such as "   " is rejected.
		if (this.dataGridNameTextField.getText().trim().length() == 0) {
            showWarning("A Data Grid Name must be provided");
            return false;
        }

        if (!clusterDefinitionComponent.validateEntries())
        	return false;
        
        
        // The untrimmed text is what gets validated and checked against existing deployments.
        String dataGridName = getDataGridName();
        try {
            ValidationUtils.checkServiceNameForValidation(dataGridName, "Data Grid name");
        } catch (InvalidServiceNameException exc) {
            this.showWarning(exc.getMessage());
            return false;
        }
        // The root is null until the panel sits inside a window, so it is looked up again while it
        // is still missing.
        if (_parentComponent == null) {
            initParentComponent();
        }

        /*verify credentials only if the selected GSM is secured*/
        boolean isSecuredService = gsmTable.isSelectedItemSecured();
        // Only a secured GSM needs credentials. If validateCredentials fails, validation stops
        // here.
        if (isSecuredService) {
            Authentication selGsmAuthentication = gsmTable.getAuthenticationOfSelectedGSM();
            ServiceItem selServiceItem = gsmTable.getSelectedServiceItem();
            if (!UIValidationUtils.validateCredentials(this._parentComponent, selGsmAuthentication, selServiceItem, gsmTable))
                return false;
        }
        
        try {
            // A name that the selected GSM has not deployed ends validation successfully.
            if (!getSelectedDeployAdmin().hasDeployed(dataGridName))
                return true;

            // The message is HTML so JOptionPane renders the name in bold blue.
            showWarning("<HTML>A Processing Unit named <FONT color=\"blue\"><B>" + dataGridName
                        + "</B></FONT> is already deployed, please choose a different name.<HTML>");
            return false;
        } catch (Exception e) {
            // If the deployment lookup throws, the error is logged and validation still passes.
            // The deploy step itself then meets whatever state the GSM is in.
            if (_logger.isErrorEnabled())
                _logger.error(e.toString(), e);
            return true;
        }
    }

    /**
     * Shows a modal warning that blocks until dismissed. A null parent lets JOptionPane fall back
     * to its default frame.
     */
    private void showWarning(String message) {
        if (this._parentComponent == null) {
            initParentComponent();
        }
        JOptionPane.showMessageDialog(this._parentComponent, message, "Data Grid Deployment", JOptionPane.WARNING_MESSAGE);
    }



    private void initParentComponent() {
        this._parentComponent = SwingUtilities.getRoot(this);
    }

    private void initComponents() {
        // Created first with the "partitioned" argument, but added to the layout near the end of
        // this method.
        clusterDefinitionComponent = new ClusterDefinitionComponent("partitioned",_deployKeyListener);
        
    	/* Main panel layout is a top/down BoxLayout */
        this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        
        // create space name label and add to panel
        final JLabel dataGridNameTextLabel = new JLabel("Space name:");
        // Setting both preferred and maximum size keeps each label at 150 by 24 under BoxLayout,
        // so the fields in every row line up.
        dataGridNameTextLabel.setPreferredSize(labelSize);
        dataGridNameTextLabel.setMaximumSize(labelSize);
        final Box dataGridNameBox = new Box(BoxLayout.X_AXIS);
        dataGridNameBox.add(Box.createHorizontalStrut(3));
        dataGridNameBox.add(dataGridNameTextLabel);
        dataGridNameBox.add(dataGridNameTextField);
        // The glue takes up extra width so the label and field stay pinned left.
        dataGridNameBox.add(Box.createHorizontalGlue());
        dataGridNameTextField.addKeyListener(_deployKeyListener);
        dataGridNameTextField.setPreferredSize(new Dimension(350,componentHeight));
        dataGridNameTextField.setMaximumSize(new Dimension(350,componentHeight));

        // create space schema label and combo and add to panel
        spaceSchemasCombo = new JComboBox(DeploymentHelper.getAllSpaceSchemas());
        spaceSchemasCombo.setPreferredSize(new Dimension(350,componentHeight));
        spaceSchemasCombo.setMaximumSize(new Dimension(350,componentHeight));
        final Box spaceSchemaBox = new Box(BoxLayout.X_AXIS);
        final JLabel spaceSchemaLabel = new JLabel("Space Schema:");
        spaceSchemaLabel.setPreferredSize(labelSize);
        spaceSchemaLabel.setMaximumSize(labelSize);
        spaceSchemaBox.add(Box.createHorizontalStrut(3));
        spaceSchemaBox.add(spaceSchemaLabel);
        spaceSchemaBox.add(spaceSchemasCombo);
        spaceSchemaBox.add(Box.createHorizontalGlue());
        
        // create secured space checkbox and add to panel
        final Box securedSpaceBox = new Box(BoxLayout.X_AXIS);
        securedSpaceBox.add(Box.createHorizontalStrut(3));
        securedSpaceBox.add(securedSpaceCB);
        securedSpaceBox.add(Box.createHorizontalGlue());
        
        // create user login boxes
        userLoginDetailsBox = new UserLoginDetailsBox(_deployKeyListener);
        // The login box starts in the checkbox's current state, which is unchecked and so
        // disabled. The listener below keeps the two in step after each toggle.
        userLoginDetailsBox.setEnabled(securedSpaceCB.isSelected());
        securedSpaceCB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent actionEvent) {
                userLoginDetailsBox.setEnabled(securedSpaceCB.isSelected());
            }
        });
        
        // create GSM Table
        final JScrollPane scrollPane = new JScrollPane(gsmTable);
        // A fixed 1000 by 150 viewport, so a long GSM list scrolls instead of growing the form.
        scrollPane.setPreferredSize(new Dimension(1000, 150));
        scrollPane.setMaximumSize(new Dimension(1000,150));
        final JLabel explLabel = new JLabel("Select a Grid Service Manager (GSM) for deployment:");
        final Box explBox = new Box(BoxLayout.X_AXIS);
        explBox.add(explLabel);
        explBox.add(Box.createHorizontalGlue());
        

        // The order of these add calls is the top-to-bottom order of the form. The struts set the
        // vertical gaps between rows.
        add(Box.createVerticalStrut(2));
        add(dataGridNameBox);
        add(Box.createVerticalStrut(5));
        add(spaceSchemaBox);
        add(Box.createVerticalStrut(5));
        add(securedSpaceBox);
        add(Box.createVerticalStrut(5));
        add(userLoginDetailsBox);
        add(Box.createVerticalStrut(5));
        add(clusterDefinitionComponent);
        add(Box.createVerticalStrut(10));
        add(explBox);
        add(Box.createVerticalStrut(2));
        add(scrollPane);
    }

    public String getDataGridName() {
        return dataGridNameTextField.getText();
    }

    public DeployAdmin getSelectedDeployAdmin() {
        return gsmTable.getSelectedDeployAdmin();
    }

    /**
     * Casts the selected item's service to GSM, so it relies on a row being selected.
     */
    public GSM getSelectedGSM() {
        final ServiceItem serviceItem = gsmTable.getSelectedServiceItem();
        return (GSM)serviceItem.service;
    }

    public ServiceItem getSelectedServiceItem() {
        return gsmTable.getSelectedServiceItem();
    }

    public String getSelectedGSMHostName() {
        final GSMTable.Item selItem = gsmTable.getSelectedItem();
        // Falls back to "Unknown" when the selected item carries no aInfo.
        return selItem.aInfo == null ? "Unknown" : selItem.aInfo.hostName;
    }

    /**
     * Returns exactly two wrappers, in this order: "Context", holding dataGridName, and "space",
     * holding the caller's properties plus the selected schema.
     */
    public List<BeanLevelWrapper>getWrappersList(Properties spaceProperties){
        /* create BeanLevelWrapper for the Context beanID and properties */
        BeanLevelWrapper contextBeanLevelWrapper = new BeanLevelWrapper("Context", true);
        Properties contextProperties = new Properties();
        contextProperties.setProperty("dataGridName", getDataGridName());
        contextBeanLevelWrapper.setProperties(contextProperties);
        
        /* create BeanLevelWrapper for the beanID space and properties, adding the space schema */

        BeanLevelWrapper spaceBeanLevelWrapper = new BeanLevelWrapper("space", false);

        // A null argument is replaced by an empty Properties. A non-null one is modified in place
        // and attached to the wrapper.
        if(spaceProperties == null){
            spaceProperties = new Properties();
        }

        String spaceSchema = getSpaceSchema();
        // Overwrites any schema value the caller already put under this key.
        spaceProperties.setProperty("gs.space.url.arg.schema", spaceSchema);
        spaceBeanLevelWrapper.setProperties(spaceProperties);

        List<BeanLevelWrapper> wrappersList = new ArrayList<BeanLevelWrapper>(2);
        wrappersList.add(contextBeanLevelWrapper);
        wrappersList.add(spaceBeanLevelWrapper);
        return wrappersList;
    }

    /**
     * Clears the table first, so repeated calls do not duplicate rows. Managing holders go through
     * addItemFirst and the rest through addItemLast.
     */
    public void addGSMs() {
        gsmTable.clear();
        final Repository.ProvisionMonitorHolder [] pmh = Repository.getInstance().getProvisionMonitorHolders();
        // The guard keeps the selection call off an empty table. With no holders, the table is
        // left empty with nothing selected.
        if (pmh.length > 0) {
            for (Repository.ProvisionMonitorHolder pmHolder : pmh) {
                ServiceItem serviceItem = pmHolder.getServiceItem();
                if (pmHolder.isManaging())
                    gsmTable.addItemFirst(serviceItem);
                else
                    gsmTable.addItemLast(serviceItem);
            }
            /* select the first GSM*/
            gsmTable.setRowSelectionInterval(0,0);
        }
    }

    public boolean isSpaceSecured() {
        return securedSpaceCB.isSelected();
    }
    
    private String getSpaceSchema() {
        return (String)spaceSchemasCombo.getSelectedItem();
    }

    /**
     * These getters pass the cluster component's values through as strings. Any parsing or range
     * checking is up to the caller.
     */
    public String getNumberOfClusterInstances() {
		return clusterDefinitionComponent.getNumberOfClusterInstances();
	}

	public String getNumberOfBackupClusterInstances() {
		return clusterDefinitionComponent.getNumberOfBackupClusterInstances();
	}
	
	public String getMaximumInstancesPerMachine() {
		return clusterDefinitionComponent.getMaximumInstancesPerMachine();
	}

	public String getMaximumInstancesPerVM() {
		return clusterDefinitionComponent.getMaximumInstancesPerVM();
	}


	public String getClusterSchemaName() {
		return clusterDefinitionComponent.getClusterSchemaName();
	}


	// ==============================
    // Fields:
	static final long serialVersionUID = 5450313128974476846L;

	/**
	 * Initialized at declaration, which runs before the constructor body, so these exist when
	 * initComponents uses them. spaceSchemasCombo, userLoginDetailsBox and
	 * clusterDefinitionComponent are assigned only inside initComponents.
	 */
	private JTextField dataGridNameTextField = new JTextField();
    private JComboBox spaceSchemasCombo;
    private JCheckBox securedSpaceCB = new JCheckBox("Secured Space", false);
    protected UserLoginDetailsBox userLoginDetailsBox;

    /**
     * The shared row height used for the labels, the name field and the schema combo.
     */
    private final int componentHeight = 24;
    private final Dimension labelSize = new Dimension(150, componentHeight);
    private GSMTable gsmTable = new GSMTable();
    private ClusterDefinitionComponent clusterDefinitionComponent;
    
    /**
     * The cached dialog parent, filled lazily by initParentComponent.
     */
    private Component _parentComponent;
    private KeyListener _deployKeyListener;

    /**
     * Logged under a fixed category name rather than this class.
     */
    private final static Logger _logger = LoggerFactory.getLogger("com.mileren.admin.ui");
}
