/*
 * Checks what the three event tables in the bottom tabs of the deployments view list while the
 * test grid runs. startConsole builds one console and its deployments tree, and all tests share
 * them. Each test first reads its table's row count and checks new rows from that index on,
 * because rows from other tests can remain. A test deploys processing units under its own names,
 * triggers events, waits for rows through TestGrid.waitFor with reads run by onEdt, and then
 * undeploys its units. The helpers find the tabbed pane that holds the tables and read a
 * deployment's SLA event count from its PU panel.
 */
package com.mileren.admin.ui.grid;

import static com.mileren.admin.ui.TestGrid.clickLater;
import static com.mileren.admin.ui.TestGrid.deploy;
import static com.mileren.admin.ui.TestGrid.deployAdmin;
import static com.mileren.admin.ui.TestGrid.onEdt;
import static com.mileren.admin.ui.TestGrid.dialog;
import static com.mileren.admin.ui.TestGrid.waitForDialog;
import static com.mileren.admin.ui.grid.DeployUITestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.mileren.admin.ui.MainUI;
import com.mileren.admin.ui.TestGrid;
import com.mileren.admin.ui.grid.views.PUConfigurationPanel;
import com.mileren.grid.gsa.AgentIdAware;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;

import net.jini.core.lookup.ServiceID;

import org.jini.rio.opstring.OpStringLoader;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The bottom tabs of the deployments view: SLA threshold and provision failure events sent by the
 * GSM, and the errors the console catches.
 */
public class EventTablesTest {
    /**
     * Set once in startConsole and shared by every test, so rows and tree nodes left by one test
     * are still there for the next.
     */
    private static MainUI ui;
    private static JTree tree;

    /**
     * Runs once before the first test, so the console is not rebuilt between tests.
     */
    @BeforeClass
    public static void startConsole() throws Exception {
        ui = console();
        tree = showDeploymentsTab(ui);
    }

    @Test
    public void provisionFailuresAreListedAndTheTreeFollowsTheGSM() throws Exception {
        JTabbedPane bottom = bottomTabs();
        // The index is kept because it is used twice: to reach the tab's component and later to
        // check the tab's icon.
        int tab = bottom.indexOfTab("Provision Failure Events");
        JTable failures = find((java.awt.Container) bottom.getComponentAt(tab), JTable.class);
        // With 2 old rows, the new failure is expected at row 2 and the count becomes 3.
        int before = failures.getRowCount();

        // no GSC is in zone "nowhere": the instance cannot be provisioned
        deploy("-zones", "nowhere", "-override-name", "tdNowhere", puFolder("tdNowhere").getPath());
        TestGrid.waitFor("failure listed", TIMEOUT, () -> onEdt(() -> failures.getRowCount() == before + 1));
        // The row is compared as cells renders it from column 1 on: deployment name, service name
        // and reason.
        assertEquals("tdNowhere|tdNowhere|Not provisioned", onEdt(() -> cells(failures, before, 1)));
        // A tab icon is expected once the table has received a new event.
        assertNotNull(onEdt(() -> bottom.getIconAt(tab)));
        // The repository counts provision failures per deployment name, so this count covers
        // tdNowhere only.
        assertEquals(1, Repository.getInstance().getNumProvisionFailureEvents("tdNowhere"));
        // The first child of the tdNowhere node has no children, which matches an instance that
        // was never provisioned.
        assertEquals(0, onEdt(() -> node(tree, "tdNowhere").getChildAt(0).getChildCount()).intValue());
        deployAdmin().undeploy("tdNowhere");

        // the GSC of an instance stops: its failure is listed and the GSM places it again
        deploy("-override-name", "tdMoved", puFolder("tdMoved").getPath());
        // The first instance's holder is kept so that its service ID can be compared with the
        // instance that is placed later.
        TreeWorker.ServiceHolder first = (TreeWorker.ServiceHolder) waitNode(tree, "tdMoved [1]").getUserObject();
        // Waits until the console can map the instance to the GSC that owns it, because the next
        // line reads that mapping.
        TestGrid.waitFor("instance on a GSC", TIMEOUT, () -> ui.getGscOwnerServiceID(first.getServiceID()) != null);
        ServiceID gsc = ui.getGscOwnerServiceID(first.getServiceID());
        // The agent ID is read from the GSC's service, and TestGrid uses it to pick which GSC to
        // stop.
        int agentId = ((AgentIdAware) Repository.getInstance().getServiceItem(gsc).service).getAgentId();
        assertTrue(TestGrid.get().stopGSC(agentId));
        // The finally block starts a GSC again even when a wait below fails, so the grid gets its
        // second GSC back.
        try {
            // This is the second new row since the test started: before + 2.
            TestGrid.waitFor("failure of the stopped GSC's instance", TIMEOUT, () -> onEdt(() -> failures.getRowCount() == before + 2));
            // The reason text names the host address of the instance that lost its GSC.
            assertEquals("tdMoved|tdMoved|Failed on " + first.getInstance().getHostAddress(), onEdt(() -> cells(failures, before + 1, 1)));
            // The instance counts as placed again when the "tdMoved [1]" node is back with a
            // service ID that differs from the first one.
            TestGrid.waitFor("instance placed again", TIMEOUT, () -> {
                DefaultMutableTreeNode node = node(tree, "tdMoved [1]");
                return node != null && !((TreeWorker.ServiceHolder) node.getUserObject()).getServiceID().equals(first.getServiceID());
            });
        } finally {
            TestGrid.get().startGSC();
        }
        // Waits for the restarted GSC before undeploying, so the grid is back to at least two
        // GSCs.
        TestGrid.waitFor("two GSCs again", TIMEOUT, () -> Repository.getInstance().getGSCCount() >= 2);
        deployAdmin().undeploy("tdMoved");

        // Clear All empties the whole table, including rows from other tests, so the wait expects
        // 0 rows, not before.
        press((java.awt.Container) bottom.getComponentAt(tab), "Clear All");
        TestGrid.waitFor("failures cleared", TIMEOUT, () -> onEdt(() -> failures.getRowCount() == 0));
    }

