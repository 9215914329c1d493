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
import com.mileren.admin.ui.security.monitor.LoginMonitorDialog;
import com.mileren.security.directory.DefaultCredentialsProvider;
import com.torvelio.tools.spacebrowser.SpaceBrowser;

import java.lang.reflect.Field;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

import net.jini.core.lookup.ServiceItem;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Security > Login..., Custom Login... and Logout, and the status bar's lock button, on the console
 * against a secured grid.
 */
public class LoginTest {
    /**
     * Shared by all tests and set once in the class setup, because the console is started only
     * once per class.
     */
    private static MainUI ui;
    /**
     * Taken from getInstance; the tests log in and out through it and read each service's
     * authentication from it.
     */
    private final SecurityServicesRepository repository = SecurityServicesRepository.getInstance();

    @BeforeClass
    public static void console() throws Exception {
        // Must run before TestGrid.console so the grid starts with secured services and its home,
        // and so the copied security directory, is in a temp folder.
        SecurityDialogs.securedGrid();
        ui = TestGrid.console();
    }

    @Before
    public void loggedOut() throws Exception {
        // Waits for the GSM, GSA, ESM and two GSCs first, so securedItems in each test sees all of
        // them (at least five).
        SecurityDialogs.waitForSecuredServices();
        // Each test starts logged out, whatever the previous test left behind.
        repository.logout();
    }

    @After
    public void closeDialogs() throws Exception {
        // A failed test may leave a dialog open, and a stale one could be found by the next test's
        // waitForWindow.
        SecurityDialogs.closeDialogs();
    }

    @Test
    public void loginLogsInToEverySecuredService() throws Exception {
        // Captured before logging in; the monitor is expected to end with exactly one row per
        // item.
        List<ServiceItem> items = SecurityDialogs.securedItems();
        // clickLater, not onEdt, because the login dialog is modal and an EDT call would block
        // until it closed.
        clickLater(menuItem(ui, "Security", "Login..."));
        LoginDialog cancelled = waitForWindow(LoginDialog.class, "Login");
        onEdt(() -> {
            fields(cancelled.getContentPane()).get(0).setText("admin");
            // Cancel after typing only a name shows that typed input alone does not log in.
            button(cancelled.getContentPane(), JButton.class, "Cancel").doClick();
        });
        // An empty EDT task queued behind the click returns only after the earlier events have
        // run, so the asserts below see the outcome of Cancel.
        onEdt(() -> { }); // the menu action has finished
        assertFalse(repository.isUserLoggedIn());
        // A null title matches any title, so this checks that no LoginMonitorDialog is showing at
        // all.
        assertNull("Cancel shows no monitor", SecurityDialogs.showing(LoginMonitorDialog.class, null));

        clickLater(menuItem(ui, "Security", "Login..."));
        LoginDialog dialog = waitForWindow(LoginDialog.class, "Login");
        onEdt(() -> {
            fields(dialog.getContentPane()).get(0).setText("admin");
            // Index 1 is the password field, since fields returns text fields in layout order with
            // password fields included.
            fields(dialog.getContentPane()).get(1).setText("admin");
            button(dialog.getContentPane(), JButton.class, "OK").doClick();
        });
        // OK opens the Login Monitor; monitorTable waits for it to show and takes its first table.
        JTable table = monitorTable();
        // Rows may arrive one service at a time, so the wait ends only when the row count equals
        // the item count and column 1 reads "Succeeded" in every row.
        TestGrid.waitFor("a successful login per secured service", TIMEOUT,
                () -> table.getRowCount() == items.size() && column(table, 1).stream().allMatch("Succeeded"::equals));
        for (ServiceItem item : items)
            assertTrue(repository.getSecurityAuthentication(item.serviceID) != null);
        assertEquals("Logged in as: admin", SecurityDialogs.userLabel(ui).getText());
        // lockButton returns null while its toolbar is hidden, so a non-null button means the
        // toolbar shows after login.
        assertTrue(SecurityDialogs.lockButton(ui) != null);
        // While logged in, Login... and Custom Login... are disabled and only Logout is enabled.
        assertFalse(menuItem(ui, "Security", "Login...").isEnabled());
        assertFalse(menuItem(ui, "Security", "Custom Login...").isEnabled());
        assertTrue(menuItem(ui, "Security", "Logout").isEnabled());
    }

