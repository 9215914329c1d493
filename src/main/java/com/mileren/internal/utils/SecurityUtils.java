package com.mileren.internal.utils;

import com.mileren.admin.security.SecurityServicesRepository;
import com.mileren.admin.security.ui.CustomLoginDialog;
import com.mileren.admin.security.ui.LoginDialog;
import com.mileren.admin.ui.security.monitor.LoginMonitorDialog;

import java.awt.Component;

import javax.swing.JDialog;
import javax.swing.JFrame;

import net.jini.core.lookup.ServiceItem;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class responsible on to provides utilities class to show Security Log In Dialog and Login Monitoring
 * 
 */
public class SecurityUtils {

	static final Logger LOGGER = LoggerFactory.getLogger("com.mileren.admin.ui");

	public SecurityUtils() {
		super();
	}

	/**
	 * Displays the LoginDialog and perform the login process for the GSIspectorClient
	 * 
	 * @param parentComponent
	 *            the parent  (GSInspectorWindow)
	 * @param showLoginMonitoring
	 *            whether to show the login monitor after the dialog was confirmed
	 * @return boolean to indicate if the login succeeded
	 */
	public static boolean login(Component parentComponent, boolean showLoginMonitoring) {
		LoginDialog loginDialog = null;

		// Only JFrame and JDialog parents are handled; any other component, including null, leaves
		// the dialog null and the call below throws NullPointerException.
		if (parentComponent instanceof JFrame)
			loginDialog = new LoginDialog((JFrame) parentComponent);
		else if (parentComponent instanceof JDialog)
			loginDialog = new LoginDialog((JDialog) parentComponent);

		// The dialog is expected to block until closed, so the logged-in state read next reflects
		// what the user did in it.
		loginDialog.setVisible(true);

		boolean isUserLoggedIn = SecurityServicesRepository.getInstance().isUserLoggedIn();

		// The monitor is shown only for a JFrame parent, and only when OK was pressed, even if the
		// login itself failed.
		if (showLoginMonitoring && loginDialog.isOKPressed() && parentComponent instanceof JFrame)
			LoginMonitorDialog.getInstance((JFrame) parentComponent).setVisible(true);

		return isUserLoggedIn;
	}

	/**
	 * Displays the LoginDialog and perform the login process for the GSIspectorClient
	 * 
	 * @param parentComponent
	 *            the parent that initiates the dialog, can be JDialog or JFrame
	 * @param serviceItem
	 *            the ServiceItem represents the current service to login to
	 * @return always false
	 */
	public static boolean login(Component parentComponent, ServiceItem serviceItem) {
		LoginDialog loginDialog = null;

		// Same parent rule as the other overloads: a parent that is neither JFrame nor JDialog
		// fails on the setVisible call.
		if (parentComponent instanceof JFrame)
			loginDialog = new LoginDialog((JFrame) parentComponent, serviceItem);
		else if (parentComponent instanceof JDialog)
			loginDialog = new LoginDialog((JDialog) parentComponent, serviceItem);

		loginDialog.setVisible(true);

		// The result is fixed to false whatever happens in the dialog; callers must read the login
		// state themselves.
		return false;
	}

	/**
	 * Displays the CustomLoginDialog and perform the login process for the GSIspectorClient
	 * 
	 * @param parentComponent
	 *            the parent (GSInspectorWindow)
	 * @param showLoginMonitoring
	 *            whether to show the login monitor after the dialog was confirmed
	 * @return boolean to indicate if the login succeeded
	 */
	public static boolean customLogin(Component parentComponent, boolean showLoginMonitoring) {
		CustomLoginDialog customLoginDialog = null;
		// Any parent other than JFrame or JDialog leaves the dialog null and the next line throws.
		if (parentComponent instanceof JFrame)
			customLoginDialog = new CustomLoginDialog((JFrame) parentComponent);
		else if (parentComponent instanceof JDialog)
			customLoginDialog = new CustomLoginDialog((JDialog) parentComponent);
		customLoginDialog.setVisible(true);

		boolean isUserLoggedIn = SecurityServicesRepository.getInstance().isUserLoggedIn();

		// As in login, the monitor depends on the OK press and a JFrame parent, not on the login
		// result.
		if (showLoginMonitoring && customLoginDialog.isOKPressed() && parentComponent instanceof JFrame)
			LoginMonitorDialog.getInstance((JFrame) parentComponent).setVisible(true);

		return isUserLoggedIn;
	}

	/**
	 * Displays the CustomLoginDialog and perform the login process for the GSIspectorClient
	 * 
	 * @param parentComponent
	 *            the parent that initiates the dialog, can be JDialog or JFrame
	 * @param serviceItem
	 *            the ServiceItem represents the current service to login to
	 * @return always false
	 */
	public static boolean customLogin(Component parentComponent, ServiceItem serviceItem) {
		CustomLoginDialog customLoginDialog = null;
		if (parentComponent instanceof JFrame)
			customLoginDialog = new CustomLoginDialog((JFrame) parentComponent, serviceItem);
		else if (parentComponent instanceof JDialog)
			customLoginDialog = new CustomLoginDialog((JDialog) parentComponent, serviceItem);
		customLoginDialog.setVisible(true);

		// Always false, so callers must query SecurityServicesRepository to learn the outcome.
		return false;
	}

	/**
	 * Change the login status of the current user in GSIspectorClient
	 */
	public static void logout() {
		SecurityServicesRepository.getInstance().logout();
	}
}
