/*
 * User editor panel: one of newUser, duplicateUser or editUser must run before it is shown, since
 * they set the mode, fill the fields and build one check box per directory role. Ticking a role
 * recomputes the read-only PermissionsBox from the checked roles' authorities. Create validates
 * the fields, builds a User from the name, password and checked role names, writes it with
 * createUser or updateUser by mode, closes the directory manager and reports the user to the
 * frame. On success, and on Cancel, the frame goes back to the lists view.
 */
package com.mileren.admin.ui.security;

import com.mileren.admin.ui.security.utils.PermissionsBox;
import com.mileren.security.Authority;
import com.mileren.security.directory.DirectoryManager;
import com.mileren.security.directory.RoleDetails;
import com.mileren.security.directory.RoleManager;
import com.mileren.security.directory.User;
import com.mileren.security.directory.UserDataAccessException;
import com.mileren.security.directory.UserDetails;
import com.mileren.security.directory.UserManager;
import com.torvelio.kernel.JSpaceUtilities;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Editor for creating, duplicating or updating a user: name, password and roles. The privileges the checked
 * roles grant are shown read-only. The mode chosen by newUser, duplicateUser or editUser decides whether Create
 * calls createUser or updateUser.
 */
public class UserPermissionsPanel extends JPanel implements ActionListener, ISecurityConstants {

	static final long serialVersionUID = -5011409226466440093L;

	final static Logger LOGGER = LoggerFactory.getLogger("com.mileren.admin.ui");

	private final ManageSecurityFrame _parentManageSecurityFrame;

	private final DirectoryManager _directoryManager;

	private final UserManager _userManager;

	private final RoleManager _roleManager;

	private final JTextField _userNameTextField = new JTextField();

	private final JPasswordField _passwordField = new JPasswordField();

	private final JPasswordField _confirmPasswordField = new JPasswordField();

	private final Box _rolesBox = new Box(BoxLayout.Y_AXIS);

	/** The role check boxes, by role, in the order shown. */
	private final Map<RoleDetails, JCheckBox> _roleCheckBoxes = new LinkedHashMap<RoleDetails, JCheckBox>();

	/**
	 * Read-only, so it only mirrors the privileges of the checked roles; it is created in init.
	 */
	private PermissionsBox _permissionsBox;

	private JButton _createButton;

	private JButton _cancelButton;

	/**
	 * Holds MODE_NEW, MODE_DUPLICATE or MODE_EDIT; only MODE_EDIT changes behaviour here.
	 */
	private short _mode;

	public UserPermissionsPanel(ManageSecurityFrame parentFrame, DirectoryManager directoryManager,
			UserManager userManager, RoleManager roleManager) {
		_parentManageSecurityFrame = parentFrame;
		_directoryManager = directoryManager;
		_userManager = userManager;
		_roleManager = roleManager;

		init();
	}

