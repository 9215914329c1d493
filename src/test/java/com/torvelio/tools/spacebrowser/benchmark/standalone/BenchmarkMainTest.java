/*
 * Runs the standalone benchmark's main method on a daemon thread, picks out the new "Benchmark"
 * frame it opens, and drives its tree and benchmark panels. The first test deploys a two-member
 * space, runs 15 operations on partition_1, and counts on the members' own proxies that only the
 * second member got the messages. It then switches between the space node and the partition node
 * to show each keeps its own panel. The second test undeploys a space and waits for its node to
 * leave the tree. Node lookups go through find, which matches by user-object name, and waitForNode
 * runs find on the event thread.
 */
package com.torvelio.tools.spacebrowser.benchmark.standalone;

import static org.junit.Assert.assertEquals;

import com.mileren.admin.ui.TestGrid;
import com.mileren.document.SpaceDocument;
import com.torvelio.core.IJSpace;
import com.torvelio.tools.spacebrowser.benchmark.BenchMarkPanel;
import com.torvelio.tools.spacebrowser.benchmark.standalone.tree.BenchmarkSpacesTree;
import com.torvelio.tools.spacebrowser.benchmark.standalone.tree.BenchmarkTreeUserObject;
import com.torvelio.tools.spacebrowser.statistics.StatsTestSupport;

import java.awt.Frame;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JFrame;
import javax.swing.tree.DefaultMutableTreeNode;

import net.infonode.docking.View;

import org.junit.Test;

/**
 * The standalone benchmark, started as BenchmarkMain.main starts it (its window's close box,
 * which exits the JVM, is left alone), lists the grid's spaces and partitions and benchmarks them.
 */
public class BenchmarkMainTest {
    /**
     * One template with no properties, used to count every BenchmarkMessage document held by a
     * member.
     */
    private static final SpaceDocument MESSAGES = new SpaceDocument("BenchmarkMessage");

    @Test
    public void standaloneBenchmarkListsSpacesAndRunsOnAPartition() throws Exception {
        // members[1] is expected to be the primary of partition_1, and members[0] to stay empty.
        IJSpace[] members = TestGrid.deploySpaces("standalone", 2);
        final JFrame frame = startMain();
        assertEquals(1200, frame.getWidth());
        List<String> views = new ArrayList<String>();
        for (View view : StatsTestSupport.all(frame, View.class))
            views.add(view.getTitle());
        assertEquals(Arrays.asList("Spaces Tree", "Benchmark"), views);

        BenchmarkSpacesTree tree = StatsTestSupport.all(frame, BenchmarkSpacesTree.class).get(0);
        // Matches partition_1 only where its parent is labelled standalone.
        DefaultMutableTreeNode partition = waitForNode(tree, "standalone", "partition_1");
        StatsTestSupport.click(tree, partition);
        BenchMarkPanel partitionPanel = StatsTestSupport.waitForShowing(BenchMarkPanel.class);
        // 15 iterations across all threads make the total line "Total: 15 operations" and a count
        // of 15 on the partition's member.
        StatsTestSupport.set(partitionPanel, "Iterations (all threads):", "15");
        StatsTestSupport.runBenchmark(partitionPanel, "Total: 15 operations");
        assertEquals("the partition's primary ran it", 15, members[1].count(MESSAGES, null));
        assertEquals(0, members[0].count(MESSAGES, null));

        // panels are kept per space and per partition
        StatsTestSupport.click(tree, waitForNode(tree, null, "standalone"));
        // Waiting for the partition panel to hide first ensures waitForShowing below cannot return
        // it instead of the space's panel.
        TestGrid.waitFor("the space's own panel", 30000, () -> !partitionPanel.isShowing());
        final BenchMarkPanel spacePanel = StatsTestSupport.waitForShowing(BenchMarkPanel.class);
        StatsTestSupport.click(tree, partition);
        // The same partitionPanel instance showing again shows that panels are kept rather than
        // rebuilt.
        TestGrid.waitFor("the partition's panel again", 30000, partitionPanel::isShowing);
        StatsTestSupport.click(tree, waitForNode(tree, null, "standalone"));
        TestGrid.waitFor("the space's panel again", 30000, spacePanel::isShowing);
    }

    // a space undeployed from the grid leaves the tree
    @Test
    public void undeployedSpaceLeavesTheTree() throws Exception {
        TestGrid.deploySpaces("leaving", 0);
        final BenchmarkSpacesTree tree = StatsTestSupport.all(startMain(), BenchmarkSpacesTree.class).get(0);
        waitForNode(tree, null, "leaving");
        TestGrid.deployAdmin().undeploy("leaving");
        TestGrid.waitFor("space node removed", 60000, () -> find(tree, null, "leaving") == null);
    }

    /** Runs BenchmarkMain.main on a thread of its own, as a JVM's main thread would, and returns its new "Benchmark" frame. */
    private static JFrame startMain() throws Exception {
        // Frames from an earlier startMain call are listed here, so only the frame this call opens
        // can match.
        final List<Frame> before = Arrays.asList(Frame.getFrames());
        Thread main = new Thread(() -> BenchmarkMain.main(new String[0]), "benchmark main");
        // Daemon, so a main thread that keeps running does not hold the JVM open after the tests.
        main.setDaemon(true);
        main.start();
        final AtomicReference<JFrame> found = new AtomicReference<JFrame>();
        // Each poll scans every frame; the lambda reports through the AtomicReference because it
        // cannot assign a local variable.
        TestGrid.waitFor("frame Benchmark", 60000, () -> {
            for (Frame f : Frame.getFrames())
                if (f instanceof JFrame && f.isShowing() && "Benchmark".equals(f.getTitle()) && !before.contains(f))
                    found.set((JFrame) f);
            return found.get() != null;
        });
        return found.get();
    }

    /** The node shown as name (a benchmark user object's name) under a node shown as parent (null: any). */
    private static DefaultMutableTreeNode waitForNode(final BenchmarkSpacesTree tree, final String parent, final String name)
            throws Exception {
        final AtomicReference<DefaultMutableTreeNode> found = new AtomicReference<DefaultMutableTreeNode>();
        // Each poll runs find on the event thread, where the tree model is read, and hands the
        // result back through found.
        TestGrid.waitFor("benchmark tree node " + name, 60000, () -> {
            TestGrid.onEdt(() -> found.set(find(tree, parent, name)));
            return found.get() != null;
        });
        return found.get();
    }

    private static DefaultMutableTreeNode find(BenchmarkSpacesTree tree, String parent, String name) {
        DefaultMutableTreeNode root = (DefaultMutableTreeNode) tree.getModel().getRoot();
        // depthFirstEnumeration visits every node, root last, and the first match is returned. For
        // example, name partition_1 with parent standalone skips a partition_1 under another
        // space.
        for (Enumeration<?> e = root.depthFirstEnumeration(); e.hasMoreElements(); ) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) e.nextElement();
            // The root's parent is null, so label gives null and a non-null parent never matches
            // at the root.
            if (name.equals(label(node)) && (parent == null || parent.equals(label((DefaultMutableTreeNode) node.getParent()))))
                return node;
        }
        return null;
    }

    private static String label(DefaultMutableTreeNode node) {
        // Nodes without a benchmark user object get null, so they never equal a non-null name.
        return node != null && node.getUserObject() instanceof BenchmarkTreeUserObject
                ? ((BenchmarkTreeUserObject) node.getUserObject()).getName() : null;
    }
}
