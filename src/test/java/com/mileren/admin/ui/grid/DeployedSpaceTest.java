/*
 * Drives the console's deployments tree against live deployments and checks what a deployed space
 * node offers. It covers the space's monitoring and configuration tabs, its operation children and
 * the panels they open, the smaller operation sets of clustered and mirror spaces, and spaces
 * registered in lookup by hand outside any GSC. startConsole sets the shared console and tree once
 * for all tests. Each test deploys under its own name, finds nodes by label through waitNode or
 * waitSpaceNode, and undeploys at its end. Swing state is read on the event thread through onEdt,
 * and most checks poll with TestGrid.waitFor for up to TIMEOUT because the tree fills in as
 * discovery events arrive.
 */
package com.mileren.admin.ui.grid;

import static com.mileren.admin.ui.TestGrid.clickLater;
import static com.mileren.admin.ui.TestGrid.deploy;
import static com.mileren.admin.ui.TestGrid.deployAdmin;
import static com.mileren.admin.ui.TestGrid.onEdt;
import static com.mileren.admin.ui.grid.DeployUITestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.mileren.admin.ui.MainUI;
import com.mileren.admin.ui.TestGrid;
import com.mileren.admin.ui.grid.space.SpaceViewPanel;
import com.mileren.admin.ui.grid.treenode.DeployedServiceNode;
import com.mileren.internal.os.OSDetails;
import com.mileren.server.space.SpaceContainerImpl;
import com.mileren.server.space.SpaceImpl;
import com.torvelio.core.IJSpace;
import com.torvelio.core.admin.ContainerConfig;
import com.torvelio.core.client.SpaceURLParser;
import com.torvelio.kernel.JSpaceUtilities;
import com.torvelio.lookup.entry.ClusterName;
import com.torvelio.lookup.entry.ContainerName;
import com.torvelio.tools.spacebrowser.SpacesViewPanel;

import java.awt.Container;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

import net.jini.core.discovery.LookupLocator;
import net.jini.core.entry.Entry;
import net.jini.core.lease.Lease;
import net.jini.core.lookup.ServiceItem;
import net.jini.core.lookup.ServiceRegistrar;
import net.jini.core.lookup.ServiceRegistration;
import net.jini.lookup.entry.Name;

import org.jini.rio.entry.ApplianceInfo;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Deployed spaces in the deployments tree: their monitoring and configuration view, the space
 * operations under them, and spaces started outside any GSC.
 */
public class DeployedSpaceTest {
    /**
     * Shared by every test of the class and set once, so all tests act on one console and tree; a
     * test that fails before its undeploy leaves its deployment in place for the tests that
     * follow.
     */
    private static MainUI ui;
    private static JTree tree;

    /**
     * Runs once before any test: console() waits for a GSM and two GSCs, then the deployments tab
     * is brought to the front so the tree is showing for the selections and clicks below.
     */
    @BeforeClass
    public static void startConsole() throws Exception {
        ui = console();
        tree = showDeploymentsTab(ui);
    }

