/*
 * Builds the vertically stacked panel where a user names a processing unit, optionally overrides
 * its name, sets security and cluster options, and picks a manager from a GSMTable. The name can
 * be typed, chosen from a list fetched from the selected manager, or browsed to as a jar, war or
 * zip file, or as a directory. addGSMs fills the table and selects row 0, and each selection
 * change or opening of the name drop-down reloads the name list. validateEntries should pass
 * before a caller reads the getters. The owning dialog is looked up from the component tree on
 * first need and cached.
 */
package com.mileren.admin.ui.grid.deploy;

import com.mileren.admin.ui.MainUI;
import com.mileren.admin.ui.grid.Repository;
import com.mileren.admin.ui.grid.deploy.utils.ClusterDefinitionComponent;
import com.mileren.admin.ui.grid.deploy.utils.UserLoginDetailsBox;
import com.mileren.admin.ui.grid.utils.DeploymentActionsManager;
import com.mileren.grid.gsm.GSM;
import com.mileren.internal.utils.UIValidationUtils;
import com.mileren.internal.utils.ValidationUtils;
import com.mileren.security.Authentication;
import com.torvelio.core.exception.InvalidServiceNameException;
import com.torvelio.kernel.JSpaceUtilities;
import com.torvelio.tools.cluster.FileFilterExt;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.StringTokenizer;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.text.JTextComponent;

import net.jini.core.lookup.ServiceItem;

import org.jini.rio.monitor.DeployAdmin;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Panel designed to choose a Processing Unit to deploy as well as a GSM to deploy it on. The Panel
 * has two main areas: 1. a text field to enter the Processing Unit Path 2. a table with a list of
 * available GSMs
 * 
 */
@SuppressWarnings("serial")
public class PUDeploymentPanel extends JPanel
{
	/** serialVersionUID. */
	static final long serialVersionUID = 4941608463113793891L;

	/**
	 * Made editable in initComponents, so the editor's text may be a typed name or a file path
	 * rather than one of the listed items.
	 */
	private JComboBox puNameComboBox = new JComboBox();
	private JTextField overridePUNameTextField = new JTextField();
	/**
	 * Shared row height so the label, combo, button and text field rows line up.
	 */
	private final int componentHeight = 24;

	/**
	 * Fixed label width so both name fields start at the same x position.
	 */
	private final Dimension labelSize = new Dimension(206, componentHeight);
	private GSMTable gsmTable = new GSMTable();

	private JCheckBox securedSpaceCB = new JCheckBox("Secured Space", false);
	protected UserLoginDetailsBox userLoginDetailsBox;

	/**
	 * Root dialog used as owner of warnings, credential prompts and the file chooser; null until
	 * initParentComponent runs, since the panel has no root until it is placed in a window.
	 */
	private JDialog _parentComponent;
	private DeployControl _deployControl;
	private ClusterDefinitionComponent clusterDefinitionComponent;
	private KeyListener _deployKeyListener;

	private JButton browseButton = new JButton("...");

	/**
	 * Shown in the chooser, then removed and re-added as the directory-only checkbox is toggled.
	 */
	private final FileFilterExt jarFilesFilter =
			new FileFilterExt(new String[] { "jar", "war", "zip" });
	/**
	 * Created on the first browse and reused afterwards, so its current directory and accessory
	 * persist between browses.
	 */
	private JFileChooser jarFileChooser;

	private MainUI _mainUI;
	private final static Logger _logger = LoggerFactory.getLogger("com.mileren.admin.ui");

	public PUDeploymentPanel(MainUI mainUI, DeployControl deployControl, KeyListener deployKeyListener)
	{
		_deployControl = deployControl;
		_deployKeyListener = deployKeyListener;
		_mainUI = mainUI;
		// initComponents reads _deployKeyListener and the other fields, so they must be assigned
		// before it runs.
		initComponents();// must be last
	}

