/*
 * Lays out a user-name row and a password row, each a fixed 150-pixel label beside a 200-pixel
 * field, and forwards keystrokes in either field to the caller's listener. setEnabled switches the
 * box and all four parts at once, and the getters return the entered text.
 */
package com.mileren.admin.ui.grid.deploy.utils;

import java.awt.Dimension;
import java.awt.event.KeyListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * User name and password fields for deploying a secured processing unit.
 */
public class UserLoginDetailsBox extends Box {
    static final long serialVersionUID = 2290517366520743409L;

    private final JLabel _userNameLabel = new JLabel("User name:");
    private final JLabel _passwordLabel = new JLabel("Password:");
    private final JTextField _userNameTextField = new JTextField();
    private final JPasswordField _passwordField = new JPasswordField();

    private final static int componentHeight = 24;
    private final static Dimension labelSize = new Dimension(150, componentHeight);
    private final static Dimension fieldSize = new Dimension(200, componentHeight);

    public UserLoginDetailsBox(KeyListener keyListener) {
        super(BoxLayout.Y_AXIS);
        _userNameTextField.addKeyListener(keyListener);
        _passwordField.addKeyListener(keyListener);
        add(createRow(_userNameLabel, _userNameTextField));
        add(Box.createVerticalStrut(4));
        add(createRow(_passwordLabel, _passwordField));
    }

    private Box createRow(JLabel label, JTextField field) {
        label.setPreferredSize(labelSize);
        label.setMaximumSize(labelSize);
        field.setPreferredSize(fieldSize);
        field.setMaximumSize(fieldSize);
        Box box = new Box(BoxLayout.X_AXIS);
        // The 23-pixel strut indents both rows; the glue keeps label and field at the left when
        // the box is wider.
        box.add(Box.createHorizontalStrut(23));
        box.add(label);
        box.add(field);
        box.add(Box.createHorizontalGlue());
        return box;
    }

    /**
     * Enables or disables the labels and the fields together.
     */
    @Override
    public void setEnabled(boolean enabled) {
        // The box itself is switched too, then each child, since disabling a container does not
        // disable its children in Swing.
        super.setEnabled(enabled);
        _userNameLabel.setEnabled(enabled);
        _passwordLabel.setEnabled(enabled);
        _userNameTextField.setEnabled(enabled);
        _passwordField.setEnabled(enabled);
    }

    public String getUserName() {
        // Returned as typed, without trimming.
        return _userNameTextField.getText();
    }

    public String getPassword() {
        // The field hands out a char array; it is turned into a new String on each call.
        return new String(_passwordField.getPassword());
    }
}