    @Test
    public void spaceNodeShowsItsClassesAndConfiguration() throws Exception {
        // The datagrid template is deployed under an overridden name; its single instance node is
        // labelled with the name and the instance number in brackets, here tdMonitor [1].
        deploy("-override-name", "tdMonitor", "templates/datagrid");
        DeployedServiceNode spaceNode = waitSpaceNode("tdMonitor [1]");
        IJSpace space = spaceNode.getSpaceProxy();
        // Two objects of the same class give that class a count of 2, which the classes table
        // check below looks for.
        space.write(new TdOrder(1), null, Lease.FOREVER);
        space.write(new TdOrder(2), null, Lease.FOREVER);

        select(tree, spaceNode);
        SpaceViewPanel view = waitDisplay(SpaceViewPanel.class);
        JTabbedPane tabs = find(view, JTabbedPane.class);
        // The space view must have exactly these two tabs in this order: the first holds the
        // classes table and the second the configuration fields.
        assertEquals(Arrays.asList("Space Monitoring", "Configuration"), onEdt(() -> tabTitles(tabs)));
        JTable classes = find((Container) tabs.getComponentAt(0), JTable.class);
        // Polls until some row mentions TdOrder's class name and a 2; cells joins the whole row
        // from column 0 with '|', so the name and the count may sit in any columns.
        TestGrid.waitFor("TdOrder counted in the classes table", TIMEOUT, () -> onEdt(() -> {
            for (int row = 0; row < classes.getRowCount(); row++) {
                if (cells(classes, row, 0).contains(TdOrder.class.getName()) && cells(classes, row, 0).contains("2"))
                    return true;
            }
            return false;
        }));
        // The label under the table must start with "Total: ", then the current row count, then
        // "data type"; String.valueOf turns a null label text into "null", so startsWith cannot
        // throw.
        TestGrid.waitFor("the data types counted below the table", TIMEOUT, () -> onEdt(() -> TestGrid.find((Container) tabs.getComponentAt(0),
                javax.swing.JLabel.class).stream().anyMatch(l -> String.valueOf(l.getText()).startsWith("Total: " + classes.getRowCount() + " data type"))));
        // The test grid's lookup group must show among the configuration texts, together with the
        // space name, "default" and "No".
        String group = TestGrid.get().getGroup();
        TestGrid.waitFor("configuration of tdMonitor", TIMEOUT, () -> onEdt(() -> {
            List<String> texts = texts((Container) tabs.getComponentAt(1));
            return texts.contains("tdMonitor") && texts.contains("default") && texts.contains(group) && texts.contains("No");
        }));
        // the classes popup queries the class under the space's Query node
        int row = onEdt(() -> {
            // Finds the TdOrder row again on the event thread and returns -1 when no row names the
            // class; the wait above makes a match expected.
            for (int r = 0; r < classes.getRowCount(); r++) {
                if (cells(classes, r, 0).contains(TdOrder.class.getName()))
                    return r;
            }
            return -1;
        });
        // Column 0's bounds include the intercell spacing, and the click lands 2 pixels inside the
        // cell's top-left corner.
        java.awt.Rectangle cell = onEdt(() -> classes.getCellRect(row, 0, true));
        // The classes table's popup reacts to MOUSE_CLICKED. rightClick sends it with popupTrigger
        // false, reads the Query item and hides the popup; clickLater then fires the item.
        JMenuItem query = rightClick(classes, MouseEvent.MOUSE_CLICKED, cell.x + 2, cell.y + 2, "Query");
        clickLater(query);
        // The Query item must select the Query child of this very space node, which is checked by
        // identity of the selected path's parent.
        TestGrid.waitFor("the space's Query node selected", TIMEOUT, () -> onEdt(() -> tree.getSelectionPath() != null
                && tree.getSelectionPath().getLastPathComponent().toString().equals("Query")
                && tree.getSelectionPath().getParentPath().getLastPathComponent() == spaceNode));
        // The query panel is matched by the simple class name WorkBench, the same name the next
        // test expects under the Query node.
        TestGrid.waitFor("query view shown", TIMEOUT, () -> ui.getUIComponent().getCurrentDisplay().getClass().getSimpleName().equals("WorkBench"));
        deployAdmin().undeploy("tdMonitor");
    }