    // and its refusals: a provider class that cannot be created, a property without a name
    @Test
    public void customLoginWithAProviderClass() throws Exception {
        clickLater(menuItem(ui, "Security", "Custom Login..."));
        CustomLoginDialog dialog = waitForWindow(CustomLoginDialog.class, "Custom Login");
        JButton ok = button(dialog.getContentPane(), JButton.class, "OK");
        JTable table = TestGrid.find(dialog.getContentPane(), JTable.class).get(0);
        // onEdt reads the button state on the EDT and hands the value back to the test thread.
        assertFalse("OK needs a login property", onEdt(ok::isEnabled));
        onEdt(() -> {
            // Field 0 is the provider class name; a class that cannot be found is tried first.
            fields(dialog.getContentPane()).get(0).setText("no.such.Provider");
            // Each Add starts editing a new cell; cancelling the edit leaves no open editor before
            // the values are set below.
            for (int i = 0; i < 2; i++) {
                button(dialog.getContentPane(), JButton.class, "Add").doClick();
                table.getCellEditor().cancelCellEditing();
            }
            // Row 0 gets a name and a value; row 1 gets only a value, so it is nameless for the
            // second refusal.
            table.setValueAt("username", 0, 0);
            table.setValueAt("admin", 0, 1);
            table.setValueAt("admin", 1, 1);
        });
        assertTrue(onEdt(ok::isEnabled));
        clickLater(ok);
        // answer presses OK on the refusal pane and returns its message, which must mention
        // "Failed to initialize".
        assertTrue(SecurityDialogs.answer("Login", JOptionPane.OK_OPTION).contains("Failed to initialize"));
        // A provider class that can be created, so the refusal that follows comes from the
        // nameless row alone.
        onEdt(() -> fields(dialog.getContentPane()).get(0).setText(DefaultCredentialsProvider.class.getName()));
        clickLater(ok);
        assertEquals("Please provide a name for every login property.", SecurityDialogs.answer("Login", JOptionPane.OK_OPTION));
        // Both refusals leave the dialog open and nobody logged in.
        assertTrue(dialog.isShowing());
        assertFalse(repository.isUserLoggedIn());

        // Naming row 1 "password" completes the properties so the login can go ahead.
        onEdt(() -> table.setValueAt("password", 1, 0));
        clickLater(ok);
        JTable monitor = monitorTable();
        // The login runs in the background; an authentication on the GSM shows the custom provider
        // was used.
        TestGrid.waitFor("custom login to the GSM", TIMEOUT,
                () -> repository.getSecurityAuthentication(SecurityDialogs.gsmItem().serviceID) != null);
        assertFalse(dialog.isShowing());
        assertEquals("Logged in as: admin", SecurityDialogs.userLabel(ui).getText());
        // Only the row count is checked here, one row per secured service.
        TestGrid.waitFor("monitor rows", TIMEOUT, () -> monitor.getRowCount() == SecurityDialogs.securedItems().size());
    }

    // Logout asks first: No keeps the login
    @Test
    public void logoutClearsTheLoginAndRefreshes() throws Exception {
        List<ServiceItem> items = SecurityDialogs.securedItems();
        // Logs in straight through the repository, skipping the dialog; each service gets its
        // authentication separately, hence the wait per item.
        repository.login(new DefaultCredentialsProvider("admin", "admin"));
        for (ServiceItem item : items)
            TestGrid.waitFor("login to " + item.service, TIMEOUT, () -> repository.getSecurityAuthentication(item.serviceID) != null);
        // Both benchmark maps are read by reflection, one from SpaceBrowser and one from the
        // selection handler of the console's UI component, and get a dummy entry each so the
        // logout can be seen emptying them.
        Map<Object, Object> spaceBrowserBenchmarks = map(SpaceBrowser.getInstance(), "benchmarkPanelsPerCluster");
        Map<Object, Object> deploymentsBenchmarks = map(field(field(ui, "_uiComponent"), "treeServiceSelectionHandler"), "benchmarkPanelsPerSpace");
        spaceBrowserBenchmarks.put("cluster", "panel");
        deploymentsBenchmarks.put("space", "panel");

        clickLater(menuItem(ui, "Security", "Logout"));
        // No on the Logout confirmation keeps the login.
        SecurityDialogs.answer("Logout", JOptionPane.NO_OPTION);
        assertTrue(repository.isUserLoggedIn());

        clickLater(menuItem(ui, "Security", "Logout"));
        SecurityDialogs.answer("Logout", JOptionPane.YES_OPTION);
        // A disabled Refresh menu item shows the refresh that follows a confirmed logout has
        // begun; the label must match the menu text, spaces included.
        TestGrid.waitFor("refresh started", TIMEOUT, () -> !menuItem(ui, "View", "Refresh       F5").isEnabled());
        assertFalse(repository.isUserLoggedIn());
        for (ServiceItem item : items)
            assertNull(repository.getSecurityAuthentication(item.serviceID));
        // Logout empties the user label and hides the lock button.
        assertEquals("", SecurityDialogs.userLabel(ui).getText());
        assertNull(SecurityDialogs.lockButton(ui));
        assertTrue(menuItem(ui, "Security", "Login...").isEnabled());
        assertFalse(menuItem(ui, "Security", "Logout").isEnabled());
        assertTrue(spaceBrowserBenchmarks.isEmpty());
        assertTrue(deploymentsBenchmarks.isEmpty());

        // The refresh rediscovers the grid, so twice the usual timeout is allowed; it ends when
        // Refresh is enabled again and some tree node label contains "gsm".
        TestGrid.waitFor("refresh done and the GSM in the hosts tree again", 2 * TIMEOUT,
                () -> menuItem(ui, "View", "Refresh       F5").isEnabled() && treeLabels().stream().anyMatch(l -> l.toLowerCase().contains("gsm")));
        // Services are read again after the refresh, and none of them may carry the old user's
        // authentication.
        SecurityDialogs.waitForSecuredServices();
        for (ServiceItem item : SecurityDialogs.securedItems())
            assertNull("no login with the old user after the refresh", repository.getSecurityAuthentication(item.serviceID));
    }

