/*
 * Tests the operations view of a single space's statistics panel by driving the console against
 * spaces deployed in the test grid. One console, started once for the class, is shared by all
 * tests. Each test deploys its own space under its own name so that counts do not mix. The tests
 * act on the UI on the event thread, then read graph traces through trace and last, which find a
 * named trace on a SpaceLineGraph's charts and return its newest point. runOperations and
 * openStatistics are package-visible so the export test can reuse the same operation mix and
 * expected totals.
 */
package com.torvelio.tools.spacebrowser.statistics.space_operations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.mileren.admin.ui.MainUI;
import com.mileren.admin.ui.TestGrid;
import com.mileren.document.SpaceDocument;
import com.torvelio.core.IJSpace;
import com.torvelio.tools.spacebrowser.statistics.StatisticPanel;
import com.torvelio.tools.spacebrowser.statistics.StatsTestSupport;
import com.torvelio.tools.spacebrowser.statistics.blobstore.BlobStoreStatisticsPanel;

import info.monitorenter.gui.chart.Chart2D;
import info.monitorenter.gui.chart.ITrace2D;
import info.monitorenter.gui.chart.ITracePoint2D;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.MouseEvent;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

import net.jini.core.event.RemoteEvent;
import net.jini.core.event.RemoteEventListener;
import net.jini.core.lease.Lease;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A space's Statistics node in the space browser shows the operations that reached the space:
 * history graphs per operation, the throughput graph, per-trace checkboxes and scales.
 */
public class SpaceStatisticsTest {
    /**
     * Set once by startConsole before any test runs and shared by all tests.
     */
    private static MainUI ui;

    @BeforeClass
    public static void startConsole() throws Exception {
        ui = TestGrid.console();
    }

    @Test
    public void statisticsNodeShowsTheOperationCountsPerTrace() throws Exception {
        IJSpace space = TestGrid.deploySpaces("opsSpace", 0)[0];
        // runOperations returns only after all eleven notifications have arrived, so the
        // space-side totals are final before the panel opens.
        final int acked = runOperations(space);
        SpaceStatisticsPanel panel = openStatistics(ui, "opsSpace");

        // The operations panel sits inside a StatisticPanel; climbing to it reaches the tabbed
        // pane that also holds the blob store tab.
        StatisticPanel statistic = (StatisticPanel) SwingUtilities.getAncestorOfClass(StatisticPanel.class, panel);
        JTabbedPane tabs = StatsTestSupport.all(statistic, JTabbedPane.class).get(0);
        assertEquals("Operations", tabs.getTitleAt(0));
        assertFalse("the blob store tab needs cache policy 3",
                tabs.isEnabledAt(tabs.indexOfComponent(StatsTestSupport.all(statistic, BlobStoreStatisticsPanel.class).get(0))));
        // The leading and trailing spaces are part of the expected title text.
        assertEquals(" Throughput Statistics History (operations/sec.) ", ((TitledBorder) panel.tpGraph.getBorder()).getTitle());
        assertEquals(" Operations Statistics History (total operations) ", ((TitledBorder) panel.lineGraph.getBorder()).getTitle());

        // the throughput graph is shown first; the radio button switches to the totals
        TestGrid.waitFor("throughput graph shown", 30000, panel.tpGraph::isShowing);
        TestGrid.onEdt(() -> TestGrid.button(panel, AbstractButton.class, "Display Total Operations Count History").doClick());
        // Each expected total traces back to runOperations: 8 writes, 4 reads, 3 takes, 2 updates,
        // 1 change, 1 registration, 11 notifications sent (the count runOperations waits for), and
        // the acknowledged count it returns; nothing calls execute, so that trace stays 0.
        TestGrid.waitFor("totals of every operation in the history graph", 30000, () -> panel.lineGraph.isShowing()
                && Double.valueOf(8).equals(last(panel.lineGraph, "Write")) && Double.valueOf(4).equals(last(panel.lineGraph, "Read"))
                && Double.valueOf(3).equals(last(panel.lineGraph, "Take")) && Double.valueOf(2).equals(last(panel.lineGraph, "Update"))
                && Double.valueOf(1).equals(last(panel.lineGraph, "Notify reg.")) && Double.valueOf(11).equals(last(panel.lineGraph, "Notify sent"))
                && Double.valueOf(acked).equals(last(panel.lineGraph, "Notify ack.")) && Double.valueOf(1).equals(last(panel.lineGraph, "Change"))
                && Double.valueOf(0).equals(last(panel.lineGraph, "Execute")));
    }

