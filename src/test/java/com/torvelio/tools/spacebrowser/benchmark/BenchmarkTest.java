/*
 * Drives the console's Benchmark panels end to end: each test opens the node for a newly deployed
 * space or cluster, fills the form by label through StatsTestSupport, presses Start, waits for the
 * report line in the log, then counts the benchmark entries in the space. The console and its
 * container tree are created once for the class and shared by every test. Each test deploys spaces
 * under its own name, so entry counts from one test never reach another.
 */
package com.torvelio.tools.spacebrowser.benchmark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.mileren.admin.ui.MainUI;
import com.mileren.admin.ui.TestGrid;
import com.mileren.document.SpaceDocument;
import com.torvelio.core.IJSpace;
import com.torvelio.tools.spacebrowser.SpaceBrowser;
import com.torvelio.tools.spacebrowser.statistics.StatsTestSupport;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTree;

import org.junit.BeforeClass;
import org.junit.Test;

/** The Benchmark node of a space or cluster runs the chosen operations against it. */
public class BenchmarkTest {
    /**
     * The template sets no properties, so a count with it matches every entry of the benchmark
     * type.
     */
    private static final SpaceDocument MESSAGES = new SpaceDocument(GigaBenchmark.BENCHMARK_TYPE);
    private static MainUI ui;
    private static JTree tree;

    /**
     * The space browser tab is selected on the event thread before the tree is fetched, so the
     * tests click the tree that is on screen.
     */
    @BeforeClass
    public static void startConsole() throws Exception {
        ui = TestGrid.console();
        TestGrid.onEdt(ui::selectSpaceBrowserTab);
        tree = SpaceBrowser.getInstance().getContainerTree();
    }

    @Test
    public void benchmarkWritesIntoTheSpace() throws Exception {
        IJSpace space = TestGrid.deploySpaces("benchSpace", 0)[0];
        BenchMarkPanel panel = openBenchmark("benchSpace");
        // The 40 iterations are shared across the 3 threads, so the report and the space both show
        // 40 in all, not 120.
        StatsTestSupport.set(panel, "Threads:", "3");
        StatsTestSupport.set(panel, "Iterations (all threads):", "40");
        StatsTestSupport.runBenchmark(panel, "Total: 40 operations");
        assertEquals(40, space.count(MESSAGES, null));

        // a 3 typed over the 1 of "10" passes through 0, below the minimum of 1, on its way to 30
        StatsTestSupport.set(panel, "Threads:", "10");
        // select(0, 1) picks the leading 1 of "10"; replaceSelection removes it, leaving "0",
        // which WholeNumberField accepts because its lower bound is min(1, 0) = 0, then inserts
        // "3".
        assertEquals("30", TestGrid.onEdt(() -> {
            JTextField field = (JTextField) StatsTestSupport.field(panel, "Threads:");
            field.select(0, 1);
            field.replaceSelection("3");
            return field.getText();
        }));
    }

    // a cluster's benchmark writes through the clustered proxy, spread over the partitions
    @Test
    public void clusterBenchmarkSpreadsOverThePartitions() throws Exception {
        IJSpace[] members = TestGrid.deploySpaces("benchCluster", 2);
        ClusterBenchMarkPanel panel = StatsTestSupport.openClusterNode(tree, "benchCluster", SpaceBrowser.BENCHMARK_LABEL,
                ClusterBenchMarkPanel.class);
        StatsTestSupport.set(panel, "Iterations (all threads):", "200");
        StatsTestSupport.runBenchmark(panel, "Total: 200 operations");
        int[] counts = {members[0].count(MESSAGES, null), members[1].count(MESSAGES, null)};
        // The counts array is the failure message, so a failed run shows how the entries were
        // split between the members.
        assertTrue(Arrays.toString(counts), counts[0] > 0 && counts[1] > 0 && counts[0] + counts[1] == 200);
    }