    @Test
    public void slaThresholdEventsAreListedAndCountedForTheirDeploymentOnly() throws Exception {
        JTabbedPane bottom = bottomTabs();
        JTable events = find((java.awt.Container) bottom.getComponentAt(bottom.indexOfTab("SLA Threshold Events")), JTable.class);
        // SLA events from other tests may already be listed, so the new row is read at index
        // before.
        int before = events.getRowCount();
        File sla = File.createTempFile("sla", ".txt");
        // The SLA file sets a heap threshold of 0.01, a value the instance's heap use goes past,
        // so an event is raised.
        Files.write(sla.toPath(), "heap=0.01".getBytes("UTF-8"));
        // tdNoSla is deployed without an SLA so that its count can be checked as 0.
        deploy("-override-name", "tdNoSla", puFolder("tdNoSla").getPath());
        deploy("-sla", sla.getPath(), "-override-name", "tdSla", puFolder("tdSla").getPath());
        TestGrid.waitFor("SLA event listed", TIMEOUT, () -> onEdt(() -> events.getRowCount() > before));
        String row = onEdt(() -> cells(events, before, 1));
        // The heap percentage can be any value, so .* matches it; the brackets, dots and pipes are
        // escaped for the regex.
        assertTrue(row, row.matches("tdSla\\|tdSla\\|tdSla \\[1\\]: heap .*% went past its threshold of 0\\.01%"));
        assertSLACount("tdSla", "1");
        assertSLACount("tdNoSla", "0");
        // Exactly one new row means tdNoSla raised no event of its own.
        assertEquals(before + 1, onEdt(() -> events.getRowCount()).intValue());
        deployAdmin().undeploy("tdSla");
        deployAdmin().undeploy("tdNoSla");
    }

