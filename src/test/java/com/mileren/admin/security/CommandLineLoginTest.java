/*
 * Runs MainUI's private command-line security handling by reflection against a secured test grid,
 * and checks the arguments it hands back and who it leaves logged in. One test logs in with -user
 * and -password and follows that login into the console's user label, the login monitor and every
 * secured service discovered afterwards. The other covers the user-details-provider options, a
 * provider class that cannot be loaded, and argument sets that make the handler exit with status
 * 0. Both tests share the SecurityServicesRepository singleton, so each one starts by logging out.
 */
package com.mileren.admin.security;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.mileren.admin.ui.MainUI;
import com.mileren.admin.ui.TestGrid;
import com.mileren.admin.ui.security.monitor.LoginMonitorDialog;
import com.mileren.security.Authentication;
import com.mileren.security.authorities.GridAuthority.GridPrivilege;
import com.mileren.security.directory.DefaultCredentialsProvider;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.Permission;

import javax.swing.JLabel;

import net.jini.core.lookup.ServiceItem;

import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;
import org.slf4j.LoggerFactory;

/**
 * The security options of MainUI.main, handled before the console is built, against a secured grid.
 */
public class CommandLineLoginTest {

    @BeforeClass
    public static void securedGrid() throws Exception {
        SecurityDialogs.securedGrid();
        TestGrid.get();
    }

    /** Calls MainUI.handleSecurityParamaters as main does: after its logger is set, before the frame exists. */
    static String[] handle(String... args) throws Throwable {
        // LOGGER is a private static field, hence setAccessible and set(null, ...).
        Field logger = MainUI.class.getDeclaredField("LOGGER");
        logger.setAccessible(true);
        logger.set(null, LoggerFactory.getLogger("com.mileren.admin.ui"));
        Method method = MainUI.class.getDeclaredMethod("handleSecurityParamaters", String[].class);
        method.setAccessible(true);
        try {
            // Casting args to Object makes invoke pass the array as the single String[] argument
            // instead of spreading it as varargs.
            return (String[]) method.invoke(null, (Object) args);
        } catch (InvocationTargetException e) {
            // Unwrapping the cause lets callers see the handler's own exception, such as the
            // SecurityException thrown by the trapped exit below.
            throw e.getCause();
        }
    }

    @Test
    public void userAndPasswordLogInToEveryDiscoveredService() throws Throwable {
        SecurityServicesRepository.getInstance().logout();
        // The four security options are consumed, and only the remaining argument comes back.
        assertArrayEquals(new String[]{"services.config"}, handle("-user", "admin", "-password", "admin", "services.config"));
        MainUI ui = TestGrid.console();
        assertEquals("Logged in as: admin", SecurityDialogs.userLabel(ui).getText());
        // the login monitor the lock button opens names the command-line user too
        TestGrid.clickLater(SecurityDialogs.lockButton(ui));
        LoginMonitorDialog monitor = SecurityDialogs.waitForWindow(LoginMonitorDialog.class, "Login Monitor");
        assertTrue(TestGrid.find(monitor.getContentPane(), JLabel.class).stream().anyMatch(l -> "Logged in as: admin".equals(l.getText())));
        TestGrid.onEdt(() -> monitor.setVisible(false));
        // the services discovered afterwards are logged in to with the command-line user
        for (ServiceItem item : SecurityDialogs.waitForSecuredServices())
            TestGrid.waitFor("login to " + item.service, SecurityDialogs.TIMEOUT,
                    () -> SecurityServicesRepository.getInstance().getSecurityAuthentication(item.serviceID) != null);
        // The GSM's authentication must grant PROVISION_PU, which shows the admin user's
        // privileges came through the command-line login.
        Authentication gsm = SecurityServicesRepository.getInstance().getSecurityAuthentication(SecurityDialogs.gsmItem().serviceID);
        assertTrue(gsm.getGrantedAuthorities().isGranted(GridPrivilege.PROVISION_PU));
    }

    // the provider options, a failing provider (only logged) and the option rules (exit 0)
    @Test
    public void providerOptionsAndTheirRules() throws Throwable {
        SecurityServicesRepository repository = SecurityServicesRepository.getInstance();
        repository.logout();
        // "x" is not an option, so it is returned in place along with services.config; the
        // properties value is semicolon-separated key=value pairs.
        assertArrayEquals(new String[]{"x", "services.config"}, handle("-user-details-provider", DefaultCredentialsProvider.class.getName(),
                "x", "-user-details-properties", "username=monitor;password=monitor", "services.config"));
        assertEquals("monitor", repository.getLoggedUserName());
        // Custom Login... offers what was given
        assertEquals(DefaultCredentialsProvider.class.getName(), MainUI.getUserDetailsProviderClass());
        assertEquals("monitor", MainUI.getUserLoginProperties().getProperty("username"));

        repository.logout();
        // A provider class that cannot be loaded is only logged: its option is still consumed and
        // nobody ends up logged in.
        assertArrayEquals(new String[]{"services.config"}, handle("-user-details-provider", "no.such.Provider", "services.config"));
        assertFalse(repository.isUserLoggedIn());

        // Each set breaks an option rule: a provider given together with user and password, a user
        // without a password, a password without a user, or properties without a provider.
        String[][] refused = {{"-user", "a", "-password", "b", "-user-details-provider", "c"}, {"-user", "a"}, {"-password", "b"},
                {"-user-details-properties", "a=b"}};
        // exit is trapped with a security manager; a JDK that no longer allows one skips this part
        Assume.assumeTrue(Runtime.version().feature() < 18);
        // checkPermission allows everything so that only exit is intercepted, and checkExit turns
        // System.exit into an exception that carries the status.
        System.setSecurityManager(new SecurityManager() {
            public void checkPermission(Permission perm) {
            }

            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            for (String[] args : refused) {
                try {
                    handle(args);
                    fail("No exit for " + String.join(" ", args));
                } catch (SecurityException e) {
                    // Every refused set must exit with status 0.
                    assertEquals("exit 0", e.getMessage());
                }
            }
        } finally {
            // Reset in finally so that a failed assertion cannot leave exit trapped for later
            // tests.
            System.setSecurityManager(null);
        }
        // None of the refused sets may leave anyone logged in.
        assertFalse(repository.isUserLoggedIn());
    }
}
