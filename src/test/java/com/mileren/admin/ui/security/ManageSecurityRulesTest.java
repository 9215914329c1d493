/*
 * Checks the administrator login's refusals and the role and user editors' validations against a
 * private copy of the sample security files. Each test first copies security.properties and
 * directory.properties into a new temp folder and opens a fresh login dialog. submit fills the
 * login panel and reads back its message, and openFrame logs in as admin to reach the management
 * frame. The tests then read directory.properties straight from disk to confirm which changes were
 * written and which were refused. After each test any open frame and dialogs are closed, so the
 * next test starts again from the login.
 */
package com.mileren.admin.ui.security;

import static com.mileren.admin.security.SecurityDialogs.answer;
import static com.mileren.admin.security.SecurityDialogs.fields;
import static com.mileren.admin.ui.TestGrid.button;
import static com.mileren.admin.ui.TestGrid.clickLater;
import static com.mileren.admin.ui.TestGrid.onEdt;
import static com.mileren.admin.ui.security.ManageSecurityTest.names;
import static com.mileren.admin.ui.security.ManageSecurityTest.table;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.mileren.admin.security.SecurityDialogs;
import com.mileren.admin.ui.TestGrid;

import java.awt.event.WindowEvent;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.List;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The administrator login's checks and refusals, and the role and user editors' checks, on a copy
 * of the sample security files in a temp folder (chosen with "Use the following security file").
 */
public class ManageSecurityRulesTest {
    /**
     * Temp folder holding this test's copy of the security files; the login is pointed at the
     * security.properties inside it.
     */
    private Path folder;
    private SecurityManagementLoginDialog dialog;
    private AdminLoginPanel panel;

    @Before
    public void copySample() throws Exception {
        SecurityDialogs.tempHome();
        folder = Files.createTempDirectory("tsec-security");
        for (String name : new String[]{"security.properties", "directory.properties"})
            try (InputStream in = getClass().getResourceAsStream("/security/" + name)) {
                Files.copy(in, folder.resolve(name));
            }
        dialog = onEdt(() -> new SecurityManagementLoginDialog(new JFrame()));
        panel = TestGrid.find(dialog.getContentPane(), AdminLoginPanel.class).get(0);
    }

    @After
    public void close() throws Exception {
        onEdt(() -> {
            ManageSecurityFrame frame = SecurityDialogs.showing(ManageSecurityFrame.class, null);
            // A test that failed before reaching the frame leaves none open, hence the null check.
            if (frame != null)
                frame.dispose();
        });
        SecurityDialogs.closeDialogs();
    }

    /** Submits the panel; returns its message, or null when it shows none. */
    private String submit(String file, String user, String password) throws Exception {
        return onEdt(() -> {
            // The info area is hidden before each submit, so a visible area afterwards means this
            // submit produced the message, not an earlier one.
            panel.setInfoVisible(false);
            // A null file picks the default-configuration radio button. Any other value, even a
            // blank one, picks the file option so that the file checks run.
            button(panel, JRadioButton.class, file == null ? "Use default configuration" : "Use the following security file:").doClick();
            fields(panel).get(0).setText(file);
            fields(panel).get(1).setText(user);
            fields(panel).get(2).setText(password);
            button(panel, JButton.class, "Submit").doClick();
            // The message label is a private field, so it is read by reflection, and its parent's
            // visibility stands for whether a message is shown.
            Field info = AdminLoginPanel.class.getDeclaredField("_infoLabel");
            info.setAccessible(true);
            JLabel label = (JLabel) info.get(panel);
            return label.getParent().isVisible() ? label.getText() : null;
        });
    }

