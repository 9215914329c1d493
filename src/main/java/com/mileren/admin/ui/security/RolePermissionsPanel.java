/*
 * Edits one role in the role card: RoleDetailsBox at the top holds the name, a PermissionsBox in
 * the center holds the authorities, and Create/Update and Cancel buttons sit at the bottom.
 * newRole, duplicateRole or editRole first clears both boxes, then sets mode 1, 2 or 3, then fills
 * them. Pressing the button validates both boxes, builds a Role, creates or updates it through the
 * RoleManager, closes the DirectoryManager and tells the parent frame, which adds it to the roles
 * list before returning to the list view. Name-change events from RoleDetailsBox enable or disable
 * the button as the user types.
 */
package com.mileren.admin.ui.security;

import com.mileren.admin.ui.security.utils.INameChangeListener;
import com.mileren.admin.ui.security.utils.PermissionsBox;
import com.mileren.security.Authority;
import com.mileren.security.directory.DirectoryManager;
import com.mileren.security.directory.Role;
import com.mileren.security.directory.RoleAlreadyExistsException;
import com.mileren.security.directory.RoleDetails;
import com.mileren.security.directory.RoleManager;
import com.mileren.security.directory.UserDataAccessException;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RolePermissionsPanel extends JPanel implements ActionListener, ISecurityConstants,
		INameChangeListener {

	static final long serialVersionUID = 6181626467078413939L;

	private JButton _createButton;

	private JButton _cancelButton;

	private PermissionsBox _permissionsBox;

	private RoleDetailsBox _roleDetailsBox;

	/**
	 * 1 for a new role, 2 for a duplicate, 3 for an edit. It is set only through setMode and
	 * decides between createRole and updateRole and the button label.
	 */
	private short _mode;

	private DirectoryManager _directoryManager;

	private RoleManager _roleManager;

	/**
	 * Result of the last createRole call: null after clear or after a failed save.
	 */
	private RoleDetails _newRole;

	final static Logger LOGGER = LoggerFactory.getLogger("com.mileren.admin.ui");

	private ManageSecurityFrame _parentManageSecurityFrame;

	public RolePermissionsPanel(ManageSecurityFrame parentFrame, DirectoryManager directoryManager,
			RoleManager roleManager) {
		this._parentManageSecurityFrame = parentFrame;
		this._directoryManager = directoryManager;
		this._roleManager = roleManager;

		init();
		setSize(700, 570);
	}

	private void init() {

		_roleDetailsBox = new RoleDetailsBox(_parentManageSecurityFrame);
		_roleDetailsBox.addNameChangeListener(this);

		Box buttonsBox = initButtonsBox();

		_permissionsBox = new PermissionsBox(_parentManageSecurityFrame, false);

		setLayout(new BorderLayout());
		add(_roleDetailsBox, BorderLayout.NORTH);
		add(_permissionsBox, BorderLayout.CENTER);
		add(buttonsBox, BorderLayout.SOUTH);
		setBorder(BorderFactory.createEmptyBorder(2, 3, 3, 2));
	}

	private Box initButtonsBox() {

		_createButton = new JButton("Create");
		_cancelButton = new JButton("Cancel");

		_createButton.addActionListener(this);
		_cancelButton.addActionListener(this);

		Dimension buttonSize = new Dimension(80, 23);

		_createButton.setPreferredSize(buttonSize);
		_cancelButton.setPreferredSize(buttonSize);

		Box buttonsBox = new Box(BoxLayout.X_AXIS);
		buttonsBox.add(Box.createHorizontalGlue());
		buttonsBox.add(_createButton);
		buttonsBox.add(Box.createHorizontalStrut(15));
		buttonsBox.add(_cancelButton);
		buttonsBox.add(Box.createHorizontalGlue());

		buttonsBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 5, 0));
		return buttonsBox;
	}

	/**
	 * The mode is passed on to the name box as well, so the name field's editability and the
	 * button label always change together.
	 */
	private void setMode(short mode) {
		_mode = mode;
		_roleDetailsBox.setMode(mode);

		switch (mode) {
		case 1:
		case 2:
			_createButton.setText("Create");
			break;
		case 3:
			_createButton.setText("Update");
			break;

		default:
			break;
		}
	}

	/**
	 * Returns null before touching the managers when either box fails validation; RoleDetailsBox
	 * shows its own dialog in that case. The authorities are copied into an array in list order,
	 * so a list of three gives an array of length three.
	 */
	private RoleDetails createRole() {
		if (!_roleDetailsBox.isDataValid(true) || !_permissionsBox.isDataValid()) {
			return null;
		}

		List<Authority> authoritiesList = _permissionsBox.getAuthorities();
		Authority[] authoritiesArray = new Authority[authoritiesList.size()];

		for (int i = 0, listSize = authoritiesList.size(); i < listSize; i++) {
			authoritiesArray[i] = authoritiesList.get(i);
		}

		String roleName = _roleDetailsBox.getRoleName();

		Role role = new Role(roleName, authoritiesArray);

		try {
			// Modes 1 and 2 create and mode 3 updates. The manager is closed and the frame
			// notified only after the save call returns, so a thrown exception skips both steps.
			switch (_mode) {
			case 1:
			case 2:
				_roleManager.createRole(role);
				_directoryManager.close();
				_parentManageSecurityFrame.addCreatedRole(role);

				break;

			case 3:
				_roleManager.updateRole(role);
				_directoryManager.close();
				_parentManageSecurityFrame.addModifiedRole(role);
				break;

			default:
				break;
			}

		}
		catch (RoleAlreadyExistsException exc) {
			JOptionPane.showMessageDialog(this, "Role [" + roleName
					+ "] is already in use. Please use a different username.", "Create Role",
					JOptionPane.INFORMATION_MESSAGE);
			role = null;
		}
		catch (UserDataAccessException exc) {
			if (LOGGER.isErrorEnabled())
				LOGGER.error(exc.toString(), exc);
			role = null;
		}
		catch (Exception exc) {
			if (LOGGER.isErrorEnabled())
				LOGGER.error(exc.toString(), exc);
			role = null;
		}

		_newRole = role;
		return _newRole;
	}

	public RoleDetails getNewRole() {
		return _newRole;
	}

	/**
	 * Resets the previous role and both boxes so nothing from an earlier edit carries into the
	 * next one.
	 */
	private void clear() {
		_newRole = null;
		_roleDetailsBox.clear();
		_permissionsBox.clear();
	}

	/**
	 * The mode is set before filling in the role, so the name is shown read-only and the button
	 * reads "Update". The role's current authorities are loaded for editing.
	 */
	public void editRole(RoleDetails role) {
		clear();
		setMode((short) 3);
		_roleDetailsBox.editRole(role);
		_permissionsBox.editAuthorities(role.getAuthorities());
	}

	/**
	 * Copies the source role's authorities under a "Copy_" name. Saving in mode 2 creates a
	 * separate role and leaves the source unchanged.
	 */
	public void duplicateRole(RoleDetails role) {
		clear();
		setMode((short) 2);
		_roleDetailsBox.duplicateRole(role);
		_permissionsBox.editAuthorities(role.getAuthorities());
	}

	/**
	 * No authorities are loaded, so the permissions box stays in its cleared state.
	 */
	public void newRole() {
		clear();
		setMode((short) 1);
		_roleDetailsBox.newRole();
	}

	/**
	 * Create returns to the list only when createRole succeeds, so a validation or save failure
	 * keeps the typed data on screen. Cancel leaves without saving or clearing, because every
	 * entry method clears first.
	 */
	public void actionPerformed(ActionEvent e) {

		Object source = e.getSource();

		if (source.equals(_createButton)) {
			if (createRole() != null)
				_parentManageSecurityFrame.showUsersAndRolesListsView();
		}
		else if (source.equals(_cancelButton)) {
			_parentManageSecurityFrame.showUsersAndRolesListsView();
		}
	}

	/**
	 * Called by RoleDetailsBox on each name edit, so an invalid name disables Create/Update until
	 * it is corrected.
	 */
	public void nameChanged(boolean isValidName) {
		_createButton.setEnabled(isValidName);
	}
}
