/*
 * Deploys one partitioned grid for the whole class, with two primaries that each have one backup,
 * and drives the space browser's cluster and member nodes against it. Data is written and counted
 * through each member's non-clustered proxy, so a test can place objects on a single partition and
 * then check every partition after a cluster-wide action in the UI. Each test uses its own
 * document type, so data left behind by another test in the shared grid does not change its
 * counts. The last test deploys and closes a second grid and checks that the node of clu survives.
 */
package com.torvelio.tools.spacebrowser;

import static com.torvelio.tools.spacebrowser.BrowserFixture.*;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mileren.admin.ui.MainUI;
import com.mileren.admin.ui.TestGrid;
import com.mileren.document.SpaceDocument;
import com.torvelio.core.IJSpace;
import com.torvelio.tools.cluster.EditCluster;
import com.torvelio.tools.cluster.view.ClusterPanel;
import com.torvelio.tools.cluster.view.GroupPanel;
import com.torvelio.tools.cluster.view.MembersTable;
import com.torvelio.tools.spacebrowser.utils.InstancesInfoBox;

import java.util.Arrays;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.tree.DefaultMutableTreeNode;

import org.isqlviewer.ui.MainFrame;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;

/** The space browser on a partitioned data grid "clu" of two partitions with one backup each. */
public class ClusterBrowserTest {

    /**
     * The limit applies to each test. It covers the waits of up to 60 s inside a test, and the
     * extra deployment in the close test.
     */
    @Rule
    public Timeout timeout = Timeout.seconds(240);

    private static MainUI ui;

    @BeforeClass
    public static void deployCluster() throws Exception {
        ui = console();
        // With total_members=2,1 there are 2 partitions with 1 backup each, so four members:
        // clu_container1, clu_container1_1, clu_container2 and clu_container2_1.
        TestGrid.deployDataGrid("clu", "-cluster", "schema=partitioned-sync2backup", "total_members=2,1");
        // The appended @ keeps names distinct, because waitForSpace matches the parent's label
        // with contains. "clu_container1@" is not contained in a label starting
        // "clu_container1_1@", so each container finds only its own space.
        for (String container : new String[]{"clu_container1", "clu_container1_1", "clu_container2", "clu_container2_1"})
            waitForSpace(container + "@", "clu");
        // The cluster node appears separately from the member spaces, so this waits for it before
        // any test opens the Clusters path.
        waitForNode("cluster clu", n -> n.getUserObject() instanceof EditCluster && n.toString().equals("clu"));
    }

    /** The member's own proxy (the tree's is the clustered one, which reaches every partition). */
    private static IJSpace member(String container) throws Exception {
        return ((SpaceTreeNode) waitForSpace(container + "@", "clu").getUserObject()).getSpaceProxy().getDirectProxy().getNonClusteredProxy();
    }

    @Test
    public void clusterNodeShowsItsDetailsMembersAndTheirModes() throws Exception {
        // open selects the parent first, so the panel is rebuilt even if an earlier test left this
        // node selected.
        open(path("Clusters", "clu"));
        ClusterPanel panel = waitForShowing(ClusterPanel.class);
        JTable members = table(TestGrid.find(panel, MembersTable.class).get(0));
        // every running member answers ping (alive), the backups too
        TestGrid.waitFor("2 alive primaries and 2 alive backups", 60000, () -> {
            List<List<Object>> rows = rows(members);
            // As read here, column 2 holds the state and column 3 the role. Four rows with two
            // alive primaries and two alive backups means every member is up.
            return rows.size() == 4 && rows.stream().filter(r -> "Primary".equals(r.get(3)) && "Alive".equals(r.get(2))).count() == 2
                    && rows.stream().filter(r -> "Backup".equals(r.get(3)) && "Alive".equals(r.get(2))).count() == 2;
        });
        assertTrue(rows(members).stream().anyMatch(r -> r.get(0).equals("clu_container2_1:clu") && r.get(3).equals("Backup")));
        // Joining the fields with '|' separators lets the checks below match a whole field's text
        // rather than a fragment of a longer one.
        StringBuilder fields = new StringBuilder();
        for (JTextField field : TestGrid.find(panel, JTextField.class))
            fields.append(field.getText()).append('|');
        assertTrue(fields.toString(), fields.toString().contains("|2,2|"));
        assertTrue(fields.toString(), fields.toString().contains("partitioned-sync2backup"));
        assertTrue(fields.toString(), fields.toString().contains(TestGrid.get().getGroup()));
        // The info box is filled after the panel shows, so its text is polled.
        TestGrid.waitFor("alive count", 30000, () -> TestGrid.find(panel, InstancesInfoBox.class).stream()
                .anyMatch(box -> text(box).contains("Total: 4 defined cluster members, 4 alive cluster members")));

        // a member's node shows its replication: to its running backup, active
        open(waitForNode("member node", n -> n.toString().equals("clu_container1:clu") && n.getLevel() == 4));
        // The member panel lists replication targets; the row pairs the backup's name with the
        // state Active.
        GroupPanel group = waitForShowing(GroupPanel.class);
        TestGrid.waitFor("replication to the backup active", 60000, () ->
                rows(table(group)).contains(Arrays.asList("clu_container1_1:clu", "Active")));
    }

