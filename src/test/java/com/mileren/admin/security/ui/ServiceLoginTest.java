/*
 * Checks what the console does when a deploy is refused by a secured GSM. With nobody logged in,
 * the refusal offers a login, and that login goes to the GSM alone; a logged-in user who lacks
 * PROVISION_PU is only told so and gets no login. The setup is the same as for the login tests: a
 * secured grid, one console per class, each test starting logged out and ending with any dialog
 * disposed. Each option pane is answered through SecurityDialogs.answer, whose returned message is
 * compared with the expected text.
 */
package com.mileren.admin.security.ui;

import static com.mileren.admin.security.SecurityDialogs.TIMEOUT;
import static com.mileren.admin.security.SecurityDialogs.fields;
import static com.mileren.admin.security.SecurityDialogs.waitForWindow;
import static com.mileren.admin.ui.TestGrid.button;
import static com.mileren.admin.ui.TestGrid.clickLater;
import static com.mileren.admin.ui.TestGrid.menuItem;
import static com.mileren.admin.ui.TestGrid.onEdt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.mileren.admin.security.SecurityDialogs;
import com.mileren.admin.security.SecurityServicesRepository;
import com.mileren.admin.ui.MainUI;
import com.mileren.admin.ui.TestGrid;
import com.mileren.internal.utils.ValidationUtils;
import com.mileren.security.Authentication;
import com.mileren.security.authorities.GridAuthority.GridPrivilege;
import com.mileren.security.directory.DefaultCredentialsProvider;

import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

import net.jini.core.lookup.ServiceItem;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Deploying (Launch > SBA Application) to a secured GSM without PROVISION_PU offers a login to that GSM
 * alone.
 */
public class ServiceLoginTest {
    private static MainUI ui;
    private final SecurityServicesRepository repository = SecurityServicesRepository.getInstance();

    @BeforeClass
    public static void console() throws Exception {
        // Runs before the console starts, so the grid's services ask for logins and its home is a
        // temp folder.
        SecurityDialogs.securedGrid();
        ui = TestGrid.console();
    }

    @Before
    public void loggedOut() throws Exception {
        SecurityDialogs.waitForSecuredServices();
        // Logged out, so the first deploy is refused for lack of any login.
        repository.logout();
    }

    @After
    public void closeDialogs() throws Exception {
        SecurityDialogs.closeDialogs();
    }

    /**
     * Both tests open this menu item; the label must match the menu text exactly.
     */
    private JMenuItem deploy() {
        return menuItem(ui, "Launch", "SBA Application - Processing Unit...");
    }

    // and the login dialog's refusals: no user name, a wrong password
    @Test
    public void refusedDeployOffersALoginToTheGSM() throws Exception {
        ServiceItem gsm = SecurityDialogs.gsmItem();
        clickLater(deploy());
        // Yes on the Deployment question opens the Login dialog for the GSM.
        assertEquals(ValidationUtils.MSG_UNABLE_TO_DEPLOY_THEN_LOGIN_TO_GSM, SecurityDialogs.answer("Deployment", JOptionPane.YES_OPTION));
        LoginDialog dialog = waitForWindow(LoginDialog.class, "Login");
        JButton ok = button(dialog.getContentPane(), JButton.class, "OK");
        // OK with both fields empty is refused with a request for a user name.
        clickLater(ok);
        assertEquals("Please provide a user name.", SecurityDialogs.answer("Login", JOptionPane.OK_OPTION));
        onEdt(() -> {
            fields(dialog.getContentPane()).get(0).setText("admin");
            fields(dialog.getContentPane()).get(1).setText("wrong");
        });
        clickLater(ok);
        // A wrong password is refused; the dialog stays open and the GSM has no authentication.
        assertEquals("Failed to login to the service as [admin].", SecurityDialogs.answer("Login", JOptionPane.OK_OPTION));
        assertTrue(dialog.isShowing());
        assertNull(repository.getSecurityAuthentication(gsm.serviceID));

        onEdt(() -> fields(dialog.getContentPane()).get(1).setText("admin"));
        clickLater(ok);
        // The right password logs in and closes the dialog.
        TestGrid.waitFor("login dialog closed", TIMEOUT, () -> !dialog.isShowing());
        Authentication authentication = repository.getSecurityAuthentication(gsm.serviceID);
        // The admin login on the GSM carries PROVISION_PU.
        assertTrue(authentication.getGrantedAuthorities().isGranted(GridPrivilege.PROVISION_PU));
        // that one service only: no user logged in, no other service logged in to
        assertFalse(repository.isUserLoggedIn());
        for (ServiceItem item : SecurityDialogs.securedItems())
            if (!item.serviceID.equals(gsm.serviceID))
                assertNull(repository.getSecurityAuthentication(item.serviceID));
    }

    // a logged-in user without PROVISION_PU is told so, and offered no login
    @Test
    public void loggedInUserWithoutProvisionIsRefused() throws Exception {
        ServiceItem gsm = SecurityDialogs.gsmItem();
        // Logs in as "monitor" through the repository; the deploy below is still refused, showing
        // this user lacks PROVISION_PU.
        repository.login(new DefaultCredentialsProvider("monitor", "monitor"));
        TestGrid.waitFor("monitor's login to the GSM", TIMEOUT, () -> repository.getSecurityAuthentication(gsm.serviceID) != null);
        clickLater(deploy());
        // The already-logged-in refusal is answered with OK, not Yes, and leads to no login
        // dialog.
        assertEquals(ValidationUtils.MSG_UNABLE_TO_DEPLOY_THEN_LOGIN_TO_GSM_ALREADY_LOOGED_IN,
                SecurityDialogs.answer("Deployment", JOptionPane.OK_OPTION));
        onEdt(() -> { }); // the menu action has finished
        assertNull(SecurityDialogs.showing(LoginDialog.class, null));
    }
}
