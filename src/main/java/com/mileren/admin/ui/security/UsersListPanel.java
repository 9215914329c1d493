/*
 * User list: each row is a UserDetails with its name and comma-separated role names, loaded from
 * the UserManager. New, Edit and Duplicate go to the ManageSecurityFrame, whose editor reports
 * saved users back through addCreatedUser and addModifiedUser. refreshUsers rereads the whole
 * list, as the roles list asks for after deleting a role.
 */
package com.mileren.admin.ui.security;

import com.mileren.security.directory.DirectoryManager;
import com.mileren.security.directory.UserDataAccessException;
import com.mileren.security.directory.UserDetails;
import com.mileren.security.directory.UserManager;

import java.util.List;

/**
 * The directory's users and their roles.
 */
public class UsersListPanel extends DirectoryListPanel<UserDetails> {

	static final long serialVersionUID = -1360735066245786532L;

	private final UserManager _userManager;

	public UsersListPanel(ManageSecurityFrame parentFrame, DirectoryManager directoryManager, UserManager userManager) {
		super(parentFrame, directoryManager, "user", "User Name", "Roles");
		_userManager = userManager;
		// Called after _userManager is set, because load() needs it and the superclass constructor
		// runs first.
		refresh();
	}

	public void addCreatedUser(UserDetails user) {
		put(user);
	}

	public void addModifiedUser(UserDetails user) {
		put(user);
	}

	public void refreshUsers() {
		refresh();
	}

	protected String getName(UserDetails user) {
		return user.getUsername();
	}

	protected Object getValue(UserDetails user, int column) {
		if (column == 0)
			return user.getUsername();
		String[] roles = user.getRoles();
		StringBuilder text = new StringBuilder();
		// Roles {"r1", "r2"} give "r1, r2"; a user with no roles gets an empty cell.
		for (int i = 0; i < roles.length; i++) {
			if (i > 0)
				text.append(", ");
			text.append(roles[i]);
		}
		return text.toString();
	}

	protected List<UserDetails> load() throws UserDataAccessException {
		return _userManager.getUsers();
	}

	protected void newItem() {
		_parentManageSecurityFrame.newUser();
	}

	protected void edit(UserDetails user) {
		_parentManageSecurityFrame.editUser(user);
	}

	protected void duplicate(UserDetails user) {
		_parentManageSecurityFrame.duplicateUser(user);
	}

	protected void delete(UserDetails user) throws UserDataAccessException {
		// Only the directory entry is deleted here; the superclass removes the row after this
		// returns.
		_userManager.deleteUser(user.getUsername());
	}
}