    @Test
    public void clusterDataTypesSumTheMembersAndDeleteDropsEverywhere() throws Exception {
        // S15Doc held by partition 1 only: the drop on partition 2 finds nothing to drop
        for (int i = 0; i < 5; i++)
            member("clu_container1").write(new SpaceDocument("S15Doc").setProperty("id", i), null, Long.MAX_VALUE);
        open(path("Clusters", "clu", "Operations", "Data Types"));
        ClusterSpaceRuntimePanel panel = waitForShowing(ClusterSpaceRuntimePanel.class);
        // The row must equal these three cells exactly: the type name, 5, and 0. Five objects on
        // partition 1 and none on partition 2 still sum to 5.
        TestGrid.waitFor("S15Doc with 5 objects", 60000, () -> rows(table(panel)).contains(Arrays.asList("S15Doc", 5, 0)));

        // The row is selected and Query is pressed once it is enabled, which opens the query work
        // bench in the browser.
        selectRowAndClick(table(panel), "S15Doc", panel, "Query");
        MainFrame.WorkBench workBench = waitForShowing(MainFrame.WorkBench.class);
        // The query runs against the whole cluster, so all 5 objects come back even though they
        // sit on one partition.
        TestGrid.waitFor("cluster query of the 5 objects", 30000, () -> text(workBench).contains("Space: CLUSTER [clu]")
                && rows(table(workBench)).size() == 5);

        // Selects the Data Types node afresh after the work bench was shown; the rows are then
        // read from the panel found above.
        open(path("Clusters", "clu", "Operations", "Data Types"));
        selectRowAndClick(table(panel), "S15Doc", panel, "Delete");
        JDialog confirm = waitForDialog("Delete");
        assertTrue(text(confirm).contains("from all cluster members of <FONT color=\"green\">clu"));
        press(confirm, "Yes");
        TestGrid.waitFor("S15Doc row gone", 30000, () -> rows(table(panel)).stream().noneMatch(r -> r.contains("S15Doc")));
        // Checked through the member's own proxy, because the UI row disappearing does not prove
        // that the objects were dropped on the partition.
        assertEquals(0, member("clu_container1").count(new SpaceDocument("S15Doc"), null));
        // A drop failing on any member would show a dialog titled with Error, and none may be
        // showing.
        assertTrue("no error", Arrays.stream(java.awt.Window.getWindows()).noneMatch(w -> w.isShowing() && w instanceof JDialog
                && String.valueOf(((JDialog) w).getTitle()).contains("Error")));
    }

    // a member's Clear for "All Cluster members" empties the class on every partition
    @Test
    public void memberClearForAllClusterMembersEmptiesEveryPartition() throws Exception {
        member("clu_container1").write(new SpaceDocument("AllDoc"), null, Long.MAX_VALUE);
        // One AllDoc goes on each primary, so the check below only passes if the clear reaches
        // both partitions.
        member("clu_container2").write(new SpaceDocument("AllDoc"), null, Long.MAX_VALUE);
        open(child(waitForSpace("clu_container2@", "clu"), "Data Types"));
        SpaceRuntimePanel panel = waitForShowing(SpaceRuntimePanel.class);
        selectRowAndClick(table(panel), "AllDoc", panel, "Clear");
        // The Clear Class dialog asks how far to clear; this button selects every member rather
        // than the selected one.
        press(waitForDialog("Clear Class"), "All Cluster members");
        // Counts are polled on each primary through its own proxy, since the clear may finish
        // after the dialog closes.
        TestGrid.waitFor("AllDoc cleared on both primaries", 30000, () ->
                member("clu_container1").count(new SpaceDocument("AllDoc"), null) == 0
                        && member("clu_container2").count(new SpaceDocument("AllDoc"), null) == 0);
    }

