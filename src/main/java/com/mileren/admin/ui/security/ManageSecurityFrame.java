/*
 * Shows a window for managing users and roles that switches, through a CardLayout, between a
 * tabbed list view (Users and Roles tabs) and two editor cards, one for user permissions and one
 * for role permissions. The child panels get this frame back and call its public methods: the list
 * panels open an editor through the new, edit and duplicate methods, and the editors push saved
 * entries into the list panels through the add methods and return with showUsersAndRolesListsView.
 * Each editor-opening method shows the card, sets the window title, then hands the entity to the
 * panel, which clears and refills itself. The directory, user and role managers are shared by
 * reference with every panel.
 */
package com.mileren.admin.ui.security;

import com.mileren.admin.ui.MainUI;
import com.mileren.admin.ui.util.UIHelper;
import com.mileren.security.directory.DirectoryManager;
import com.mileren.security.directory.RoleDetails;
import com.mileren.security.directory.RoleManager;
import com.mileren.security.directory.UserDetails;
import com.mileren.security.directory.UserManager;
import com.jgoodies.looks.plastic.Plastic3DLookAndFeel;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Image;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ManageSecurityFrame extends JFrame {

	static final long serialVersionUID = 4334394983483187710L;

	private RolesListPanel _rolesListPanel;

	private UsersListPanel _usersListPanel;

	private JTabbedPane _tabbedPane = new JTabbedPane();

	private UserPermissionsPanel _userPermissionsPanel;

	private RolePermissionsPanel _rolePermissionsPanel;

	/**
	 * Card keys: each is the name given to one card in init and passed to CardLayout.show, so a
	 * key must match in both places; CardLayout.show does nothing for a name it does not know.
	 */
	private static final String USERS_ROLES_LIST_VIEW = "UserRoles_Lists_View";
	private static final String USERS_DETAILS_VIEW = "User_Details_View";
	private static final String ROLES_DETAILS_VIEW = "Roles_Details_View";

	private DirectoryManager _directoryManager;

	private UserManager _userManager;

	private RoleManager _roleManager;

	private CardLayout _cardLayout;

	private JPanel _cardPanel;

	/**
	 * Window titles set by the view-switching methods; new and duplicate both use the create title
	 * because both produce a new entity.
	 */
	private static final String MANAGE_USERS_ROLES_TITLE = "Manage Users/Roles";
	private static final String CREATE_NEW_USER_TITLE = "Create New User";
	private static final String CREATE_NEW_ROLE_TITLE = "Create New Role";
	private static final String EDIT_USER_TITLE = "Edit User";
	private static final String EDIT_ROLE_TITLE = "Edit Role";
	static final Logger LOGGER = LoggerFactory.getLogger("com.mileren.admin.ui");

	/**
	 * The managers are stored before init runs because init passes them to the child panels.
	 * setSize comes before setLocationRelativeTo so the window is placed using its final size, and
	 * DISPOSE_ON_CLOSE frees only this window when it closes.
	 */
	public ManageSecurityFrame(JFrame parentFrame,
			DirectoryManager directoryManager, UserManager userManager,
			RoleManager roleManager) {
		super(MANAGE_USERS_ROLES_TITLE);

		this._directoryManager = directoryManager;
		this._userManager = userManager;
		this._roleManager = roleManager;

		ImageIcon jSpacesIconImage = UIHelper.getImageIcon("image/browser/jspacesIcon.png");
		Image logoImage = jSpacesIconImage.getImage();
		setIconImage(logoImage);

		init();
		setSize(1000, 500);
		setLocationRelativeTo(parentFrame);
		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
	}

	/**
	 * The tabbed list view is the first card added, so CardLayout shows it when the frame first
	 * opens.
	 */
	private void init() {

		_cardLayout = new CardLayout();
		_cardPanel = new JPanel(_cardLayout);
		getContentPane().add(_cardPanel, BorderLayout.CENTER);

		_tabbedPane = new JTabbedPane();
		_cardPanel.add(_tabbedPane, USERS_ROLES_LIST_VIEW);

		_usersListPanel = new UsersListPanel(this, _directoryManager, _userManager);

		_tabbedPane.add(_usersListPanel, "Users");

		_rolesListPanel = new RolesListPanel(this, _directoryManager, _roleManager, _userManager);
		_tabbedPane.add(_rolesListPanel, "Roles");

		_userPermissionsPanel = new UserPermissionsPanel(this, _directoryManager, _userManager, _roleManager);
		_cardPanel.add(_userPermissionsPanel, USERS_DETAILS_VIEW);

		_rolePermissionsPanel = new RolePermissionsPanel(this, _directoryManager, _roleManager);
		_cardPanel.add(_rolePermissionsPanel, ROLES_DETAILS_VIEW);

	}

	/**
	 * A duplicate opens the role editor in create mode, with the source role's data already filled
	 * in by the panel.
	 */
	public void duplicateRole(RoleDetails role) {
		showRolePermissionsView();
		setTitle(CREATE_NEW_ROLE_TITLE);
		_rolePermissionsPanel.duplicateRole(role);
	}

	public void editRole(RoleDetails role) {
		showRolePermissionsView();
		setTitle(EDIT_ROLE_TITLE);
		_rolePermissionsPanel.editRole(role);
	}

	public void newRole() {
		showRolePermissionsView();
		setTitle(CREATE_NEW_ROLE_TITLE);
		_rolePermissionsPanel.newRole();
	}

	public void duplicateUser(UserDetails user) {
		showUserPermissionsView();
		setTitle(CREATE_NEW_USER_TITLE);
		_userPermissionsPanel.duplicateUser(user);
	}

	public void editUser(UserDetails user) {
		showUserPermissionsView();
		setTitle(EDIT_USER_TITLE);
		_userPermissionsPanel.editUser(user);
	}

	public void newUser() {
		showUserPermissionsView();
		setTitle(CREATE_NEW_USER_TITLE);
		_userPermissionsPanel.newUser();
	}

	private void showUserPermissionsView() {
		_cardLayout.show(_cardPanel, USERS_DETAILS_VIEW);
	}

	private void showRolePermissionsView() {
		_cardLayout.show(_cardPanel, ROLES_DETAILS_VIEW);
	}

	/**
	 * Called by the editor panels on cancel or after a successful save; it restores the list card
	 * and the default title.
	 */
	public void showUsersAndRolesListsView() {
		_cardLayout.show(_cardPanel, USERS_ROLES_LIST_VIEW);
		setTitle(MANAGE_USERS_ROLES_TITLE);
	}

	public void closeWindow() {
		dispose();
	}

	/**
	 * Uses the look-and-feel class named by the system property when one is set. If applying it
	 * throws anything, the error is logged (the full trace only at debug level) and Plastic3D is
	 * used instead. Plastic3D is also used when the property is absent. An
	 * UnsupportedLookAndFeelException from the fallback itself is passed on to the caller.
	 */
	private static void setLookAndFeel() throws UnsupportedLookAndFeelException {
		String lookAndFeelClassName = System.getProperty("com.gs.ui.laf.classname");
		if (lookAndFeelClassName != null) {
			try {
				UIManager.setLookAndFeel(lookAndFeelClassName);
			}
			catch (Throwable e) {
				if (LOGGER.isDebugEnabled())
					LOGGER.debug(e.toString(), e);
				LOGGER.info("Because an error with setting \"" + lookAndFeelClassName + "\" Look&Feel the \""
						+ Plastic3DLookAndFeel.class.getName() + "\" Look&Feel class will be used.");
				UIManager.setLookAndFeel(new Plastic3DLookAndFeel());
			}
		}
		else {
			UIManager.setLookAndFeel(new Plastic3DLookAndFeel());
		}
	}

	/**
	 * The add methods and refreshUsers forward to the list panels, so an entity saved in an editor
	 * card shows up in the list once the list view is shown again.
	 */
	public void addCreatedUser(UserDetails user) {
		_usersListPanel.addCreatedUser(user);
	}

	public void addModifiedUser(UserDetails user) {
		_usersListPanel.addModifiedUser(user);
	}

	public void addCreatedRole(RoleDetails role) {
		_rolesListPanel.addCreatedRole(role);
	}

	public void addModifiedRole(RoleDetails role) {
		_rolesListPanel.addModifiedRole(role);
	}

	public void refreshUsers() {
		_usersListPanel.refreshUsers();
	}

	/**
	 * Starts the frame on its own. A look-and-feel failure is only printed, so the window still
	 * opens with the default look.
	 */
	public static void main(String[] args) {
		try {
			MainUI.setLookAndFeel();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		final ManageSecurityFrame frame = new ManageSecurityFrame(new JFrame(), null, null, null);

		frame.setVisible(true);
	}
}