    @Test
    public void spaceOperationsShowTheirPanelsCachedPerSpace() throws Exception {
        deploy("-override-name", "tdOpsA", "templates/datagrid");
        deploy("-override-name", "tdOpsB", "templates/datagrid");
        DeployedServiceNode a = waitSpaceNode("tdOpsA [1]");
        DeployedServiceNode b = waitSpaceNode("tdOpsB [1]");
        // A single, non-clustered space gets all six operation children, in this order.
        assertEquals(Arrays.asList("Data Types", "Transactions", "Query", "Statistics", "Connections", "Benchmark"), children(a));

        // Each pair holds an operation node label and the simple class name of the panel that
        // selecting it must show.
        String[][] panels = {{"Data Types", "SpaceRuntimePanel"}, {"Transactions", "SpaceTransactionsPanel"},
                {"Query", "WorkBench"}, {"Statistics", "StatisticPanel"}, {"Connections", "SpaceConnectionsPanel"},
                {"Benchmark", "BenchMarkPanel"}};
        // The assertion message is the operation label, so a mismatch names the node that opened
        // the wrong panel.
        for (String[] panel : panels)
            assertEquals(panel[0], panel[1], selectChild(a, panel[0]).getClass().getSimpleName());
        // statistics and benchmark panels are kept per space
        JComponent statisticsA = selectChild(a, "Statistics");
        // selectChild waits for the display to change, so B's selection here makes the following
        // reselection of A a real change from B's panel.
        JComponent statisticsB = selectChild(b, "Statistics");
        // The two spaces get different Statistics panel instances, while reselecting A yields the
        // same instance, which shows the panels are cached per space.
        assertNotSame(statisticsA, statisticsB);
        assertSame(statisticsA, selectChild(a, "Statistics"));
        // Benchmark panels also differ between spaces; the second selectChild waits for the change
        // from A's Benchmark panel to B's.
        assertNotSame(selectChild(a, "Benchmark"), selectChild(b, "Benchmark"));
        deployAdmin().undeploy("tdOpsA");
        deployAdmin().undeploy("tdOpsB");
    }

    // clustered spaces and mirrors get fewer operations
    @Test
    public void clusteredSpacesAndMirrorsGetFewerOperations() throws Exception {
        // With total_members=2 the instance label ends in [2], and that space node offers only
        // Query and Statistics.
        deploy("-cluster", "total_members=2", "-override-name", "tdOpsCluster", "templates/datagrid");
        assertEquals(Arrays.asList("Query", "Statistics"), children(waitSpaceNode("tdOpsCluster [2]")));
        // The mirror URL property passed to the space gives a node that offers only Connections.
        deploy("-property", "space", "gs.space.url.arg.mirror=true", "-override-name", "tdOpsMirror", "templates/datagrid");
        assertEquals(Arrays.asList("Connections"), children(waitSpaceNode("tdOpsMirror [1]")));
        deployAdmin().undeploy("tdOpsCluster");
        deployAdmin().undeploy("tdOpsMirror");
    }

