/*
 * Role list: each row is a RoleDetails with its name and a comma-separated list of its privileges,
 * loaded from the RoleManager. New, Edit and Duplicate are handed to the ManageSecurityFrame,
 * whose editors report back through addCreatedRole and addModifiedRole. Delete removes the role,
 * strips it from every user holding it, and then has the frame reread the users list.
 */
package com.mileren.admin.ui.security;

import com.mileren.security.Authority;
import com.mileren.security.directory.DirectoryManager;
import com.mileren.security.directory.RoleDetails;
import com.mileren.security.directory.RoleManager;
import com.mileren.security.directory.User;
import com.mileren.security.directory.UserDataAccessException;
import com.mileren.security.directory.UserDetails;
import com.mileren.security.directory.UserManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The directory's roles and their privileges. Deleting a role also takes it from the users who have it.
 */
public class RolesListPanel extends DirectoryListPanel<RoleDetails> {

	static final long serialVersionUID = 7786346390236003641L;

	private final RoleManager _roleManager;

	private final UserManager _userManager;

	public RolesListPanel(ManageSecurityFrame parentFrame, DirectoryManager directoryManager, RoleManager roleManager,
			UserManager userManager) {
		super(parentFrame, directoryManager, "role", "Role Name", "Privileges");
		_roleManager = roleManager;
		_userManager = userManager;
		// Called here rather than in the superclass, because load() needs _roleManager, which is
		// set only after the superclass constructor has run.
		refresh();
	}

	public void addCreatedRole(RoleDetails role) {
		put(role);
	}

	public void addModifiedRole(RoleDetails role) {
		put(role);
	}

	protected String getName(RoleDetails role) {
		return role.getRole();
	}

	protected Object getValue(RoleDetails role, int column) {
		if (column == 0)
			return role.getRole();
		StringBuilder privileges = new StringBuilder();
		for (Authority authority : role.getAuthorities()) {
			if (privileges.length() > 0)
				privileges.append(", ");
			// Privileges follow the order of the role's authorities: privileges named P1 and P2
			// give "P1, P2".
			privileges.append(authority.getPrivilege().name());
		}
		return privileges.toString();
	}

	protected List<RoleDetails> load() throws UserDataAccessException {
		return _roleManager.getRoles();
	}

	protected void newItem() {
		_parentManageSecurityFrame.newRole();
	}

	protected void edit(RoleDetails role) {
		_parentManageSecurityFrame.editRole(role);
	}

	protected void duplicate(RoleDetails role) {
		_parentManageSecurityFrame.duplicateRole(role);
	}

	protected void delete(RoleDetails role) throws UserDataAccessException {
		_roleManager.deleteRole(role.getRole());
		// Each user is read from the directory and rewritten only if its role names held this
		// role. The mutable copy is needed because a list from Arrays.asList cannot shrink, and
		// remove drops only the first match.
		for (UserDetails user : _userManager.getUsers()) {
			List<String> roles = new ArrayList<String>(Arrays.asList(user.getRoles()));
			if (roles.remove(role.getRole()))
				_userManager.updateUser(new User(user.getUsername(), user.getPassword(), roles.toArray(new String[0])));
		}
		// The users list shows role names, so it is reread to drop the deleted role.
		_parentManageSecurityFrame.refreshUsers();
	}
}