	private void init() {
		Box detailsBox = new Box(BoxLayout.Y_AXIS);
		detailsBox.add(Box.createVerticalStrut(5));
		addRow(detailsBox, "User Name:", _userNameTextField);
		addRow(detailsBox, "Password:", _passwordField);
		addRow(detailsBox, "Confirm Password:", _confirmPasswordField);

		JScrollPane rolesScrollPane = new JScrollPane(_rolesBox);
		rolesScrollPane.setBorder(BorderFactory.createTitledBorder("Roles"));
		// Passed true, so its check boxes are disabled and only showGrantedPrivileges sets them.
		_permissionsBox = new PermissionsBox(_parentManageSecurityFrame, true);
		// One row of two columns with a 5-pixel gap: roles on the left, privileges on the right.
		JPanel centerPanel = new JPanel(new GridLayout(1, 2, 5, 0));
		centerPanel.add(rolesScrollPane);
		centerPanel.add(_permissionsBox);

		_createButton = new JButton("Create");
		_cancelButton = new JButton("Cancel");
		Box buttonsBox = new Box(BoxLayout.X_AXIS);
		buttonsBox.add(Box.createHorizontalGlue());
		for (JButton button : new JButton[] { _createButton, _cancelButton }) {
			button.addActionListener(this);
			buttonsBox.add(button);
			buttonsBox.add(Box.createHorizontalStrut(15));
		}
		buttonsBox.add(Box.createHorizontalGlue());
		buttonsBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 5, 0));

		setLayout(new BorderLayout());
		add(detailsBox, BorderLayout.NORTH);
		add(centerPanel, BorderLayout.CENTER);
		add(buttonsBox, BorderLayout.SOUTH);
		setBorder(BorderFactory.createEmptyBorder(2, 3, 3, 2));
	}

	private static void addRow(Box box, String text, JTextField textField) {
		JLabel label = new JLabel(text);
		// The fixed label width of 130 pixels lines up the fields of all rows.
		label.setPreferredSize(new Dimension(130, 21));
		textField.setPreferredSize(new Dimension(270, 23));
		// The maximum height of 23 keeps the box layout from stretching the field vertically.
		textField.setMaximumSize(new Dimension(750, 23));
		Box rowBox = new Box(BoxLayout.X_AXIS);
		rowBox.add(Box.createHorizontalStrut(2));
		rowBox.add(label);
		rowBox.add(textField);
		rowBox.add(Box.createHorizontalGlue());
		box.add(rowBox);
		box.add(Box.createVerticalStrut(5));
	}

	public void newUser() {
		// A new user starts with no name, no password and no roles checked.
		load(MODE_NEW, "", "", new String[0]);
	}

	/**
	 * A duplicate keeps the roles; it needs its own name and password.
	 */
	public void duplicateUser(UserDetails user) {
		// A user named "ops" becomes "Copy_ops"; the empty password means one must be typed before
		// isDataValid passes.
		load(MODE_DUPLICATE, "Copy_" + user.getUsername(), "", user.getRoles());
	}

	/**
	 * The name identifies the user being updated, so it is locked.
	 */
	public void editUser(UserDetails user) {
		// The password fields get the stored password, so Update passes validation without
		// retyping it.
		load(MODE_EDIT, user.getUsername(), user.getPassword(), user.getRoles());
	}

	/**
	 * Fills the editor and reads the directory's roles again. If reading fails (as with no manager), the failure
	 * is logged and no roles are offered.
	 */
	private void load(short mode, String userName, String password, String[] roles) {
		_mode = mode;
		_createButton.setText(mode == MODE_EDIT ? "Update" : "Create");
		_userNameTextField.setText(userName);
		// In edit mode the field is locked and given the system control colour; otherwise it is
		// editable and white.
		_userNameTextField.setEditable(mode != MODE_EDIT);
		_userNameTextField.setBackground(mode == MODE_EDIT ? SystemColor.control : Color.WHITE);
		_passwordField.setText(password);
		_confirmPasswordField.setText(password);

		// The old check boxes and map entries are dropped first, so a reload does not add to the
		// previous user's roles.
		_rolesBox.removeAll();
		_roleCheckBoxes.clear();
		try {
			for (RoleDetails role : _roleManager.getRoles()) {
				// Checked when the role's name is among the user's role names. A user role that
				// matches no directory role gets no box, so it is dropped on save, since only
				// checked boxes are saved.
				JCheckBox checkBox = new JCheckBox(role.getRole(), Arrays.asList(roles).contains(role.getRole()));
				checkBox.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						showGrantedPrivileges();
					}
				});
				// Keyed in insertion order, so getCheckedRoles yields roles in the order getRoles
				// returned them.
				_roleCheckBoxes.put(role, checkBox);
				_rolesBox.add(checkBox);
			}
		}
		catch (Exception e) {
			if (LOGGER.isErrorEnabled())
				LOGGER.error(e.toString(), e);
		}
		// The box's children changed after it may already have been shown, so layout and painting
		// are renewed.
		_rolesBox.revalidate();
		_rolesBox.repaint();
		// Needed because setting a check box's state in its constructor fires no action, so the
		// privileges view would otherwise keep the previous user's state.
		showGrantedPrivileges();
		// Focus goes to the name field only when it can be edited.
		if (mode != MODE_EDIT)
			_userNameTextField.grabFocus();
	}

	private List<RoleDetails> getCheckedRoles() {
		List<RoleDetails> roles = new ArrayList<RoleDetails>();
		for (Map.Entry<RoleDetails, JCheckBox> entry : _roleCheckBoxes.entrySet()) {
			if (entry.getValue().isSelected())
				roles.add(entry.getKey());
		}
		return roles;
	}

	private void showGrantedPrivileges() {
		List<Authority> authorities = new ArrayList<Authority>();
		// Authorities shared by several roles are passed more than once; editAuthorities just
		// ticks the same box again.
		for (RoleDetails role : getCheckedRoles())
			authorities.addAll(Arrays.asList(role.getAuthorities()));
		_permissionsBox.editAuthorities(authorities.toArray(new Authority[authorities.size()]));
	}

	/**
	 * Blank names and names with a space are refused, and both passwords must be given and match.
	 */
	private boolean isDataValid() {
		// Only the first failing check is reported, in this order: blank name, a space in the
		// name, empty password, passwords that differ.
		String userName = _userNameTextField.getText();
		String message = null;
		if (JSpaceUtilities.isEmpty(userName, true))
			message = "Please provide a user name.";
		else if (userName.indexOf(' ') != -1)
			message = "The user name you have entered contains illegal characters.\n"
					+ "Please use alphanumeric characters, underscores and dashes.";
		else if (_passwordField.getPassword().length == 0)
			message = "Please provide a password.";
		else if (!Arrays.equals(_passwordField.getPassword(), _confirmPasswordField.getPassword()))
			message = "The passwords you have entered do not match.";

		if (message != null)
			JOptionPane.showMessageDialog(this, message, "Create User", JOptionPane.INFORMATION_MESSAGE);
		return message == null;
	}

	/**
	 * Returns true if the user was saved. On failure the view stays on this editor.
	 */
	private boolean createUser() {
		if (!isDataValid())
			return false;

		// Only role names are stored on the user, in check-box order.
		List<String> roles = new ArrayList<String>();
		for (RoleDetails role : getCheckedRoles())
			roles.add(role.getRole());
		// The name is taken exactly as typed, without trimming.
		User user = new User(_userNameTextField.getText(), String.valueOf(_passwordField.getPassword()),
				roles.toArray(new String[roles.size()]));

		// As in RolePermissionsPanel, the directory manager is closed after each successful write, then the list
		// is updated.
		try {
			// In edit mode the name field was locked, so updateUser targets the user that was
			// loaded; new and duplicate both create.
			if (_mode == MODE_EDIT) {
				_userManager.updateUser(user);
				// Reached only after the write returns; if it throws, the frame's list is not
				// updated and the editor stays open.
				_directoryManager.close();
				_parentManageSecurityFrame.addModifiedUser(user);
			}
			else {
				_userManager.createUser(user);
				_directoryManager.close();
				_parentManageSecurityFrame.addCreatedUser(user);
			}
			return true;
		}
		catch (UserDataAccessException exc) {
			JOptionPane.showMessageDialog(this, exc.getMessage(), "Create User", JOptionPane.INFORMATION_MESSAGE);
		}
		catch (Exception exc) {
			if (LOGGER.isErrorEnabled())
				LOGGER.error(exc.toString(), exc);
		}
		return false;
	}

	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();
		if (source.equals(_createButton)) {
			// The view changes only when the save succeeded, so the entered data stays for
			// correction.
			if (createUser())
				_parentManageSecurityFrame.showUsersAndRolesListsView();
		}
		else if (source.equals(_cancelButton)) {
			_parentManageSecurityFrame.showUsersAndRolesListsView();
		}
	}
}