	/**
	 * Validates the input on the panel, i.e. checks if the required fields are filled.
	 */
	public boolean validateEntries()
	{
		// A null or whitespace-only name is rejected before any other check.
		if (puNameComboBox.getSelectedItem() == null
				|| puNameComboBox.getSelectedItem().toString().trim().length() == 0)
		{
			showWarning("A Processing Unit Name must be provided");
			return false;
		}

		//first validate 'clustered' panel entries
		if (!clusterDefinitionComponent.validateEntries())
			return false;

		String overridePUName = getOverrideProcessingUnitName();
		String puName = getProcessingUnitName();
		// With a blank override, the unit name is checked as a service name unless it is an
		// existing file (for example "/tmp/app.jar" present on disk skips the check, "my pu" is
		// checked); with an override, only the override is checked.
		if (JSpaceUtilities.isEmpty(overridePUName,true))
		{
			if (!new File(puName).exists())//a path to an existing file is not checked as a service name
			{
				try
				{
					ValidationUtils.checkServiceNameForValidation(puName, "Processing Unit name");
				}
				catch (InvalidServiceNameException exc)
				{
					showWarning(exc.getMessage());
					return false;
				}

			}
		}
		else
		{
			try
			{
				ValidationUtils.checkServiceNameForValidation(overridePUName, "Override Processing Unit name");
			}
			catch (InvalidServiceNameException exc)
			{
				showWarning(exc.getMessage());
				return false;
			}

		}


		//then validate that user has entered correct GSM username/password of secured GSM.
		if (_parentComponent == null)
			initParentComponent();

		// Only a secured manager triggers the credential check; a false result from
		// validateCredentials stops validation.
		boolean isSecuredService = gsmTable.isSelectedItemSecured();
		if(isSecuredService)
		{
			Authentication selGsmAuthentication = gsmTable.getAuthenticationOfSelectedGSM();
			ServiceItem selServiceItem = gsmTable.getSelectedServiceItem();
			if(!UIValidationUtils.validateCredentials(_parentComponent, selGsmAuthentication, selServiceItem, gsmTable))
			{
				return false;
			}
		}

		// Name that will actually be deployed: a non-blank override wins, so puName "/tmp/app.jar"
		// with override "app1" gives "app1".
		String actualPUName = JSpaceUtilities.isEmpty(overridePUName,true) ? puName: overridePUName;

		try
		{
			// True is returned only when the selected manager reports this name as not deployed;
			// otherwise the warning below is shown and the method ends with false.
			if (!getSelectedDeployAdmin().hasDeployed(actualPUName))
				return true;

			showWarning("<HTML>A Processing Unit named <FONT color=\"blue\"><B>" + actualPUName
					+ "</B></FONT> is already deployed, please choose a different name.<HTML>");
		}
		catch (Exception e)
		{
			// Any failure while asking the manager is logged and does not block the deployment.
			if (_logger.isErrorEnabled()){
				_logger.error(e.toString(),e);
			}
			return true;
		}

		return false;
	}

	private void showWarning(String message)
	{
		if (_parentComponent == null)
			initParentComponent();

		JOptionPane.showMessageDialog(_parentComponent, // parentComponent
				message, "Processing Unit Application", JOptionPane.WARNING_MESSAGE);
	}

	private void initParentComponent()
	{
		// The cast requires the panel to sit inside a JDialog.
		_parentComponent = (JDialog) SwingUtilities.getRoot(this);
	}