    // Clear of the cluster's Data Types empties the class on every member
    @Test
    public void clusterClearEmptiesTheClassOnEveryMember() throws Exception {
        member("clu_container1").write(new SpaceDocument("S10Doc"), null, Long.MAX_VALUE);
        member("clu_container2").write(new SpaceDocument("S10Doc"), null, Long.MAX_VALUE);
        open(path("Clusters", "clu", "Operations", "Data Types"));
        ClusterSpaceRuntimePanel panel = waitForShowing(ClusterSpaceRuntimePanel.class);
        selectRowAndClick(table(panel), "S10Doc", panel, "Clear");
        // The confirmation of the Clear button carries the title Clean.
        JDialog confirm = waitForDialog("Clean");
        assertTrue(text(confirm).contains("removed from all cluster members of \"clu\" cluster"));
        press(confirm, "Yes");
        TestGrid.waitFor("S10Doc cleared on both primaries", 30000, () ->
                member("clu_container1").count(new SpaceDocument("S10Doc"), null) == 0
                        && member("clu_container2").count(new SpaceDocument("S10Doc"), null) == 0);
    }

    // a running backup serves no operations but answers ping
    @Test
    public void pingOfABackupSaysItIsAlive() throws Exception {
        // The Space menu's Ping acts on the selected node, and its enabling lags the selection,
        // hence the wait below.
        select(waitForSpace("clu_container1_1@", "clu"));
        JMenuItem pingItem = TestGrid.menuItem(ui, "Space", "Ping");
        TestGrid.waitFor("Ping enabled", 30000, pingItem::isEnabled);
        TestGrid.onEdt(() -> pingItem.doClick());
        JDialog answer = waitForDialog("Ping to Server");
        assertTrue(text(answer), text(answer).contains("clu space is alive!"));
        press(answer, "OK");
    }

    // the connections of every alive member, each with its member
    @Test
    public void clusterConnectionsListTheClientsOfEachMember() throws Exception {
        // These counts contact each primary from this client, so each one has at least one
        // connection to list.
        member("clu_container1").count(null, null);
        member("clu_container2").count(null, null);
        open(path("Clusters", "clu", "Operations", "Connections"));
        ClusterConnectionsPanel panel = waitForShowing(ClusterConnectionsPanel.class);
        JTable connections = table(panel);
        // Column 0 names the member. The set of names must contain both primaries; rows of the
        // backups may appear as well.
        TestGrid.waitFor("rows of both primaries", 30000, () -> rows(connections).stream().map(r -> r.get(0)).collect(
                java.util.stream.Collectors.toSet()).containsAll(Arrays.asList("clu_container1:clu", "clu_container2:clu")));
    }

    // the transactions of every member, each with its member
    @Test
    public void clusterTransactionsNameTheMemberOfEach() throws Exception {
        IJSpace second = member("clu_container2");
        // The transaction has a 60 s lease, enough for the panel to be read while it is still
        // open.
        net.jini.core.transaction.Transaction txn = second.createTransaction(60000).transaction;
        try {
            // The write under the open transaction gives clu_container2 a live transaction for the
            // panel to list.
            second.write(new SpaceDocument("S12Doc"), txn, Long.MAX_VALUE);
            open(path("Clusters", "clu", "Operations", "Transactions"));
            ClusterTransactionsPanel panel = waitForShowing(ClusterTransactionsPanel.class);
            // Column 3 of the transactions table holds the member's name.
            TestGrid.waitFor("the transaction of clu_container2", 30000, () -> rows(table(panel)).stream()
                    .anyMatch(r -> "clu_container2:clu".equals(r.get(3))));
        } finally {
            // Aborting in finally discards the write, so no S12Doc or open transaction outlives
            // the test, even when the wait fails.
            txn.abort();
        }
    }

    @Test
    public void closeRemovesTheClusterNode() throws Exception {
        // A second grid with one partition and one backup, closed below, so that clu itself stays
        // in place for the other tests.
        TestGrid.deployDataGrid("gone", "-cluster", "total_members=1,1");
        DefaultMutableTreeNode cluster = waitForNode("cluster gone", n -> n.getUserObject() instanceof EditCluster && n.toString().equals("gone"));
        // This waits for the backup's container as well, so the close runs only after both members
        // are in the tree.
        TestGrid.waitFor("both members seen", 60000, () -> node(n -> n.toString().startsWith("gone_container1_1@")) != null);
        // Selecting the node first makes it the current selection when Close is pressed in its
        // popup.
        select(cluster);
        popup(cluster, "Close");
        TestGrid.waitFor("cluster node gone", 30000, () -> path("Clusters", "gone") == null);
        assertNull(path("Clusters", "gone"));
        // Closing gone must leave the node of the other cluster in place.
        assertTrue(path("Clusters", "clu") != null);
    }
}
