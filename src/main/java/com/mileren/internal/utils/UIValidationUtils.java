package com.mileren.internal.utils;

import com.mileren.admin.security.SecurityServicesRepository;
import com.mileren.admin.ui.grid.deploy.GSMTable;
import com.mileren.security.Authentication;
import com.mileren.security.authorities.GridAuthority;

import java.awt.Component;

import javax.swing.JOptionPane;

import net.jini.core.lookup.ServiceID;
import net.jini.core.lookup.ServiceItem;

public class UIValidationUtils extends ValidationUtils {

	private static final String MSG_UNABLE_TO_DEPLOY_READ_ONLY_GSM = "Authentication failure. " + "Unable to deploy processing unit without the <" + GridAuthority.GridPrivilege.PROVISION_PU + "> permission.";

	private static final String MSG_UNABLE_TO_DEPLOY_USER_DOES_NOT_EXIST = "Unable to perform deployment. Authentication failed.";

	/**
	 * Validates the Security credentials and the right grant authority for the deployment process. If the user doesn't have the
	 * right credentials an interaction with the user will occur, in order to allow later the deployment process.
	 * 
	 * @param parentComponent
	 * @param authentication
	 *            - the authentication object contains the user authorities
	 * @param serviceItem
	 *            - the ServiceItem represents the specific GSM to deploy
	 * @param gsmTable
	 *            - used for updating the securedServicesMap in case the login for an already existing GSM.
	 *            <p>
	 *            the GSM might already exist in the grid when user deploy, in this case the log in dialog will allow
	 *            the user to log in, but it will be necessary to reload the authentication approvals - for repainting the
	 *            GSM table. Therefore, gsmTable.reloadSelectedDeployAdmin method will be invoked
	 *            </p>
	 * @return true if the validation ended successfully, false otherwise.
	 */
	public static boolean validateCredentials(Component parentComponent, Authentication authentication, ServiceItem serviceItem, GSMTable gsmTable) {
		// A null authentication means there are no credentials for this GSM yet, so the user is
		// offered a login before deploying.
		if (authentication == null) {
			// Already logged in but still without an authentication for this GSM: a warning is
			// shown and no second login is offered.
			if (SecurityServicesRepository.getInstance().isUserLoggedIn()) { // if the user tried to deploy again, without logging in to
																				// the GSM
				JOptionPane.showMessageDialog(parentComponent, ValidationUtils.MSG_UNABLE_TO_DEPLOY_THEN_LOGIN_TO_GSM_ALREADY_LOOGED_IN, "Deployment", JOptionPane.WARNING_MESSAGE);
				return false;
			}

			int returnedVal = JOptionPane.showConfirmDialog(parentComponent, ValidationUtils.MSG_UNABLE_TO_DEPLOY_THEN_LOGIN_TO_GSM, "Deployment Validation", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);

			if (returnedVal == JOptionPane.YES_OPTION) {
				// This overload always returns false, so this branch always shows the failure
				// message and returns.
				boolean isLoginSucceed = SecurityUtils.login(parentComponent, serviceItem);
				if (!isLoginSucceed) {
					JOptionPane.showMessageDialog(parentComponent, MSG_UNABLE_TO_DEPLOY_USER_DOES_NOT_EXIST, "Deployment", JOptionPane.WARNING_MESSAGE);
					return false;
				} else {
					// reloading the authentication approvals after successful login
					ServiceID securedServiceID = serviceItem.serviceID;
					Authentication resultAuthentication = SecurityServicesRepository.getInstance().getSecurityAuthentication(securedServiceID);
					// A null authentication after login falls through to the final return false
					// without any message.
					if (resultAuthentication != null) {
						// reload the authentication for the selected GSM admin service item from the securedServiceManager
						// and updates the securedServices
						gsmTable.reloadSelectedDeployAdmin();
						gsmTable.repaint();
						// Deployment needs the PROVISION_PU privilege; a successful login without
						// it still fails validation.
						if (resultAuthentication.getGrantedAuthorities().isGranted(GridAuthority.GridPrivilege.PROVISION_PU))
							return true;
						else { // does not have the grant authority
							JOptionPane.showMessageDialog(parentComponent, MSG_UNABLE_TO_DEPLOY_READ_ONLY_GSM, "Deployment Validation", JOptionPane.WARNING_MESSAGE);
							return false;
						}
					}
				}
			}
			// Reached when the user answers No or closes the confirm dialog.
			return false;
		} else if (!authentication.getGrantedAuthorities().isGranted(GridAuthority.GridPrivilege.PROVISION_PU)) { // user has to be logged in to have an authentication object
			JOptionPane.showMessageDialog(parentComponent, MSG_UNABLE_TO_DEPLOY_READ_ONLY_GSM, "Deployment Validation", JOptionPane.INFORMATION_MESSAGE);
			return false;
		}

		return true;
	}
}