    // the login's checks, in their order, and the directory's refusals
    @Test
    public void adminLoginRefusals() throws Exception {
        String security = folder.resolve("security.properties").toString();
        Files.writeString(folder.resolve("security.txt"), "directory.file=directory.properties");
        // With the file option and every field empty, the combined message comes first. A file
        // that is only a space, given with a user, gives the file message alone.
        assertEquals("Both security file and administrator username must be provided", submit("", "", ""));
        assertEquals("Security file must be provided", submit(" ", "admin", "admin"));
        assertEquals("The security file you provided does not exist", submit(folder.resolve("none.properties").toString(), "admin", "admin"));
        assertEquals("The security file you provided is not a .properties file", submit(folder.resolve("security.txt").toString(), "admin", "admin"));
        // With the default configuration the file checks are skipped, so the blank user name is
        // what gets reported.
        assertEquals("Administrator username must be provided", submit(null, " ", "admin"));
        assertEquals("Authentication failure", submit(security, "admin", "wrong"));
        assertEquals("Authentication failure", submit(security, "nobody", "admin"));
        // monitor authenticates, but its roles lack the security-management privilege, so no frame
        // opens.
        assertEquals("Access denied - Insufficient privileges to manage security directory", submit(security, "monitor", "monitor"));
        assertNull(SecurityDialogs.showing(ManageSecurityFrame.class, null));

        // the chosen file's directory, not the default one
        Files.writeString(folder.resolve("directory.properties"), "\npassword.chief=c\nroles.chief=admin\n", StandardOpenOption.APPEND);
        // chief is appended, with the admin role, to the copy only. The login as chief can
        // therefore succeed only if that copy is the directory in use, and the users list then
        // shows chief sorted between admin and monitor.
        submit(security, "chief", "c");
        ManageSecurityFrame frame = SecurityDialogs.waitForWindow(ManageSecurityFrame.class, "Manage Users/Roles");
        assertEquals(List.of("admin", "chief", "monitor"), names(TestGrid.find(frame.getContentPane(), UsersListPanel.class).get(0)));
        assertEquals(frame, dialog.getManageSecurityFrame());
        // A window-closing event is sent rather than calling dispose, so the frame's own close
        // handling runs and clears the dialog's reference to it.
        onEdt(() -> frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING)));
        assertNull("closing the frame asks for a login again", dialog.getManageSecurityFrame());
    }

    /**
     * Logs in as admin through the copied security file and waits for the management frame.
     */
    private ManageSecurityFrame openFrame() throws Exception {
        submit(folder.resolve("security.properties").toString(), "admin", "admin");
        return SecurityDialogs.waitForWindow(ManageSecurityFrame.class, "Manage Users/Roles");
    }

    /**
     * Reloads directory.properties from disk on each call, so every assert sees what the frame has
     * written by then.
     */
    private Properties directory() throws Exception {
        Properties properties = new Properties();
        try (InputStream in = Files.newInputStream(folder.resolve("directory.properties"))) {
            properties.load(in);
        }
        return properties;
    }

    // the role editor's checks; Edit updates, Delete takes the role from its users
    @Test
    public void roleEditorRules() throws Exception {
        ManageSecurityFrame frame = openFrame();
        RolesListPanel roles = TestGrid.find(frame.getContentPane(), RolesListPanel.class).get(0);
        RolePermissionsPanel editor = TestGrid.find(frame.getContentPane(), RolePermissionsPanel.class).get(0);
        JButton create = button(editor, JButton.class, "Create");
        onEdt(() -> button(roles, JButton.class, "New...").doClick());
        // Create stays disabled until the name is valid: an empty name and a name with a space
        // both keep it off, while ops turns it on.
        assertFalse("no name yet", onEdt(create::isEnabled));
        onEdt(() -> fields(editor).get(0).setText("bad name"));
        assertFalse(onEdt(create::isEnabled));
        onEdt(() -> fields(editor).get(0).setText("ops"));
        assertTrue(onEdt(create::isEnabled));
        // clickLater is used rather than doClick inside onEdt because Create opens a modal
        // message. answer reads that message by its title and dismisses it with OK.
        clickLater(create);
        assertEquals("Please select at least one privilege.", answer("Privileges", JOptionPane.OK_OPTION));
        // Renaming to the existing monitor role with a privilege ticked gets past the privilege
        // check, so the duplicate-name refusal is reached. The frame stays on the create card, and
        // the stored monitor role is unchanged.
        onEdt(() -> fields(editor).get(0).setText("monitor"));
        onEdt(() -> button(editor, JCheckBox.class, "MANAGE_PU").doClick());
        clickLater(create);
        assertTrue(answer("Create Role", JOptionPane.OK_OPTION).contains("Role [monitor] is already in use"));
        assertEquals("Create New Role", frame.getTitle());
        assertEquals("MonitorPrivilege.MONITOR_PU,MonitorPrivilege.MONITOR_JVM,SpacePrivilege.READ", directory().getProperty("role.monitor"));

        onEdt(() -> {
            fields(editor).get(0).setText("ops");
            create.doClick();
        });
        assertEquals("GridPrivilege.MANAGE_PU", directory().getProperty("role.ops"));
        onEdt(() -> {
            // Row 2 is ops, since the list shows admin, monitor, ops in name order.
            table(roles).setRowSelectionInterval(2, 2);
            button(roles, JButton.class, "Edit...").doClick();
        });
        assertEquals("Edit Role", frame.getTitle());
        assertFalse("the edited role's name is locked", fields(editor).get(0).isEditable());
        onEdt(() -> {
            button(editor, JCheckBox.class, "READ").doClick();
            button(editor, JButton.class, "Update").doClick();
        });
        assertEquals("GridPrivilege.MANAGE_PU,SpacePrivilege.READ", directory().getProperty("role.ops"));

        // Row 1 is monitor. Deleting it removes role.monitor and leaves the monitor user with an
        // empty roles entry, which the users table shows as an empty roles cell in row 1.
        onEdt(() -> table(roles).setRowSelectionInterval(1, 1));
        clickLater(button(roles, JButton.class, "Delete"));
        answer("Delete", JOptionPane.YES_OPTION);
        assertEquals(List.of("admin", "ops"), names(roles));
        assertNull(directory().getProperty("role.monitor"));
        assertEquals("", directory().getProperty("roles.monitor"));
        assertEquals("", table(TestGrid.find(frame.getContentPane(), UsersListPanel.class).get(0)).getValueAt(1, 1));
    }

    // the user editor's checks; Edit updates the password and roles
    @Test
    public void userEditorRules() throws Exception {
        ManageSecurityFrame frame = openFrame();
        UsersListPanel users = TestGrid.find(frame.getContentPane(), UsersListPanel.class).get(0);
        UserPermissionsPanel editor = TestGrid.find(frame.getContentPane(), UserPermissionsPanel.class).get(0);
        JButton create = button(editor, JButton.class, "Create");
        onEdt(() -> button(users, JButton.class, "New...").doClick());
        // Each row holds a name, a password, a confirmation and a piece of the expected message.
        // The rows get past one more check each, from the empty name up to the name admin already
        // holds.
        String[][] refused = {{"", "a", "a", "Please provide a user name."}, {"a b", "a", "a", "contains illegal characters"},
                {"ann", "", "", "Please provide a password."}, {"ann", "a", "b", "do not match"}, {"admin", "a", "a", "User [admin] already exists"}};
        for (String[] values : refused) {
            onEdt(() -> {
                for (int i = 0; i < 3; i++)
                    fields(editor).get(i).setText(values[i]);
            });
            clickLater(create);
            assertTrue(values[3], answer("Create User", JOptionPane.OK_OPTION).contains(values[3]));
        }
        // None of the refused creates touched the directory: admin's password and the user list
        // are as they were copied.
        assertEquals("admin", directory().getProperty("password.admin"));
        assertEquals(List.of("admin", "monitor"), names(users));

        onEdt(() -> button(editor, JButton.class, "Cancel").doClick());
        assertEquals("Manage Users/Roles", frame.getTitle());
        onEdt(() -> {
            table(users).setRowSelectionInterval(1, 1);
            button(users, JButton.class, "Edit...").doClick();
        });
        assertEquals("Edit User", frame.getTitle());
        // Row 1 is monitor, and its stored roles tick the monitor check box when the editor opens.
        assertTrue(button(editor, JCheckBox.class, "monitor").isSelected());
        onEdt(() -> {
            fields(editor).get(1).setText("new");
            fields(editor).get(2).setText("new");
            button(editor, JCheckBox.class, "admin").doClick();
            button(editor, JButton.class, "Update").doClick();
        });
        assertEquals("new", directory().getProperty("password.monitor"));
        // Roles are stored joined by commas without spaces, but the table shows them joined by a
        // comma and a space.
        assertEquals("admin,monitor", directory().getProperty("roles.monitor"));
        assertEquals("admin, monitor", table(users).getValueAt(1, 1));
    }
}