    // clean space, embedded transactions (the last partial batch committed too), results file,
    // Map put replacing a key's value, a distributed transaction without a manager, and the panel
    // cache that Logout clears
    @Test
    public void benchmarkOptions() throws Exception {
        final IJSpace space = TestGrid.deploySpaces("optSpace", 0)[0];
        // Five leftover entries, old0 to old4, that never expire, so the clean step has something
        // to remove.
        for (int i = 0; i < 5; i++)
            space.write(new SpaceDocument(GigaBenchmark.BENCHMARK_TYPE).setProperty("id", "old" + i), null, Long.MAX_VALUE);
        final BenchMarkPanel panel = openBenchmark("optSpace");
        File results = new File(Files.createTempDirectory("bench").toFile(), "results.txt");
        StatsTestSupport.set(panel, "Iterations (all threads):", "10");
        StatsTestSupport.set(panel, "Transaction:", "Embedded");
        // With 10 iterations and a commit every 3, the commits cover 3, 3, 3 and a final batch of
        // 1, so all 10 entries must land.
        StatsTestSupport.set(panel, "Commit frequency:", "3");
        StatsTestSupport.set(panel, "Save results to file", "true");
        StatsTestSupport.set(panel, "File name:", results.getPath());
        StatsTestSupport.runBenchmark(panel, "Total: 10 operations");
        // The clean option is on by default, so the five old entries are gone and the count is 10,
        // not 15.
        assertEquals("cleaned, then 10 committed", 10, space.count(MESSAGES, null));
        assertTrue(new String(Files.readAllBytes(results.toPath()), "UTF-8").contains("Total: 10 operations"));

        StatsTestSupport.set(panel, "Transaction:", "None");
        StatsTestSupport.set(panel, "API:", "Map");
        StatsTestSupport.set(panel, "Operation:", "Put");
        // With cleaning off, the 10 entries stay; two Map Put runs leaving 10 shows each put
        // replaced a key that was already there.
        StatsTestSupport.set(panel, "Clean space before the run", "false");
        StatsTestSupport.runBenchmark(panel, "Map Put");
        StatsTestSupport.runBenchmark(panel, "Map Put");
        assertEquals("a put replaces the key's value", 10, space.count(MESSAGES, null));

        StatsTestSupport.set(panel, "Transaction:", "Distributed");
        final String locators = TestGrid.get().getLocators();
        // The lookup locators are given as the manager address, and no manager is registered
        // there, so Start must fail with the error dialog.
        StatsTestSupport.set(panel, "Transaction manager (host:port):", locators);
        TestGrid.clickLater(TestGrid.button(panel, AbstractButton.class, "Start"));
        JDialog error = StatsTestSupport.waitForShowing(JDialog.class);
        assertTrue(StatsTestSupport.all(error, JLabel.class).stream().anyMatch(l -> String.valueOf(l.getText())
                .contains("No transaction manager is registered with the lookup service at " + locators)));
        // The dialog is dismissed before the next run is configured.
        TestGrid.clickLater(TestGrid.button(error, AbstractButton.class, "OK"));

        // Stop ends a long run early
        StatsTestSupport.set(panel, "Transaction:", "None");
        StatsTestSupport.set(panel, "API:", "JavaSpace");
        StatsTestSupport.set(panel, "Iterations (all threads):", "1000000");
        // Sampling every 100 iterations makes a progress line appear early in a run that would
        // otherwise take a long time.
        StatsTestSupport.set(panel, "Sampling rate (iterations):", "100");
        final JTextArea log = StatsTestSupport.all(panel, JTextArea.class).get(0);
        // Only log text after this point is searched, so lines from earlier runs cannot satisfy
        // the waits.
        final int before = log.getText().length();
        // Start is clicked directly rather than through runBenchmark, which would wait for the
        // million iterations to end.
        TestGrid.onEdt(() -> TestGrid.button(panel, AbstractButton.class, "Start").doClick());
        TestGrid.waitFor("the run under way", 30000, () -> log.getText().substring(before).contains("Thread 0: 100 of 1000000"));
        TestGrid.onEdt(() -> TestGrid.button(panel, AbstractButton.class, "Stop").doClick());
        // A re-enabled Start button together with the marker shows the run has really ended.
        TestGrid.waitFor("the run stopped", 30000, () -> log.getText().substring(before).contains("(stopped)")
                && TestGrid.button(panel, AbstractButton.class, "Start").isEnabled());
        assertTrue(space.count(MESSAGES, null) < 1000000);

        // Reopening the node returns the same instance: one cached panel per space.
        assertSame("one panel per space", panel, openBenchmark("optSpace"));
        TestGrid.onEdt(ui::logout);
        // the views empty and fill again meanwhile: a click may miss, so it is retried
        TestGrid.waitFor("new benchmark panel after logout", 90000, () -> {
            try {
                TestGrid.onEdt(ui::selectSpaceBrowserTab);
                StatsTestSupport.click(tree, StatsTestSupport.waitForNode(tree, "optSpace", SpaceBrowser.CLASSES_LABEL));
                StatsTestSupport.click(tree, StatsTestSupport.waitForNode(tree, "optSpace", SpaceBrowser.BENCHMARK_LABEL));
                // Up to 25 polls of 200 ms, about five seconds, before the nodes are clicked
                // again.
                for (int i = 0; i < 25; i++) {
                    Thread.sleep(200);
                    // A showing panel other than the cached one shows that logout cleared the
                    // cache.
                    for (BenchMarkPanel shown : TestGrid.find(ui.getContentPane(), BenchMarkPanel.class))
                        if (shown.isShowing() && shown != panel)
                            return true;
                }
            } catch (Exception e) {
                // a node left the tree while it was clicked
            }
            // False makes waitFor try again, until its 90-second limit.
            return false;
        });
    }

    /**
     * Clicks the space's Classes node and then its Benchmark node, then returns a Benchmark panel
     * showing in any window.
     */
    private static BenchMarkPanel openBenchmark(String spaceName) throws Exception {
        StatsTestSupport.click(tree, StatsTestSupport.waitForNode(tree, spaceName, SpaceBrowser.CLASSES_LABEL));
        StatsTestSupport.click(tree, StatsTestSupport.waitForNode(tree, spaceName, SpaceBrowser.BENCHMARK_LABEL));
        return StatsTestSupport.waitForShowing(BenchMarkPanel.class);
    }
}
