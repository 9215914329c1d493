package com.mileren.admin.ui.security.utils;

/**
 * Told on every edit of a name field whether the name is currently valid.
 */
public interface INameChangeListener {

	/**
	 * Called after each edit with the validity of the name as it stands at that moment.
	 */
	void nameChanged(boolean isValidName);
}