    // throughput is the change per refresh divided by the interval; scales multiply a trace;
    // an unchecked trace leaves the chart but keeps collecting, and Apply keeps each trace's points
    @Test
    public void throughputScalesAndTraceSelection() throws Exception {
        final IJSpace space = TestGrid.deploySpaces("tpSpace", 0)[0];
        final SpaceStatisticsPanel panel = openStatistics(ui, "tpSpace");
        // With automatic refresh stopped, each later refresh() call is the only source of samples,
        // so the throughput below covers exactly the operations between the two calls.
        panel.stopRefresh();
        // A label starting with 'Stopped' shows that the refresh loop has taken the stop.
        TestGrid.waitFor("refresh stopped", 30000, () -> StatsTestSupport.all(panel.refreshPanel, JLabel.class).stream()
                .anyMatch(l -> String.valueOf(l.getText()).startsWith("Stopped")));
        // This manual refresh records the baseline that the next refresh's change is measured
        // against.
        panel.refresh();
        for (int i = 0; i < 30; i++)
            space.write(new SpaceDocument("Tp").setProperty("id", i), null, Lease.FOREVER);
        space.read(new SpaceDocument("Tp"), null, 0);
        space.take(new SpaceDocument("Tp"), null, 0);
        TestGrid.onEdt(() -> {
            // A scale of 10 for Read makes its single read show as 10 in the totals graph.
            combo(panel, "Read").setSelectedItem("10");
            // Unchecking Take removes its trace from the chart, so last returns null for it, while
            // the panel keeps collecting its counts.
            check(panel, "Take").setSelected(false);
        });
        panel.refresh();
        // 30 writes in a 3 s interval: 10 writes/sec.
        assertEquals(Double.valueOf(10), last(panel.tpGraph, "Write"));
        assertEquals(Double.valueOf(30), last(panel.lineGraph, "Write"));
        assertEquals("read scaled by 10", Double.valueOf(10), last(panel.lineGraph, "Read"));
        assertNull("unchecked Take is off the chart", last(panel.lineGraph, "Take"));
        // Update keeps a trace on the chart with a zero count, unlike the hidden Take.
        assertEquals(Double.valueOf(0), last(panel.lineGraph, "Update"));

        // Apply with a shorter duration rebuilds the graphs from their points: Take stays hidden
        // and Update shown, each with its own values
        TestGrid.onEdt(() -> {
            check(panel, "Take").setSelected(true);
            check(panel, "Update").setSelected(false);
            // The first spinner in graphElements sets the history duration; Apply then rebuilds
            // both graphs from the points gathered so far.
            StatsTestSupport.all(panel.graphElements, JSpinner.class).get(0).setValue(1);
            TestGrid.button(panel, AbstractButton.class, "Apply").doClick();
        });
        assertEquals(Double.valueOf(30), last(panel.lineGraph, "Write"));
        // Take kept counting while hidden, so its one take appears once it is checked again.
        assertEquals(Double.valueOf(1), last(panel.lineGraph, "Take"));
        assertNull(last(panel.lineGraph, "Update"));
        // The maximum size follows from the duration: 60 s at 3 s per point gives 20 points.
        assertEquals("1 minute at 3 s per point", 20, trace(panel.lineGraph, "Write").getMaxSize());
    }