	private void initComponents()
	{
		// Receives the same key listener as the name fields so keys typed in its fields reach the
		// deploy control too.
		clusterDefinitionComponent = new ClusterDefinitionComponent(_deployKeyListener);

		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

		final JLabel puNameTextLabel = new JLabel("Processing Unit:");

		// Key events go to the editor component, not the combo itself, so the listener is attached
		// there to catch typing in the editable combo.
		puNameComboBox.getEditor().getEditorComponent().addKeyListener(_deployKeyListener);
		overridePUNameTextField.addKeyListener(_deployKeyListener);

		puNameTextLabel.setPreferredSize(labelSize);
		puNameTextLabel.setMaximumSize(labelSize);
		puNameTextLabel.setMinimumSize(labelSize);

		// Combo 278 plus strut 2 plus button 30 gives 310, the override field's width, so the two
		// rows end at the same edge.
		puNameComboBox.setPreferredSize(new Dimension(278, componentHeight));
		puNameComboBox.setMaximumSize(new Dimension(278, componentHeight));

		overridePUNameTextField.setPreferredSize(new Dimension(310, componentHeight));
		overridePUNameTextField.setMaximumSize(new Dimension(310, componentHeight));

		browseButton.setPreferredSize(new Dimension(30, componentHeight));
		browseButton.setMaximumSize(new Dimension(30, componentHeight));
		browseButton.setToolTipText("Select Processing Unit jar file");
		browseButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent event)
			{
				selectPUJarFile();
			}
		});

		final Box puNameBox = new Box(BoxLayout.X_AXIS);

		puNameBox.add(Box.createHorizontalStrut(3));
		puNameBox.add(puNameTextLabel);
		puNameBox.add(puNameComboBox);
		puNameBox.add(Box.createHorizontalStrut(2));
		puNameBox.add(browseButton);
		puNameBox.add(Box.createHorizontalGlue());

		final JLabel overridePUNameTextLabel = new JLabel("Override Processing Unit name:");

		overridePUNameTextLabel.setPreferredSize(labelSize);
		overridePUNameTextLabel.setMaximumSize(labelSize);
		overridePUNameTextLabel.setMinimumSize(labelSize);

		final Box overridePUNameBox = new Box(BoxLayout.X_AXIS);

		overridePUNameBox.add(Box.createHorizontalStrut(3));
		overridePUNameBox.add(overridePUNameTextLabel);
		overridePUNameBox.add(overridePUNameTextField);
		overridePUNameBox.add(Box.createHorizontalGlue());

		puNameComboBox.setEditable(true);

		final Box securedSpaceBox = new Box(BoxLayout.X_AXIS);

		securedSpaceBox.add(Box.createHorizontalStrut(3));
		securedSpaceBox.add(securedSpaceCB);
		securedSpaceBox.add(Box.createHorizontalGlue());

		userLoginDetailsBox = new UserLoginDetailsBox(_deployKeyListener);

		// Syncs the login fields with the initially unchecked box, so they start disabled; the
		// listener below keeps them in step.
		userLoginDetailsBox.setEnabled(securedSpaceCB.isSelected());

		securedSpaceCB.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent actionEvent)
			{
				userLoginDetailsBox.setEnabled(securedSpaceCB.isSelected());
			}
		});

		// Each selection change reloads the name list from the newly selected manager; addGSMs
		// triggers this when it selects row 0.
		gsmTable.getSelectionModel().addListSelectionListener(new ListSelectionListener()
		{
			public void valueChanged(ListSelectionEvent e)
			{
				DeployAdmin deployAdmin = gsmTable.getSelectedDeployAdmin();

				updatePUList(deployAdmin);
			}
		});

		puNameComboBox.addPopupMenuListener(new PopupMenuListener()
		{
			public void popupMenuCanceled(PopupMenuEvent e)
			{
			}

			public void popupMenuWillBecomeInvisible(PopupMenuEvent e)
			{
			}

			// The list is also reloaded just before the drop-down opens, so it shows the manager's
			// current units.
			public void popupMenuWillBecomeVisible(PopupMenuEvent e)
			{
				DeployAdmin deployAdmin = gsmTable.getSelectedDeployAdmin();

				updatePUList(deployAdmin);
			}
		});

		final JScrollPane scrollPane = new JScrollPane(gsmTable);

		scrollPane.setPreferredSize(new Dimension(1000, 150));
		scrollPane.setMaximumSize(new Dimension(1000, 150));

		final JLabel explLabel = new JLabel("Select a Grid Service Manager (GSM) for deployment:");

		final Box explBox = new Box(BoxLayout.X_AXIS);

		explBox.add(explLabel);
		explBox.add(Box.createHorizontalGlue());

		// Rows are stacked top to bottom in this order, separated by fixed vertical gaps.
		add(Box.createVerticalStrut(2));
		add(puNameBox);
		add(Box.createVerticalStrut(4));
		add(overridePUNameBox);
		add(Box.createVerticalStrut(4));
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

	private void selectPUJarFile()
	{
		if (jarFileChooser == null)
		{
			try
			{
				if (_parentComponent == null)
					initParentComponent();

				// Wait cursor while the chooser is built; the finally block restores the default
				// cursor even if construction throws.
				_parentComponent.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				// Starts in the last deploy path kept by the shared DeploymentActionsManager for
				// this MainUI.
				jarFileChooser = new JFileChooser(DeploymentActionsManager.getInstance(_mainUI).getLastDeployPath());

				// The accessory starts unchecked (false), matching FILES_ONLY mode set below.
				jarFileChooser.setAccessory(new FileChooserAddition(jarFileChooser, false));
				jarFileChooser.addChoosableFileFilter(jarFilesFilter);

				//Selection is only files
				jarFileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
				jarFileChooser.setPreferredSize(new Dimension(650, 340));
			}

			finally
			{
				_parentComponent.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			}
		}

		//if approved the selected file becomes the processing unit name
		int selectedOption = jarFileChooser.showDialog(_parentComponent, "Select");

		// On approval the absolute path becomes the next starting path and the file's path is
		// placed in the combo as the unit name; cancel leaves both unchanged.
		if (selectedOption == JFileChooser.APPROVE_OPTION)
		{
			final File selectedJarFile = jarFileChooser.getSelectedFile();

			if (selectedJarFile != null)
			{
				final String path = selectedJarFile.getAbsolutePath();

				DeploymentActionsManager.getInstance(_mainUI).setLastDeployPath(path);
				puNameComboBox.setSelectedItem(selectedJarFile.getPath());
			}
		}
	}

	public String getProcessingUnitName()
	{
		// Returns an empty string when nothing is selected, so callers never receive null.
		return puNameComboBox.getSelectedItem() == null ? ""
				: puNameComboBox.getSelectedItem().toString();
	}
	
	public String getOverrideProcessingUnitName()
	{
		return overridePUNameTextField.getText();
	}

	public DeployAdmin getSelectedDeployAdmin()
	{
		return gsmTable.getSelectedDeployAdmin();
	}

	public GSM getSelectedGSM()
	{
		// Casts the selected item's service object to GSM; requires a selected row.
		return (GSM) gsmTable.getSelectedServiceItem().service;
	}

	public ServiceItem getSelectedServiceItem()
	{
		return gsmTable.getSelectedServiceItem();
	}

	public String getSelectedGSMHostName()
	{
		GSMTable.Item item = gsmTable.getSelectedItem();

		// Falls back to "Unknown" when the item carries no host info.
		return item.aInfo == null ? "Unknown" : item.aInfo.hostName;
	}

	public void addGSMs()
	{
		// Clearing first keeps repeated calls from adding the same managers twice.
		gsmTable.clear();

		final Repository.ProvisionMonitorHolder pmh[] = Repository.getInstance().getProvisionMonitorHolders();

		// With no holders the table stays empty and no row is selected, since selecting row 0 of
		// an empty table would fail.
		if (pmh.length > 0)
		{
			for (Repository.ProvisionMonitorHolder pmHolder : pmh)
			{
				final ServiceItem serviceItem = pmHolder.getServiceItem();

				// Managing holders go to the top, so the row selected below is a managing one
				// whenever any exists.
				if (pmHolder.isManaging())
					gsmTable.addItemFirst(serviceItem);
				else
					gsmTable.addItemLast(serviceItem);
			}

			// Selecting row 0 fires the selection listener, which loads that manager's unit names.
			gsmTable.setRowSelectionInterval(0, 0);
		}

	}
	
	public boolean isSpaceSecured(){
		return securedSpaceCB.isSelected();
	}
	
	public String getNumberOfClusterInstances() {
		return clusterDefinitionComponent.getNumberOfClusterInstances();
	}

	public String getNumberOfBackupClusterInstances() {
		return clusterDefinitionComponent.getNumberOfBackupClusterInstances();
	}

	public String getClusterSchemaName() {
		return clusterDefinitionComponent.getClusterSchemaName();
	}

	public String getMaximumInstancesPerMachine() {
		return clusterDefinitionComponent.getMaximumInstancesPerMachine();
	}

	public String getMaximumInstancesPerVM() {
		return clusterDefinitionComponent.getMaximumInstancesPerVM();
	}
	
	private void updatePUList(DeployAdmin deployAdmin)
	{
		// Nothing to load when no manager is selected.
		if (deployAdmin == null)
			return;

		// The wait cursor is shown on the deploy control's dialog rather than _parentComponent.
		JDialog parentDialog = _deployControl.getDialog();

		try
		{
			parentDialog.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

			// Reads the editor text rather than the selected item, so a typed but uncommitted name
			// is kept.
			String selectedPUName =
					((JTextComponent) puNameComboBox.getEditor().getEditorComponent()).getText();

			// Stays true only when the typed text is non-blank and matches none of the current
			// items; such text is written back into the editor after the reload.
			boolean addFirstComboItem = true;

			if (!JSpaceUtilities.isEmpty(selectedPUName,true))
			{
				int itemsCount = puNameComboBox.getItemCount();

				for (int index = 0; index < itemsCount; index++)
				{
					if (puNameComboBox.getItemAt(index).equals(selectedPUName))
					{
						addFirstComboItem = false;
						break;
					}
				}
			}
			else
				addFirstComboItem = false;

			// The list is rebuilt from scratch on every reload.
			puNameComboBox.removeAllItems();

			StringTokenizer tokenizer;
			String puName;

			final URL listPU = new URL(new URL(deployAdmin.getDeployURL()), "list-pu");
			final BufferedReader reader =
					new BufferedReader(new InputStreamReader(listPU.openStream()));
			String line;

			try
			{
				while ((line = reader.readLine()) != null)
				{
					// Each response line is tab-separated and only its first field, the unit name,
					// is used: "pu1\tx\ty" adds "pu1".
					tokenizer = new StringTokenizer(line, "\t");
					puName = tokenizer.nextToken();
					puNameComboBox.addItem(puName);
				}
			}
			finally
			{
				// Closes the stream whether reading ends normally or throws.
				reader.close();
			}

			// Reselects the user's text so the reload does not lose what was typed.
			if (!JSpaceUtilities.isEmpty(selectedPUName,true))
				puNameComboBox.setSelectedItem(selectedPUName);

			if (addFirstComboItem)
				((JTextComponent) puNameComboBox.getEditor().getEditorComponent()).setText(selectedPUName);
		}
		catch (Exception e)
		{
			// Network or URL failures are logged; the combo keeps whatever names were read before
			// the failure.
			if (_logger.isErrorEnabled()){
				_logger.error(e.toString(),e);
			}
		}
		finally
		{
			parentDialog.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		}

	}

	//---------------------inner classes----------------------------------------------------------------------
	/**
	 * This class is used as an addition to the file chooser. The added component is a checkbox that
	 * lets the user to choose only folder
	 */
	public class FileChooserAddition extends JPanel
	{
		/**
		 * Toggles the chooser between files-only mode with the archive filter and directories-only
		 * mode without it.
		 */
		private JCheckBox checkBox;

		/**
		 * @param fileChooser the fileChooser
		 * @param selectDirectoryOnly if true only directories will be selected
		 */
		public FileChooserAddition(final JFileChooser fileChooser, boolean selectDirectoryOnly)
		{
			setLayout(new BorderLayout());
			// Initial checked state comes from the caller; 'd' is the keyboard mnemonic.
			checkBox = new JCheckBox("<HTML>Select<BR>directory only</HTML>", selectDirectoryOnly);
			checkBox.setMnemonic('d');

			JPanel checkBoxPanel = new JPanel();

			checkBoxPanel.setLayout(new BoxLayout(checkBoxPanel, BoxLayout.X_AXIS));
			checkBoxPanel.add(Box.createHorizontalStrut(5));
			checkBoxPanel.add(checkBox);

			Dimension dim = new Dimension(100, 40);

			checkBoxPanel.setPreferredSize(dim);
			checkBoxPanel.setMaximumSize(dim);
			add(checkBoxPanel, BorderLayout.SOUTH);

			checkBox.addItemListener(new ItemListener()
			{
				public void itemStateChanged(ItemEvent e)
				{
					// Mode is set through the passed chooser while the filter calls use the outer
					// jarFileChooser field; both refer to the same chooser, because
					// selectPUJarFile assigns the field before it builds this accessory.
					if (e.getStateChange() == ItemEvent.SELECTED)
					{
						fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
						jarFileChooser.removeChoosableFileFilter(jarFilesFilter);
					}
					else
					{
						fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
						jarFileChooser.addChoosableFileFilter(jarFilesFilter);
					}
				}
			});
		}

		public void setCheckBoxEnabled(boolean enable)
		{
			checkBox.setEnabled(enable);
		}
	}
}
