/*
 * Holds the role-name field of the role editor: a single label and text field in a vertical box.
 * Every change to the field's document tells each registered listener whether the name currently
 * passes isDataValid, with dialogs suppressed. RolePermissionsPanel uses this to enable or disable
 * its create button. setMode turns editing of the name on or off, and editRole, duplicateRole,
 * newRole and clear fill or reset the field.
 */
package com.mileren.admin.ui.security;

import com.mileren.admin.ui.security.utils.INameChangeListener;
import com.mileren.security.directory.RoleDetails;
import com.torvelio.kernel.JSpaceUtilities;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.SystemColor;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class RoleDetailsBox extends Box implements ISecurityConstants {

	static final long serialVersionUID = -6958256148274895909L;

	private JTextField _roleNameTextField;

	private JFrame _parentFrame;

	/**
	 * Labels have a fixed 85-pixel width and can grow to 470. Text fields prefer 270 pixels,
	 * stretch up to 750 and shrink to 20. Heights stay fixed at 21 and 23 so the vertical
	 * BoxLayout does not stretch the row.
	 */
	private static final Dimension labelSize = new Dimension(85, 21);

	private static final Dimension maxLabelSize = new Dimension(470, 21);

	private static final Dimension textFieldSize = new Dimension(270, 23);

	private static final Dimension maxTextFieldSize = new Dimension(750, 23);
	
	private static final Dimension minTextFieldSize = new Dimension(20, 23);

	/**
	 * Listeners are notified in the order they were added. A listener added twice is notified
	 * twice.
	 */
	private List<INameChangeListener> _nameListenersList = new ArrayList<INameChangeListener>();

	/**
	 * Width in pixels of the strut placed before the label.
	 */
	private final static int LEFT_ALLIGN = 2;

	public RoleDetailsBox(JFrame parentFrame) {
		super(BoxLayout.Y_AXIS);
		this._parentFrame = parentFrame;

		init();
	}

	private void init() {
		JLabel roleNameLabel = createLabel("Role Name:");		

		_roleNameTextField = createTextField();
		_roleNameTextField.setText(" ");

		Box userNameBox = new Box(BoxLayout.X_AXIS);
		userNameBox.add(Box.createHorizontalStrut(LEFT_ALLIGN));
		userNameBox.add(roleNameLabel);
		userNameBox.add(_roleNameTextField);
		userNameBox.add(Box.createHorizontalGlue());

		// Fires on each insert, removal and attribute change, so listeners get a validity update
		// on every keystroke and also on the setText calls made by editRole, duplicateRole and
		// clear.
		_roleNameTextField.getDocument().addDocumentListener(new DocumentListener() {

			public void removeUpdate(DocumentEvent e) {
				fireRoleNameChanged();
			}

			public void insertUpdate(DocumentEvent e) {
				fireRoleNameChanged();
			}

			public void changedUpdate(DocumentEvent e) {
				fireRoleNameChanged();
			}

		});

		add(Box.createVerticalStrut(5));
		add(userNameBox);
		add(Box.createVerticalStrut(5));
	}

	/**
	 * Adds INameChangeListener.
	 */
	public void addNameChangeListener(INameChangeListener nameChangeListener) {
		_nameListenersList.add(nameChangeListener);
	}

	/**
	 * Notifies INameChangeListener that Role Name has changed.
	 */
	private void fireRoleNameChanged() {
		for (INameChangeListener nameChangeListener : _nameListenersList) {
			boolean isNameValid = isDataValid(false);
			nameChangeListener.nameChanged(isNameValid);
		}
	}

	/**
	 * Modes 1 and 2 (new and duplicate) make the name editable on a white background. Mode 3
	 * (edit) makes it read-only with the system control color, so the name of the role being
	 * updated cannot change. Any other value leaves the field as it is.
	 */
	public void setMode(short mode) {

		switch (mode) {
		case 1:
		case 2:

			_roleNameTextField.setBackground(Color.WHITE);
			_roleNameTextField.setEditable(true);
			break;

		case 3:
			_roleNameTextField.setBackground(SystemColor.control);
			_roleNameTextField.setEditable(false);

			break;

		default:
			break;
		}

	}

	public void editRole(RoleDetails role) {
		_roleNameTextField.setText(role.getRole());
	}

	/**
	 * For example, a role named "admin" becomes "Copy_admin". The field takes focus so the user
	 * can rename it straight away.
	 */
	public void duplicateRole(RoleDetails role) {
		_roleNameTextField.setText("Copy_" + role.getRole());
		_roleNameTextField.grabFocus();
	}

	public void newRole() {
		_roleNameTextField.grabFocus();
	}

	public void clear() {
		_roleNameTextField.setText("");
	}

	/**
	 * Accepts a name only if it has no space character: "my_role" passes, "my role" fails.
	 */
	private boolean isNameValid(String name) {
		return name.indexOf(' ') == -1;
	}

	private JLabel createLabel(String text) {
		JLabel label = new JLabel(text);
		label.setPreferredSize(labelSize);
		label.setMinimumSize(labelSize);
		label.setMaximumSize(maxLabelSize);

		return label;
	}

	private JTextField createTextField() {
		JTextField textField = new JTextField();
		textField.setPreferredSize(textFieldSize);
		textField.setMaximumSize(maxTextFieldSize);
		textField.setMinimumSize(minTextFieldSize);

		return textField;
	}

	/**
	 * Gets Role Name.
	 */
	public String getRoleName() {
		return _roleNameTextField.getText();
	}
	
	/**
	 * Checks stop at the first failure: the emptiness test through JSpaceUtilities.isEmpty runs
	 * first, then the space test. A dialog over the parent frame appears only when isShowMessage
	 * is true. The create path passes true, while name-change notifications pass false.
	 */
	public boolean isDataValid(boolean isShowMessage) {
		String roleName = _roleNameTextField.getText();
		if (JSpaceUtilities.isEmpty(roleName, true)) {
			if (isShowMessage)
				JOptionPane.showMessageDialog(_parentFrame, "Please " + "provide a role name." , "Create Role",
						JOptionPane.INFORMATION_MESSAGE);
			return false;
		}else if (!isNameValid(roleName)) {
            if (isShowMessage)
                JOptionPane.showMessageDialog(_parentFrame, "The role name you have entered contains illegal characters.\n" +
                        "Please use alphanumeric characters, underscores and dashes.", "Create Role",
                        JOptionPane.INFORMATION_MESSAGE);
            return false;
        }

		return true;
	}

}