    // the same view from the space's Statistics node in the deployments tree
    @Test
    public void statisticsFromTheDeploymentsTree() throws Exception {
        IJSpace space = TestGrid.deploySpaces("deployedOps", 0)[0];
        for (int i = 0; i < 3; i++)
            space.write(new SpaceDocument("Dep").setProperty("id", i), null, Lease.FOREVER);
        TestGrid.onEdt(ui::selectDeploymentsTab);
        JTree tree = TestGrid.tree(ui.getContentPane(), "Service Grid Network");
        // waitForNode matches from the innermost label outward, so the path runs from 'deployedOps
        // [1]' through the space name to its Statistics node.
        StatsTestSupport.click(tree, StatsTestSupport.waitForNode(tree, "deployedOps [1]", "deployedOps", "Statistics"));
        // The panel opened from this tree is found by type among all showing windows rather than
        // under the main content pane.
        StatisticPanel statistic = StatsTestSupport.waitForShowing(StatisticPanel.class);
        final SpaceStatisticsPanel panel = StatsTestSupport.all(statistic, SpaceStatisticsPanel.class).get(0);
        // Polled because the history graph fills in on its own refresh cycle.
        TestGrid.waitFor("3 writes", 30000, () -> Double.valueOf(3).equals(last(panel.lineGraph, "Write")));
    }

    // a double click on a colour swatch opens the colour preferences; a colour changed there
    // reaches the trace and the swatch
    @Test
    public void colourPreferencesRecolourTheTrace() throws Exception {
        TestGrid.deploySpaces("colourSpace", 0);
        final SpaceStatisticsPanel panel = openStatistics(ui, "colourSpace");
        // The swatch is the panel on the Write checkbox's row whose simple class name is
        // ColorPane.
        final JPanel swatch = StatsTestSupport.all(check(panel, "Write").getParent(), JPanel.class).stream()
                .filter(p -> p.getClass().getSimpleName().equals("ColorPane")).findFirst().get();
        // Posted with invokeLater because the double click opens a modal dialog, which would
        // otherwise block this call; a click count of 2 makes it a double click.
        SwingUtilities.invokeLater(() -> swatch.dispatchEvent(new MouseEvent(swatch, MouseEvent.MOUSE_CLICKED,
                System.currentTimeMillis(), 0, 5, 5, 2, false, MouseEvent.BUTTON1)));
        final JDialog preferences = TestGrid.waitForDialog("Statistics Colors");
        // In the preferences dialog the Write label and its controls share a parent, so cells is
        // that row's components in order.
        List<Component> cells = Arrays.asList(((JLabel) StatsTestSupport.all(preferences, JLabel.class).stream()
                .filter(l -> "Write".equals(l.getText())).findFirst().get()).getParent().getComponents());
        // The change button is taken as the second component after the Write label within that
        // parent.
        final AbstractButton change = (AbstractButton) cells.get(cells.indexOf(cells.stream()
                .filter(c -> c instanceof JLabel && "Write".equals(((JLabel) c).getText())).findFirst().get()) + 2);
        // Clicked later because the chooser it opens is modal.
        TestGrid.clickLater(change);
        final JColorChooser chooser = StatsTestSupport.waitForShowing(JColorChooser.class);
        // Setting the colour and pressing the chooser's OK run together in one event-thread task,
        // after the chooser is found showing.
        SwingUtilities.invokeLater(() -> {
            chooser.setColor(Color.MAGENTA);
            TestGrid.button(SwingUtilities.getWindowAncestor(chooser), AbstractButton.class, "OK").doClick();
        });
        TestGrid.waitFor("colour chooser closed", 30000, () -> !chooser.isShowing());
        TestGrid.clickLater(TestGrid.button(preferences, AbstractButton.class, "OK"));
        // Both the Write trace in the line graph and the swatch must take the new colour once the
        // preferences dialog closes with OK.
        TestGrid.waitFor("magenta Write trace and swatch", 30000, () -> Color.MAGENTA.equals(trace(panel.lineGraph, "Write").getColor())
                && Color.MAGENTA.equals(swatch.getBackground()));
    }