    // a refused login shows per service in the monitor the lock button opens
    @Test
    public void lockButtonShowsEachServiceLoginResult() throws Exception {
        List<ServiceItem> items = SecurityDialogs.securedItems();
        clickLater(menuItem(ui, "Security", "Login..."));
        LoginDialog dialog = waitForWindow(LoginDialog.class, "Login");
        onEdt(() -> {
            fields(dialog.getContentPane()).get(0).setText("admin");
            // A wrong password, so every secured service refuses.
            fields(dialog.getContentPane()).get(1).setText("wrong");
            button(dialog.getContentPane(), JButton.class, "OK").doClick();
        });
        // Even a refused login opens the monitor; hiding it lets the lock button be shown to
        // reopen it.
        LoginMonitorDialog monitor = waitForWindow(LoginMonitorDialog.class, "Login Monitor");
        onEdt(() -> monitor.setVisible(false));
        // the user counts as logged in even though every service refused
        assertEquals("Logged in as: admin", SecurityDialogs.userLabel(ui).getText());
        clickLater(SecurityDialogs.lockButton(ui));
        JTable table = monitorTable();
        // Rows may arrive one at a time; once all have arrived, column 1 must read "Failed" and
        // column 2 give the reason in each row.
        TestGrid.waitFor("a failed login per secured service", TIMEOUT, () -> table.getRowCount() == items.size());
        assertTrue(column(table, 1).stream().allMatch("Failed"::equals));
        assertTrue(column(table, 2).stream().allMatch(d -> d.contains("Wrong user name or password")));
        for (ServiceItem item : items)
            assertNull(repository.getSecurityAuthentication(item.serviceID));
    }

    /**
     * Waits for the showing Login Monitor and returns the first JTable in its content pane.
     */
    private static JTable monitorTable() throws Exception {
        LoginMonitorDialog monitor = waitForWindow(LoginMonitorDialog.class, "Login Monitor");
        return TestGrid.find(monitor.getContentPane(), JTable.class).get(0);
    }

    /**
     * String.valueOf turns a null cell into the text "null", so every row yields a string to
     * compare.
     */
    private static List<String> column(JTable table, int column) {
        List<String> values = new java.util.ArrayList<String>();
        for (int row = 0; row < table.getRowCount(); row++)
            values.add(String.valueOf(table.getValueAt(row, column)));
        return values;
    }

    /**
     * Collects, depth first, the text of every node of each JTree in the main window whose root is
     * a DefaultMutableTreeNode; other trees are skipped.
     */
    private static List<String> treeLabels() {
        List<String> labels = new java.util.ArrayList<String>();
        for (JTree tree : TestGrid.find(ui.getContentPane(), JTree.class))
            if (tree.getModel().getRoot() instanceof DefaultMutableTreeNode)
                for (Enumeration<?> e = ((DefaultMutableTreeNode) tree.getModel().getRoot()).depthFirstEnumeration(); e.hasMoreElements();)
                    labels.add(String.valueOf(e.nextElement()));
        return labels;
    }

    /**
     * getDeclaredField finds only fields declared by the owner's own class, not inherited ones,
     * and throws NoSuchFieldException if the name is absent.
     */
    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /**
     * The unchecked cast lets the tests put entries into the console's map and check that it
     * empties.
     */
    @SuppressWarnings("unchecked")
    private static Map<Object, Object> map(Object owner, String name) throws Exception {
        return (Map<Object, Object>) field(owner, name);
    }
}
