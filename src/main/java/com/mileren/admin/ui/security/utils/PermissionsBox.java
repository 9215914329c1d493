/*
 * Privilege chooser: the constructor builds one titled row of check boxes for each privilege group
 * in Authority.PRIVILEGES and records each box by its Privilege. getAuthorities reads the ticked
 * boxes back as authorities, editAuthorities and clear set them, and isDataValid requires at least
 * one tick. In a read-only box the check boxes are disabled, so their state changes only through
 * editAuthorities and clear.
 */
package com.mileren.admin.ui.security.utils;

import com.mileren.security.Authority;
import com.mileren.security.authorities.Privilege;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * One check box per privilege, grouped by kind. A read-only box only shows the privileges it is given.
 */
public class PermissionsBox extends Box {

	static final long serialVersionUID = -2795130475524906416L;

	private final JFrame _parentFrame;

	/**
	 * Kept in construction order, so getAuthorities returns authorities group by group, as built.
	 */
	private final Map<Privilege, JCheckBox> _checkBoxes = new LinkedHashMap<Privilege, JCheckBox>();

	public PermissionsBox(JFrame parentFrame, boolean isReadOnly) {
		super(BoxLayout.Y_AXIS);
		_parentFrame = parentFrame;

		for (Privilege[] privileges : Authority.PRIVILEGES) {
			// The group's title comes from its first privilege's class, so every group must hold
			// at least one privilege.
			Box groupBox = new Box(BoxLayout.X_AXIS);
			// e.g. "GridPrivilege" gives "Grid Privileges".
			groupBox.setBorder(BorderFactory.createTitledBorder(
					privileges[0].getClass().getSimpleName().replace("Privilege", " Privileges")));
			for (Privilege privilege : privileges) {
				JCheckBox checkBox = new JCheckBox(privilege.name());
				checkBox.setEnabled(!isReadOnly);
				_checkBoxes.put(privilege, checkBox);
				groupBox.add(checkBox);
			}
			groupBox.add(Box.createHorizontalGlue());
			add(groupBox);
		}
		add(Box.createVerticalGlue());
		setBorder(BorderFactory.createTitledBorder("Privileges"));
	}

	public List<Authority> getAuthorities() {
		List<Authority> authorities = new ArrayList<Authority>();
		for (Map.Entry<Privilege, JCheckBox> entry : _checkBoxes.entrySet()) {
			if (entry.getValue().isSelected())
				authorities.add(entry.getKey().toAuthority());
		}
		return authorities;
	}

	/**
	 * Shows exactly the given authorities as selected.
	 */
	public void editAuthorities(Authority[] authorities) {
		// Cleared first, so boxes whose privilege is not in the array end up unticked.
		clear();
		for (Authority authority : authorities) {
			JCheckBox checkBox = _checkBoxes.get(authority.getPrivilege());
			// Privileges that have no box here are skipped.
			if (checkBox != null)
				checkBox.setSelected(true);
		}
	}

	public void clear() {
		for (JCheckBox checkBox : _checkBoxes.values())
			checkBox.setSelected(false);
	}

	/**
	 * At least one privilege must be selected; otherwise the user is told so.
	 */
	public boolean isDataValid() {
		if (getAuthorities().isEmpty()) {
			JOptionPane.showMessageDialog(_parentFrame, "Please select at least one privilege.", "Privileges",
					JOptionPane.INFORMATION_MESSAGE);
			return false;
		}
		return true;
	}
}