    /** The operations of the first test; returns how many notifications the listener acknowledged. */
    static int runOperations(IJSpace space) throws Exception {
        // Counts every delivered event, acknowledged or not; the wait at the end relies on it
        // reaching 11.
        final AtomicInteger events = new AtomicInteger();
        RemoteEventListener listener = new RemoteEventListener() {
            public void notify(RemoteEvent event) throws RemoteException {
                // acknowledges the first five events only
                if (events.incrementAndGet() > 5)
                    throw new RemoteException("not acknowledged");
            }
        };
        UnicastRemoteObject.exportObject(listener, 0);
        // Registered before any write so that the later operations on Stat documents can be
        // notified.
        space.notify(new SpaceDocument("Stat"), null, listener, Lease.FOREVER, null);
        // write returns each entry's uid; the updates below address the first two entries by it.
        List<String> uids = new ArrayList<String>();
        for (int i = 0; i < 8; i++)
            uids.add(space.write(new SpaceDocument("Stat").setProperty("id", i).setProperty("v", 0), null, Lease.FOREVER));
        for (int i = 0; i < 4; i++)
            space.read(new SpaceDocument("Stat").setProperty("id", i), null, 0);
        for (int i = 0; i < 2; i++)
            space.update(uids.get(i), new SpaceDocument("Stat").setProperty("id", i).setProperty("v", 1), null);
        // Sets v to 2 on the entry with id 7, counting as the single change.
        space.change(new SpaceDocument("Stat").setProperty("id", 7), Collections.<String, Object>singletonMap("v", 2), null);
        for (int i = 0; i < 3; i++)
            space.take(new SpaceDocument("Stat").setProperty("id", 3 + i), null, 0);
        // Waiting for all eleven deliveries lets the notify counts settle before the statistics
        // are read.
        TestGrid.waitFor("11 notifications delivered", 30000, () -> events.get() == 11);
        // Five is the fixed number the listener acknowledges; it is not counted from the events.
        return 5;
    }

    /** Clicks the space's Statistics node and returns its operations panel. */
    static SpaceStatisticsPanel openStatistics(MainUI ui, String spaceName) throws Exception {
        // Returns the first SpaceStatisticsPanel inside the StatisticPanel that
        // StatsTestSupport.openStatistics waited for.
        return StatsTestSupport.all(StatsTestSupport.openStatistics(ui, spaceName), SpaceStatisticsPanel.class).get(0);
    }

    private static JCheckBox check(SpaceStatisticsPanel panel, String text) {
        return TestGrid.button(panel, JCheckBox.class, text);
    }

    /** The scale combo on the row of the trace's checkbox. */
    private static JComboBox<?> combo(SpaceStatisticsPanel panel, String trace) {
        // A trace's checkbox and its scale combo share a parent, so the first combo under that
        // parent is the row's scale.
        return StatsTestSupport.all(check(panel, trace).getParent(), JComboBox.class).get(0);
    }

    /**
     * Searches every Chart2D under the graph and returns the first trace with the name, or null
     * when no chart has one, which is how an unchecked trace appears.
     */
    static ITrace2D trace(SpaceLineGraph graph, String name) {
        for (Chart2D chart : StatsTestSupport.all(graph, Chart2D.class))
            for (ITrace2D trace : chart.getTraces())
                if (name.equals(trace.getName()))
                    return trace;
        return null;
    }

    /** The newest value of the named trace on the graph's chart; null when the chart does not show it. */
    static Double last(SpaceLineGraph graph, String name) {
        ITrace2D trace = trace(graph, name);
        if (trace == null)
            return null;
        // Walks the trace to its end and keeps the last point seen, which is the newest; an empty
        // trace gives null.
        Double value = null;
        try {
            for (Iterator<ITracePoint2D> it = trace.iterator(); it.hasNext(); )
                value = it.next().getY();
        } catch (RuntimeException e) {
            return null; // the refresh thread changed the trace meanwhile
        }
        return value;
    }
}
