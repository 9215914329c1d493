/*
 * Walks the whole path from the console menu to the security frame using the default
 * configuration, with the work folder under a temp home. The test logs in as admin, duplicates the
 * monitor role and creates a user holding the copy. It checks each step both in the frame's lists
 * and in directory.properties under the work folder. Finally it checks that the menu brings back
 * the existing frame rather than opening a new login. names and table are shared with the other
 * security tests in this package.
 */
package com.mileren.admin.ui.security;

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
import com.mileren.admin.ui.MainUI;
import com.mileren.admin.ui.TestGrid;
import com.mileren.start.SystemLocations;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JTable;

import org.junit.Test;

/**
 * Security > Manage Security... with the default configuration (the sample directory, copied into the
 * work folder, here a temp folder): the administrator's login, then a role and a user made in the frame.
 */
public class ManageSecurityTest {

    @Test
    public void manageUsersAndRolesOfTheDefaultDirectory() throws Exception {
        SecurityDialogs.tempHome();
        MainUI ui = TestGrid.console();
        clickLater(menuItem(ui, "Security", "Manage Security..."));
        SecurityManagementLoginDialog login = waitForWindow(SecurityManagementLoginDialog.class, "Manage Security - Login");
        onEdt(() -> {
            // The file field at index 0 is left as it is, so the login keeps the default
            // configuration.
            fields(login.getContentPane()).get(1).setText("admin");
            fields(login.getContentPane()).get(2).setText("admin");
            button(login.getContentPane(), JButton.class, "Submit").doClick();
        });
        ManageSecurityFrame frame = waitForWindow(ManageSecurityFrame.class, "Manage Users/Roles");
        // A successful login hides the login dialog once the frame is up.
        assertFalse(login.isShowing());
        UsersListPanel users = TestGrid.find(frame.getContentPane(), UsersListPanel.class).get(0);
        RolesListPanel roles = TestGrid.find(frame.getContentPane(), RolesListPanel.class).get(0);
        assertEquals(List.of("admin", "monitor"), names(users));
        assertEquals(List.of("admin", "monitor"), names(roles));

        // Duplicate... the monitor role
        onEdt(() -> {
            table(roles).setRowSelectionInterval(1, 1);
            button(roles, JButton.class, "Duplicate...").doClick();
        });
        assertEquals("Create New Role", frame.getTitle());
        RolePermissionsPanel roleEditor = TestGrid.find(frame.getContentPane(), RolePermissionsPanel.class).get(0);
        // Duplicate prefills the name with Copy_ followed by the source role's name.
        assertEquals("Copy_monitor", fields(roleEditor).get(0).getText());
        onEdt(() -> button(roleEditor, JButton.class, "Create").doClick());
        assertEquals("Manage Users/Roles", frame.getTitle());
        // The copy sorts ahead of admin because upper-case letters order before lower-case ones.
        assertEquals(List.of("Copy_monitor", "admin", "monitor"), names(roles));
        Properties directory = directory();
        // Comparing the two stored entries checks that the duplicate kept every privilege of the
        // monitor role.
        assertEquals(directory.getProperty("role.monitor"), directory.getProperty("role.Copy_monitor"));

        // New... user with that role
        onEdt(() -> button(users, JButton.class, "New...").doClick());
        assertEquals("Create New User", frame.getTitle());
        UserPermissionsPanel userEditor = TestGrid.find(frame.getContentPane(), UserPermissionsPanel.class).get(0);
        onEdt(() -> {
            fields(userEditor).get(0).setText("tester");
            fields(userEditor).get(1).setText("secret");
            fields(userEditor).get(2).setText("secret");
            // The new role is offered in the user editor as a check box named after it.
            button(userEditor, JCheckBox.class, "Copy_monitor").doClick();
            button(userEditor, JButton.class, "Create").doClick();
        });
        assertEquals("Manage Users/Roles", frame.getTitle());
        assertEquals(List.of("admin", "monitor", "tester"), names(users));
        directory = directory();
        assertEquals("secret", directory.getProperty("password.tester"));
        assertEquals("Copy_monitor", directory.getProperty("roles.tester"));

        // the menu brings the open frame back instead of asking for a login again
        onEdt(() -> frame.toBack());
        clickLater(menuItem(ui, "Security", "Manage Security..."));
        onEdt(() -> { });
        assertNull(SecurityDialogs.showing(SecurityManagementLoginDialog.class, null));
        assertTrue(frame.isShowing());
    }

    /**
     * Shared with the other tests of this package, which reach it by static import.
     */
    static JTable table(DirectoryListPanel<?> panel) {
        return TestGrid.find(panel, JTable.class).get(0);
    }

    /**
     * Reads column 0 of every row as text inside onEdt, giving the names in the order the table
     * shows them.
     */
    static List<String> names(DirectoryListPanel<?> panel) throws Exception {
        return onEdt(() -> {
            List<String> names = new ArrayList<String>();
            for (int row = 0; row < table(panel).getRowCount(); row++)
                names.add(String.valueOf(table(panel).getValueAt(row, 0)));
            return names;
        });
    }

    private static Properties directory() throws Exception {
        // This is the file the frame writes with the default configuration, in the work folder's
        // security subfolder.
        Path file = SystemLocations.singleton().work().resolve("security").resolve("directory.properties");
        Properties properties = new Properties();
        try (InputStream in = Files.newInputStream(file)) {
            properties.load(in);
        }
        return properties;
    }
}
