package com.mileren.admin.ui.security;

import com.mileren.admin.ui.util.EscapeDialog;

import java.awt.BorderLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;

/**
 * Asks for the security configuration and an administrator's login (AdminLoginPanel), then opens the
 * ManageSecurityFrame.
 */
public class SecurityManagementLoginDialog extends EscapeDialog {

	static final long serialVersionUID = -3553213925185286340L;

	private final JFrame _parentFrame;

	private final AdminLoginPanel _adminLoginPanel;

	public SecurityManagementLoginDialog(JFrame parentFrame) {
		// Modal: the call that shows the dialog blocks until it is hidden.
		super(parentFrame, "Manage Security - Login", true);
		_parentFrame = parentFrame;
		_adminLoginPanel = new AdminLoginPanel(this);
		getContentPane().add(_adminLoginPanel, BorderLayout.CENTER);
		// Closing from the title bar skips the login flow, so the panel's services are closed
		// here.
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				_adminLoginPanel.closeServices();
			}
		});
		pack();
		// Called after pack, so the dialog keeps its packed size.
		setResizable(false);
		setLocationRelativeTo(parentFrame);
	}

	public JFrame getParentFrame() {
		return _parentFrame;
	}

	/**
	 * Null until a login opened the frame, and again once that frame is closed.
	 */
	public ManageSecurityFrame getManageSecurityFrame() {
		return _adminLoginPanel.getManageSecurityFrame();
	}

	/**
	 * Each showing starts from empty fields and no message.
	 */
	public void setVisible(boolean visible) {
		if (visible) {
			_adminLoginPanel.clear();
			_adminLoginPanel.setInfoVisible(false);
		}
		super.setVisible(visible);
	}
}
