/*
 * Starts the security frame through its main method with no arguments and checks that, with
 * nothing loaded behind it, both lists start empty and neither editor manages to create anything.
 * The test drives the frame only through its buttons and fields, waits for the window by its
 * title, and reads the frame's title to tell which card is showing.
 */
package com.mileren.admin.ui.security;

import static com.mileren.admin.security.SecurityDialogs.fields;
import static com.mileren.admin.ui.TestGrid.button;
import static com.mileren.admin.ui.TestGrid.onEdt;
import static com.mileren.admin.ui.security.ManageSecurityTest.names;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mileren.admin.security.SecurityDialogs;
import com.mileren.admin.ui.TestGrid;

import javax.swing.JButton;
import javax.swing.JCheckBox;

import org.junit.Test;

/**
 * The standalone frame, ManageSecurityFrame.main, opens with no managers: empty lists, and the editors
 * cannot save.
 */
public class ManageSecurityFrameMainTest {

    @Test
    public void standaloneFrameOpensWithoutManagers() throws Exception {
        ManageSecurityFrame.main(new String[0]);
        ManageSecurityFrame frame = SecurityDialogs.waitForWindow(ManageSecurityFrame.class, "Manage Users/Roles");
        UsersListPanel users = TestGrid.find(frame.getContentPane(), UsersListPanel.class).get(0);
        RolesListPanel roles = TestGrid.find(frame.getContentPane(), RolesListPanel.class).get(0);
        assertTrue(names(users).isEmpty());
        assertTrue(names(roles).isEmpty());

        UserPermissionsPanel userEditor = TestGrid.find(frame.getContentPane(), UserPermissionsPanel.class).get(0);
        // The fields are filled as name, password and confirmation, in that order, with values
        // that pass the input checks, so a refusal cannot come from the input itself.
        onEdt(() -> {
            button(users, JButton.class, "New...").doClick();
            fields(userEditor).get(0).setText("ann");
            fields(userEditor).get(1).setText("a");
            fields(userEditor).get(2).setText("a");
            button(userEditor, JButton.class, "Create").doClick();
        });
        assertEquals("the failed save stays in the editor", "Create New User", frame.getTitle());
        // no roles offered: the only check boxes are the read-only privileges
        assertTrue(TestGrid.find(userEditor, JCheckBox.class).stream().allMatch(c -> !c.isEnabled()));

        RolePermissionsPanel roleEditor = TestGrid.find(frame.getContentPane(), RolePermissionsPanel.class).get(0);
        // The user editor is cancelled before the role editor is opened. READ is ticked so the
        // role's privilege check passes, which leaves only the absent managers to block the save.
        onEdt(() -> {
            button(userEditor, JButton.class, "Cancel").doClick();
            button(roles, JButton.class, "New...").doClick();
            fields(roleEditor).get(0).setText("ops");
            button(roleEditor, JCheckBox.class, "READ").doClick();
            button(roleEditor, JButton.class, "Create").doClick();
        });
        assertEquals("Create New Role", frame.getTitle());
        onEdt(() -> button(roleEditor, JButton.class, "Cancel").doClick());
        assertEquals("Manage Users/Roles", frame.getTitle());
        // After Cancel the title is back to the list card, and the failed create left no role
        // behind.
        assertTrue(names(roles).isEmpty());
    }
}