    @Test
    public void caughtErrorsAreListedWithDetailsAndCanBeDeleted() throws Exception {
        JTabbedPane bottom = bottomTabs();
        int tab = bottom.indexOfTab("UI Exception Table");
        // The tab is selected first so its table is showing for the key action, the popup and the
        // cell coordinates used below.
        onEdt(() -> {
            bottom.setSelectedIndex(tab);
            return null;
        });
        JTable errors = find((java.awt.Container) bottom.getComponentAt(tab), JTable.class);
        int before = errors.getRowCount();

        // an update from a descriptor that is no longer readable fails in the console
        File descriptor = File.createTempFile("tdBroken", ".xml");
        // Writes a valid descriptor whose pu parameter points to the unit's folder, so the first
        // deploy succeeds.
        Files.write(descriptor.toPath(), ("<opstring name=\"tdBroken\"><service name=\"tdBroken\"><param name=\"pu\" value=\""
                + puFolder("tdBroken").getPath() + "\"/></service></opstring>").getBytes("UTF-8"));
        // The descriptor is parsed with OpStringLoader, and the first operational string it
        // returns is deployed.
        deployAdmin().deploy(new OpStringLoader(null).parseOperationalString(descriptor)[0]);
        DefaultMutableTreeNode puNode = waitNode(tree, "tdBroken");
        // The file is cut down to an incomplete tag after deploying, so that reading it again
        // during Update fails inside the console.
        Files.write(descriptor.toPath(), "<opstring".getBytes("UTF-8"));
        clickPopupItem(puNode, "Update");
        press(waitForDialog("Update Deployment Descriptor"), "Yes");
        TestGrid.waitFor("error listed", TIMEOUT, () -> onEdt(() -> errors.getRowCount() == before + 1));
        // Column 2 of the error table holds the action that failed.
        assertEquals("Updating Deployment", onEdt(() -> errors.getValueAt(before, 2)));
        assertNotNull(onEdt(() -> bottom.getIconAt(tab)));
        deployAdmin().undeploy("tdBroken");

        // Enter on the selected row shows the details (the table's key binding for Enter)
        onEdt(() -> {
            errors.setRowSelectionInterval(before, before);
            // The action bound to Enter in the WHEN_FOCUSED map is called directly, so the table
            // does not need keyboard focus.
            Object binding = errors.getInputMap(JComponent.WHEN_FOCUSED).get(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0));
            // invokeLater runs the action after this block has returned, so a dialog it opens does
            // not hold up the test thread waiting in waitForDialog.
            SwingUtilities.invokeLater(() -> errors.getActionMap().get(binding)
                    .actionPerformed(new ActionEvent(errors, ActionEvent.ACTION_PERFORMED, "ENTER")));
            return null;
        });
        JDialog details = waitForDialog("Error");
        String text = onEdt(() -> find(details, JEditorPane.class).getText());
        // The details text must contain the value from column 1 of the selected row.
        assertTrue(text, text.contains(String.valueOf(errors.getValueAt(before, 1))));
        press(details, "Close");
        TestGrid.waitFor("details closed", TIMEOUT, () -> dialog("Error") == null);

        // the popup's Delete removes the row under the pointer
        Rectangle cell = onEdt(() -> errors.getCellRect(before, 0, true));
        // The popup is raised by a release event at a point inside that row, and its Delete item
        // is chosen.
        clickLater(rightClick(errors, MouseEvent.MOUSE_RELEASED, cell.x + 2, cell.y + 2, "Delete"));
        TestGrid.waitFor("error deleted", TIMEOUT, () -> onEdt(() -> errors.getRowCount() == before));
        // Deleting a row must not open the details dialog.
        assertNull(dialog("Error"));
    }

    // ---------------------------------------------------------------- helpers

    private static JTabbedPane bottomTabs() {
        // The bottom pane is recognised by its "UI Exception Table" tab, and the first match is
        // returned.
        for (JTabbedPane tabs : TestGrid.find(ui.getUIComponent(), JTabbedPane.class)) {
            if (tabs.indexOfTab("UI Exception Table") >= 0)
                return tabs;
        }
        throw new AssertionError("no bottom tabs");
    }

    /** Selects the deployment's node and waits for its PU panel to show the count of SLA threshold events. */
    private static void assertSLACount(String deployment, String count) throws Exception {
        // node(tree, deployment) is the deployment's node; selecting it makes the console show its
        // configuration panel.
        select(tree, node(tree, deployment));
        TestGrid.waitFor(deployment + " with SLA Threshold Events: " + count, TIMEOUT, () -> onEdt(() -> {
            JComponent panel = ui.getUIComponent().getCurrentDisplay();
            // Until the panel is a PUConfigurationPanel whose first text field shows this
            // deployment, the display still belongs to an earlier selection, so the check keeps
            // waiting.
            if (!(panel instanceof PUConfigurationPanel) || !find(panel, JTextField.class).getText().equals(deployment))
                return false;
            // The count sits in a text field under the same parent as its label.
            for (JLabel label : TestGrid.find(panel, JLabel.class))
                if (label.getText().equals("SLA Threshold Events:"))
                    return find(label.getParent(), JTextField.class).getText().equals(count);
            // Returns false when no such label exists yet, so the wait keeps polling.
            return false;
        }));
    }
}
