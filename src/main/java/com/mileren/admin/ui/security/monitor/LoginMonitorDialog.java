package com.mileren.admin.ui.security.monitor;

import com.mileren.admin.security.AuthenticationListener;
import com.mileren.admin.security.ILoginListener;
import com.mileren.admin.security.SecurityServicesRepository;
import com.mileren.admin.ui.util.EscapeDialog;
import com.mileren.security.Authentication;
import com.torvelio.kernel.JSpaceUtilities;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

import net.jini.core.lookup.ServiceID;
import net.jini.core.lookup.ServiceItem;
import net.jini.lookup.entry.Name;

/**
 * Shows each secured service's result of the current user's login, one row per service. A new login or a logout
 * starts the list afresh.
 */
public class LoginMonitorDialog extends EscapeDialog implements AuthenticationListener, ILoginListener {

	static final long serialVersionUID = 6710745426286212637L;

	/**
	 * The single instance. It is never reset, so later callers get the same dialog.
	 */
	private static LoginMonitorDialog _loginMonitorDialog;

	private final DefaultTableModel _tableModel = new DefaultTableModel(new Object[] { "Service", "Login", "Details" }, 0) {

		static final long serialVersionUID = 4165738429263386734L;

		public boolean isCellEditable(int row, int column) {
			return false;
		}
	};

	/** The service of each row. */
	private final List<ServiceID> _serviceIDs = new ArrayList<ServiceID>();

	private final JLabel _userLabel = new JLabel(" ");

	private LoginMonitorDialog(JFrame parentFrame) {
		// Non-modal, so it can stay open while logins happen.
		super(parentFrame, "Login Monitor", false);
		getContentPane().add(_userLabel, BorderLayout.NORTH);
		getContentPane().add(new JScrollPane(new JTable(_tableModel)), BorderLayout.CENTER);
		setSize(600, 300);
		setLocationRelativeTo(parentFrame);
		// Registered once, since only one instance is ever made.
		SecurityServicesRepository.getInstance().addAuthenticationListener(this);
		SecurityServicesRepository.getInstance().addLoginListener(this);
		// a login made before the dialog existed (the command line's) is shown too
		if (SecurityServicesRepository.getInstance().isUserLoggedIn())
			_userLabel.setText("Logged in as: " + SecurityServicesRepository.getInstance().getLoggedUserName());
	}

	/**
	 * The one dialog, created with the first caller's frame.
	 */
	public static synchronized LoginMonitorDialog getInstance(JFrame parentFrame) {
		// Synchronized so that two threads cannot each create a dialog.
		if (_loginMonitorDialog == null)
			_loginMonitorDialog = new LoginMonitorDialog(parentFrame);
		return _loginMonitorDialog;
	}

	/**
	 * Empties the list. Safe to call from any thread.
	 */
	public void clear() {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				_serviceIDs.clear();
				_tableModel.setRowCount(0);
			}
		});
	}

	public void serviceAuthenticated(ServiceItem serviceItem, boolean isLoginSucceed, Authentication authentication,
			String failureMessage) {
		Name name = (Name) JSpaceUtilities.getServiceItemLookupAttributeName(serviceItem, Name.class);
		// Falls back to the class's simple name when there is no Name attribute. The failure
		// message is shown only for a failed login.
		Object[] row = { name != null && name.name != null ? name.name : serviceItem.service.getClass().getSimpleName(),
				isLoginSucceed ? "Succeeded" : "Failed", isLoginSucceed ? "" : failureMessage };
		// Called from a background thread; a service already listed gets its row replaced.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				// ServiceID compares by value, so a repeated result from the same service is found
				// even if the object is new.
				int index = _serviceIDs.indexOf(serviceItem.serviceID);
				if (index < 0) {
					_serviceIDs.add(serviceItem.serviceID);
					_tableModel.addRow(row);
				}
				else {
					// Remove then insert at the same index keeps the service's position in the
					// table.
					_tableModel.removeRow(index);
					_tableModel.insertRow(index, row);
				}
			}
		});
	}

	public void loginPerformed(String userName) {
		// Queued before the label update. Because invokeLater runs tasks in order, results that
		// arrive after this call survive the clear.
		clear();
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				_userLabel.setText("Logged in as: " + userName);
			}
		});
	}

	public void logoutPerformed() {
		clear();
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				_userLabel.setText(" ");
			}
		});
	}
}
