/*
 * Deploys a data grid with security on and checks what the console offers before a login, as the
 * monitor user, and as admin. The test's own proxy, found by a jini URL and logged in as admin,
 * writes two SecDoc documents and later counts them. The SPACE predicate finds the secSpace node
 * by its label and its parent's label, because a logout rebuilds the tree and the first node
 * object goes stale. The steps depend on their order: each login or logout works on what the step
 * before left on screen.
 */
package com.torvelio.tools.spacebrowser;

import static com.torvelio.tools.spacebrowser.BrowserFixture.*;
import static org.junit.Assert.assertFalse;

import com.mileren.admin.security.SecurityDialogs;
import com.mileren.admin.security.ui.LoginDialog;
import com.mileren.admin.ui.MainUI;
import com.mileren.admin.ui.TestGrid;
import com.mileren.admin.ui.grid.views.NoPermissionsView;
import com.mileren.admin.ui.security.monitor.LoginMonitorDialog;
import com.mileren.document.SpaceDocument;
import com.mileren.security.directory.DefaultCredentialsProvider;
import com.mileren.security.service.SecuredService;
import com.torvelio.core.IJSpace;
import com.torvelio.core.client.SpaceFinder;

import java.util.Arrays;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.tree.DefaultMutableTreeNode;

import org.isqlviewer.ui.MainFrame;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;

/** The space browser on a secured data grid: a login first, then what the user's space privileges allow. */
public class SecuredSpaceBrowserTest {

    /**
     * 300 seconds for the whole test leaves room for the waits below, the longest being 120000 ms
     * for the views after the logout.
     */
    @Rule
    public Timeout timeout = Timeout.seconds(300);

    /**
     * Matches by label rather than by reference, so it finds the node again after the tree is
     * rebuilt.
     */
    private static final Predicate<DefaultMutableTreeNode> SPACE = n -> n.getUserObject() instanceof SpaceTreeNode
            && n.toString().equals("secSpace") && n.getParent().toString().startsWith("secSpace_container@");

    @Test
    public void securedSpaceAsksForALoginAndServesTheUsersPrivileges() throws Exception {
        MainUI ui = console();
        TestGrid.deployDataGrid("secSpace", "-secured", "true");
        // The test's own proxy, separate from the console's, logs in as admin before it writes.
        IJSpace writer = (IJSpace) SpaceFinder.find("jini://*/secSpace_container/secSpace?timeout=60000");
        ((SecuredService) writer).login(new DefaultCredentialsProvider("admin", "admin"));
        // Two documents give the 2 rows that the monitor's query is expected to return.
        for (int i = 0; i < 2; i++)
            writer.write(new SpaceDocument("SecDoc").setProperty("id", i), null, Long.MAX_VALUE);

        // no login yet: the view asks for a user with the permission
        DefaultMutableTreeNode space = waitForNode("space secSpace", SPACE);
        // Before any login, opening Data Types shows the no-permissions view instead of the class
        // table.
        open(child(space, "Data Types"));
        waitForShowing(NoPermissionsView.class);

        // monitor browses and queries, but may not Delete or Clear
        login(ui, "monitor");
        SpaceRuntimePanel panel = waitForShowing(SpaceRuntimePanel.class);
        selectRow(table(panel), "SecDoc");
        // Only Query is polled; Delete and Clear are then read once and must be disabled for
        // monitor.
        TestGrid.waitFor("Query enabled", 30000, () -> TestGrid.button(panel, AbstractButton.class, "Query").isEnabled());
        assertFalse(TestGrid.button(panel, AbstractButton.class, "Delete").isEnabled());
        assertFalse(TestGrid.button(panel, AbstractButton.class, "Clear").isEnabled());
        selectRowAndClick(table(panel), "SecDoc", panel, "Query");
        MainFrame.WorkBench workBench = waitForShowing(MainFrame.WorkBench.class);
        TestGrid.waitFor("2 rows of SecDoc", 30000, () -> rows(table(workBench)).size() == 2);

        // admin, after a logout (which refreshes the views): Clear, then Delete
        TestGrid.clickLater(TestGrid.menuItem(ui, "Security", "Logout"));
        // The logout asks for confirmation, and answering yes starts the refresh of the views.
        SecurityDialogs.answer("Logout", JOptionPane.YES_OPTION);
        // Done once the tree holds a new node for the space and Refresh is enabled again; the old
        // node held in space no longer qualifies.
        TestGrid.waitFor("the space shown anew", 120000, () -> node(SPACE) != null && node(SPACE) != space
                && TestGrid.menuItem(ui, "View", "Refresh       F5").isEnabled());
        login(ui, "admin");
        // node(SPACE) is looked up afresh here, because the node kept from before the logout is
        // stale.
        open(child(node(SPACE), "Data Types"));
        SpaceRuntimePanel adminPanel = waitForShowing(SpaceRuntimePanel.class);
        selectRowAndClick(table(adminPanel), "SecDoc", adminPanel, "Clear");
        press(waitForDialog("Clean"), "Yes");
        // Counted on the writer's proxy, so the Clear is known to have reached the space itself,
        // not just the table.
        TestGrid.waitFor("SecDoc emptied", 30000, () -> writer.count(new SpaceDocument("SecDoc"), null) == 0);
        // the table's refresh after Clear has landed, so it cannot bring the row back after Delete
        TestGrid.waitFor("SecDoc row shows 0", 30000, () -> rows(table(adminPanel)).contains(Arrays.asList("SecDoc", 0, 0)));
        selectRowAndClick(table(adminPanel), "SecDoc", adminPanel, "Delete");
        press(waitForDialog("Delete Class"), "Yes");
        // Each row is a list of cells, so noneMatch passes only when no row holds SecDoc.
        TestGrid.waitFor("SecDoc row gone", 30000, () -> rows(table(adminPanel)).stream().noneMatch(r -> r.contains("SecDoc")));
    }

    /** Security > Login... as the user (password as the user name), the login monitor closed again. */
    private static void login(MainUI ui, String user) throws Exception {
        // The menu click is queued, leaving this thread free to wait for the dialog it opens.
        TestGrid.clickLater(TestGrid.menuItem(ui, "Security", "Login..."));
        LoginDialog dialog = SecurityDialogs.waitForWindow(LoginDialog.class, "Login");
        TestGrid.onEdt(() -> {
            // Field 0 takes the user name and field 1 the password. OK is clicked in the same
            // event-thread task, after both fields are set.
            SecurityDialogs.fields(dialog.getContentPane()).get(0).setText(user);
            SecurityDialogs.fields(dialog.getContentPane()).get(1).setText(user);
            TestGrid.button(dialog.getContentPane(), JButton.class, "OK").doClick();
        });
        // Waiting for the monitor window confirms the login went through. It is then hidden rather
        // than closed.
        LoginMonitorDialog monitor = SecurityDialogs.waitForWindow(LoginMonitorDialog.class, "Login Monitor");
        TestGrid.onEdt(() -> monitor.setVisible(false));
    }
}