    @Test
    public void spacesStartedOutsideAGSCAreListedAsUnmanaged() throws Exception {
        // Builds a space container and a space in this JVM, outside any GSC, then registers both
        // with the grid's lookup service so the console discovers them.
        String host = OSDetails.local().getHostName();
        ContainerConfig config = new ContainerConfig("tdLoneContainer", host, true, false);
        config.lookupGroups = TestGrid.get().getGroup();
        SpaceContainerImpl container = new SpaceContainerImpl(config, false, true);
        SpaceImpl spaceImpl = container.createSpace(SpaceURLParser.parseURL("jini://*/tdLoneContainer/tdLone?groups="
                + TestGrid.get().getGroup()), new java.util.Properties());
        IJSpace space = spaceImpl.getProxy(false);
        // The registrar is reached by unicast at the test grid's locators.
        ServiceRegistrar registrar = new LookupLocator("jini://" + TestGrid.get().getLocators()).getRegistrar();
        Entry hostEntry = new ApplianceInfo(host);
        // The container stub is registered under its name with the host entry; the null service ID
        // lets the registrar assign one.
        registrar.register(new ServiceItem(null, container.getStub(), new Entry[]{new Name("tdLoneContainer"), hostEntry}),
                Lease.FOREVER);
        // The space keeps its own service ID and carries its container name, the cluster name NONE
        // and the same host entry. The registration is kept so its lease can be cancelled at the
        // end.
        ServiceRegistration registration = registrar.register(new ServiceItem(JSpaceUtilities.getSpaceServiceID(space), space,
                new Entry[]{new Name("tdLone"), new ContainerName("tdLoneContainer"), new ClusterName("NONE"), hostEntry}), Lease.FOREVER);

        // The Unmanaged Spaces group node appears once such a space is known, and the space node
        // is labelled container:space.
        DefaultMutableTreeNode unmanaged = waitNode(tree, "Unmanaged Spaces");
        DefaultMutableTreeNode spaceNode = waitNode(tree, "tdLoneContainer:tdLone");
        // The unmanaged node is a TreeWorker.SpaceNode, yet it gets the same six operations as a
        // single deployed space.
        assertTrue(spaceNode instanceof TreeWorker.SpaceNode);
        assertEquals(Arrays.asList("Data Types", "Transactions", "Query", "Statistics", "Connections", "Benchmark"), children(spaceNode));
        // spaces of GSCs are not listed there
        deploy("-override-name", "tdManaged", "templates/datagrid");
        // Waiting for the managed instance's space first makes the following check meaningful: the
        // group still lists only the lone space.
        waitSpaceNode("tdManaged [1]");
        assertEquals(Arrays.asList("tdLoneContainer:tdLone"), children(unmanaged));

        select(tree, unmanaged);
        SpacesViewPanel view = waitDisplay(SpacesViewPanel.class);
        JTable table = find(view, JTable.class);
        // The view shown for the group lists exactly one row, and that row names tdLone.
        TestGrid.waitFor("tdLone in the unmanaged spaces table", TIMEOUT, () -> onEdt(() -> table.getRowCount() == 1
                && cells(table, 0, 0).contains("tdLone")));
        deployAdmin().undeploy("tdManaged");

        // the space stops and leaves lookup: its node, then the emptied "Unmanaged Spaces", go away
        container.shutdown();
        // Cancelling the space's lease takes it out of lookup; then its node goes, and the group
        // node goes as soon as it has no children left.
        registration.getLease().cancel();
        TestGrid.waitFor("unmanaged space gone", TIMEOUT, () -> node(tree, "tdLoneContainer:tdLone") == null
                && node(tree, "Unmanaged Spaces") == null);
        // The table of the same view, still held by the test, empties as well.
        TestGrid.waitFor("table emptied", TIMEOUT, () -> onEdt(() -> table.getRowCount() == 0));
    }

    // ---------------------------------------------------------------- helpers

    /** The space node under the instance, once the instance's services are read. */
    private static DeployedServiceNode waitSpaceNode(String instanceLabel) throws Exception {
        // Waits for the instance node, then until its first child is a DeployedServiceNode that
        // already has children, meaning its operation nodes are in place; only the first child is
        // considered.
        DefaultMutableTreeNode instance = waitNode(tree, instanceLabel);
        TestGrid.waitFor("space under " + instanceLabel, TIMEOUT, () -> onEdt(() -> instance.getChildCount() > 0
                && instance.getChildAt(0) instanceof DeployedServiceNode && instance.getChildAt(0).getChildCount() > 0));
        return onEdt(() -> (DeployedServiceNode) instance.getChildAt(0));
    }

    /**
     * Throws AssertionError from inside onEdt when no child has the label. It records the current
     * display, selects, and waits until the display differs, so selecting a node whose panel is
     * already shown would time out after TIMEOUT.
     */
    private static JComponent selectChild(DefaultMutableTreeNode parent, String label) throws Exception {
        DefaultMutableTreeNode child = onEdt(() -> {
            for (int i = 0; i < parent.getChildCount(); i++) {
                if (parent.getChildAt(i).toString().equals(label))
                    return (DefaultMutableTreeNode) parent.getChildAt(i);
            }
            throw new AssertionError("no " + label);
        });
        JComponent before = ui.getUIComponent().getCurrentDisplay();
        select(tree, child);
        TestGrid.waitFor(label + " displayed", TIMEOUT, () -> ui.getUIComponent().getCurrentDisplay() != before);
        return ui.getUIComponent().getCurrentDisplay();
    }

    /**
     * Reads Swing state directly, so callers run it inside onEdt.
     */
    private static List<String> tabTitles(JTabbedPane tabs) {
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < tabs.getTabCount(); i++)
            titles.add(tabs.getTitleAt(i));
        return titles;
    }
}
