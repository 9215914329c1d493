/*
 * Deploys a two-member cluster, runs a known mix of operations split across the members, then
 * opens the cluster's Operations ▸ Statistics node and waits for the history graph to show the
 * sums. Writes are 3 on the first member plus 4 on the second, giving 7. The two reads come from
 * the first member, and the take and the notify registration come from the second. The only notify
 * registration is on the second member, so its four matching writes give 4 notifications sent.
 */
package com.torvelio.tools.spacebrowser.statistics.space_operations;

import com.mileren.admin.ui.MainUI;
import com.mileren.admin.ui.TestGrid;
import com.mileren.document.SpaceDocument;
import com.torvelio.core.IJSpace;
import com.torvelio.tools.spacebrowser.SpaceBrowser;
import com.torvelio.tools.spacebrowser.statistics.ClusterStatisticPanel;
import com.torvelio.tools.spacebrowser.statistics.StatsTestSupport;

import java.rmi.server.UnicastRemoteObject;

import javax.swing.JTree;

import net.jini.core.event.RemoteEvent;
import net.jini.core.event.RemoteEventListener;
import net.jini.core.lease.Lease;

import org.junit.Test;

/** Cluster ▸ Operations ▸ Statistics sums the statistics of every cluster member. */
public class ClusterStatisticsTest {

    @Test
    public void clusterStatisticsSumTheMembers() throws Exception {
        final MainUI ui = TestGrid.console();
        IJSpace[] members = TestGrid.deploySpaces("clusterStats", 2);
        // The listener does nothing, because only the counts on the space side are checked.
        RemoteEventListener listener = new RemoteEventListener() {
            public void notify(RemoteEvent event) {
            }
        };
        // Exported as a remote object so that the space can deliver events to it over RMI.
        UnicastRemoteObject.exportObject(listener, 0);
        // Registered on the second member before its writes, so each of its four writes counts as
        // a notification sent, while the first member's three writes do not.
        members[1].notify(new SpaceDocument("Member"), null, listener, Lease.FOREVER, null);
        for (int i = 0; i < 3; i++)
            members[0].write(new SpaceDocument("Member").setProperty("id", i), null, Lease.FOREVER);
        for (int i = 0; i < 4; i++)
            members[1].write(new SpaceDocument("Member").setProperty("id", i), null, Lease.FOREVER);
        members[0].read(new SpaceDocument("Member"), null, 0);
        members[0].read(new SpaceDocument("Member"), null, 0);
        members[1].take(new SpaceDocument("Member"), null, 0);

        TestGrid.onEdt(ui::selectSpaceBrowserTab);
        JTree tree = SpaceBrowser.getInstance().getContainerTree();
        final ClusterStatisticPanel statistic = StatsTestSupport.openClusterNode(tree, "clusterStats", SpaceBrowser.STATISTICS_LABEL,
                ClusterStatisticPanel.class);
        final SpaceStatisticsPanel panel = StatsTestSupport.all(statistic, ClusterSpaceStatisticPanel.class).get(0);
        // The graph updates on its own refresh, so the sums are polled, and all five traces must
        // match in the same poll.
        TestGrid.waitFor("the members' sums in the history graph", 60000, () ->
                Double.valueOf(7).equals(SpaceStatisticsTest.last(panel.lineGraph, "Write"))
                        && Double.valueOf(2).equals(SpaceStatisticsTest.last(panel.lineGraph, "Read"))
                        && Double.valueOf(1).equals(SpaceStatisticsTest.last(panel.lineGraph, "Take"))
                        && Double.valueOf(1).equals(SpaceStatisticsTest.last(panel.lineGraph, "Notify reg."))
                        && Double.valueOf(4).equals(SpaceStatisticsTest.last(panel.lineGraph, "Notify sent")));
    }
}
