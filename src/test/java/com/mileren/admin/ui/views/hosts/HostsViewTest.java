/*
 * Checks each card of the console's hosts tab against a running grid on one host. The console is
 * started once for the class, with System.err captured first so that a later test can search it.
 * Each test then selects a node in the hosts tree, waits for that node's card to be showing, and
 * reads its fields, titled tables and log pane. Because the cards fill in asynchronously, values
 * are polled with waitFor for up to TIMEOUT before the exact asserts run.
 */
package com.mileren.admin.ui.views.hosts;

import static com.mileren.admin.ui.views.hosts.HostsFixture.TIMEOUT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.mileren.admin.ui.MainUI;
import com.mileren.admin.ui.TestGrid;
import com.mileren.admin.ui.views.utils.BasicTextPane;
import com.mileren.admin.ui.views.utils.LogComponent;
import com.mileren.internal.os.OSDetails;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The hosts tab's cards against the stand-in grid: the host, the GSA, the GSM, a GSC, the LUS and
 * the utilization node, and the logs they tail.
 */
public class HostsViewTest {
    private static MainUI ui;

    @BeforeClass
    public static void startConsole() throws Exception {
        // Capture starts before the console, so any error it prints while loading lands in the
        // buffer that the LUS test searches.
        HostsFixture.captureErr();
        ui = HostsFixture.console();
    }

    @Test
    public void hostNodeListsEveryServiceOfTheMachineEachInItsOwnProcess() throws Exception {
        DefaultMutableTreeNode root = (DefaultMutableTreeNode) TestGrid.tree(ui.getContentPane(), "Hosts").getModel().getRoot();
        // one host node (after Utilization), holding the lookup service too
        assertEquals(2, root.getChildCount());
        // Child 0 is the utilization node, so the single host is child 1.
        DefaultMutableTreeNode host = (DefaultMutableTreeNode) root.getChildAt(1);
        HostsFixture.select(ui, host);
        HostView view = HostsFixture.showing(ui, HostView.class);
        JTable services = HostsFixture.table(view, "Grid Services Running on host");
        // The row count alone is not enough, because the memory cells read n/a until the services'
        // details arrive.
        TestGrid.waitFor("six services in the host's table", TIMEOUT, () -> services.getRowCount() == 6
                && !HostsFixture.column(services, "Used Memory (MB)").contains("n/a"));
        assertEquals(OSDetails.local().getHostAddress(), HostsFixture.field(view, "IP Address:").getText());
        assertEquals(String.valueOf(Runtime.getRuntime().availableProcessors()),
                HostsFixture.field(view, "Number of Processors:").getText());
        List<String> types = HostsFixture.column(services, "Type");
        // The set comparison ignores row order. The two GSCs share one type, so five distinct
        // types cover the six rows.
        assertEquals(new HashSet<String>(Arrays.asList("GSA", "GSM", "ESM", "LUS", "GSC")), new HashSet<String>(types));
        assertEquals("every service runs in a process of its own", 6, new HashSet<String>(HostsFixture.column(services, "PID")).size());
        List<String> managed = HostsFixture.column(services, "Managed by GSA");
        // Every service but the GSA itself must be marked as managed by the GSA. The type is used
        // as the message, so a failure names the row.
        for (int i = 0; i < types.size(); i++)
            assertEquals(types.get(i), types.get(i).equals("GSA") ? "No" : "Yes", managed.get(i));
    }

    @Test
    public void gsaNodeListsTheProcessesItRunsWithTheirPids() throws Exception {
        HostsFixture.select(ui, HostsFixture.serviceNode(ui, "gsa"));
        GSAView view = HostsFixture.showing(ui, GSAView.class);
        JTable processes = HostsFixture.table(view, "Managed Services");
        // The five rows are every service but the GSA, and the wait also holds until no PID reads
        // n/a.
        TestGrid.waitFor("the GSA's five processes", TIMEOUT, () -> processes.getRowCount() == 5
                && !HostsFixture.column(processes, "PID").contains("n/a"));
        List<String> expected = new ArrayList<String>();
        for (DefaultMutableTreeNode node : HostsFixture.serviceNodes(ui))
            if (!node.toString().startsWith("gsa"))
                expected.add(node.toString().replaceFirst("-(\\d+)\\[(\\d+)\\].*", "-$1 $2"));
        List<String> shown = new ArrayList<String>();
        List<String> pids = HostsFixture.column(processes, "PID");
        List<String> names = HostsFixture.column(processes, "Name");
        for (int i = 0; i < names.size(); i++)
            shown.add(names.get(i) + " " + pids.get(i));
        assertEquals(new HashSet<String>(expected), new HashSet<String>(shown));
        // the GSA runs under no agent, so its log comes from the service itself
        BasicTextPane log = TestGrid.find(view, BasicTextPane.class).get(0);
        TestGrid.waitFor("the GSA's own log", TIMEOUT, () -> log.getText().contains("[GSA] Started GSC agent id"));
        // There are no GSM lines, so the pane holds the GSA's own log and not a merged one.
        assertFalse(log.getText().contains("[GSM-"));
    }

    @Test
    public void gsmNodeListsTheDeployedProcessingUnitsAndRefreshes() throws Exception {
        // total_members=2,1 gives two planned instances with one backup, which are asserted below
        // from the units table.
        TestGrid.deployDataGrid("hostsgrid", "-cluster", "total_members=2,1");
        HostsFixture.select(ui, HostsFixture.serviceNode(ui, "gsm"));
        GSMView view = HostsFixture.showing(ui, GSMView.class);
        JTable units = HostsFixture.table(view, "Deployed Processing Units");
        TestGrid.waitFor("the deployed processing unit", TIMEOUT, () -> units.getRowCount() == 1);
        assertEquals(Arrays.asList("hostsgrid"), HostsFixture.column(units, "Name"));
        assertEquals(Arrays.asList("2"), HostsFixture.column(units, "Planned Instances"));
        assertEquals(Arrays.asList("1"), HostsFixture.column(units, "Planned Backups"));
        // without manager servers the GSM has no REST URL to show
        assertFalse(TestGrid.find(view, javax.swing.JLabel.class).stream()
                .anyMatch(l -> "Rest URL:".equals(l.getText()) && l.isShowing()));

        TestGrid.deployDataGrid("hostsgrid2");
        TestGrid.onEdt(() -> TestGrid.button(view, AbstractButton.class, "Refresh").doClick());
        TestGrid.waitFor("the second processing unit after Refresh", TIMEOUT, () -> units.getRowCount() == 2);
        assertTrue(HostsFixture.column(units, "Name").contains("hostsgrid2"));
    }

    // a GSC's card and its log, fetched through its GSA by its own pid
    @Test
    public void gscNodeShowsItsProcessAndTailsOnlyItsOwnLog() throws Exception {
        DefaultMutableTreeNode gscNode = HostsFixture.serviceNode(ui, "gsc-");
        // Takes the label up to the bracket and upper-cases it, so a node gsc-2[4321] gives GSC-2,
        // the prefix this GSC's log lines carry.
        String label = gscNode.toString().replaceFirst("\\[.*", "").toUpperCase();
        HostsFixture.select(ui, gscNode);
        GSCView view = HostsFixture.showing(ui, GSCView.class);
        TestGrid.waitFor("the GSC's pid in its summary", TIMEOUT,
                () -> String.valueOf(HostsFixture.pid(gscNode)).equals(HostsFixture.field(view, "Process ID:").getText()));
        BasicTextPane log = TestGrid.find(view, BasicTextPane.class).get(0);
        TestGrid.waitFor("the GSC's start in its log", TIMEOUT, () -> log.getText().contains("Started " + label));
        // label.substring(4) is the id after GSC-, for example 2. The negative lookahead matches
        // any [GSC-...] tag with a different id, so the assert fails if a sibling GSC's line leaks
        // in.
        assertFalse("only this GSC's lines", log.getText().matches("(?s).*\\[GSC-(?!" + label.substring(4) + "\\]).*"));
        assertFalse(log.getText().contains("[GSM-"));

        // a filter keeps the matching lines only
        LogComponent logComponent = TestGrid.find(view, LogComponent.class).get(0);
        TestGrid.onEdt(() -> {
            // The filter field is found by its tooltip. A regular expression that no line matches
            // leaves the pane showing the empty-result text.
            TestGrid.find(logComponent, JTextField.class).stream().filter(f -> f.getToolTipText() != null
                    && f.getToolTipText().startsWith("Regular expression")).findFirst().get().setText("Stopped nothing");
            TestGrid.button(logComponent, AbstractButton.class, "Apply").doClick();
        });
        TestGrid.waitFor("the filtered log", TIMEOUT, () -> log.getText().equals("No logs entries were found"));
    }

    // the lookup service and the ESM, each in a process of its own
    @Test
    public void lusAndEsmNodesShowTheirOwnProcessAndLog() throws Exception {
        DefaultMutableTreeNode lusNode = HostsFixture.serviceNode(ui, "lus");
        DefaultMutableTreeNode gsmNode = HostsFixture.serviceNode(ui, "gsm");
        assertTrue(HostsFixture.pid(lusNode) > 0);
        assertTrue("a stand-alone lookup service, not one inside the GSM", HostsFixture.pid(lusNode) != HostsFixture.pid(gsmNode));
        HostsFixture.select(ui, lusNode);
        LUSView lusView = HostsFixture.showing(ui, LUSView.class);
        // A non-empty thread count shows the details have arrived, not just the pid.
        TestGrid.waitFor("the LUS's summary", TIMEOUT, () -> String.valueOf(HostsFixture.pid(lusNode))
                .equals(HostsFixture.field(lusView, "Process ID:").getText())
                && !HostsFixture.field(lusView, "Number of Threads:").getText().isEmpty());
        assertEquals(TestGrid.get().getGroup(), HostsFixture.field(lusView, "Lookup Groups:").getText());
        assertEquals(TestGrid.get().getLocators(), HostsFixture.field(lusView, "Lookup Locators:").getText());
        BasicTextPane lusLog = TestGrid.find(lusView, BasicTextPane.class).get(0);
        TestGrid.waitFor("the LUS's log", TIMEOUT, () -> lusLog.getText().contains("Started LUS-"));
        // The pause gives the card's later refreshes time to run and to write any cast failure to
        // System.err before the check.
        Thread.sleep(2500);
        // The search covers everything captured since startConsole, so an error from any earlier
        // card also fails here.
        assertFalse("no failed cast of the lookup service to a details provider",
                HostsFixture.err().matches("(?s).*cannot be cast to class com\\.mileren\\.internal\\.(jvm|os)\\..*"));

        DefaultMutableTreeNode esmNode = HostsFixture.serviceNode(ui, "esm");
        HostsFixture.select(ui, esmNode);
        ESMView esmView = HostsFixture.showing(ui, ESMView.class);
        TestGrid.waitFor("the ESM's summary", TIMEOUT, () -> String.valueOf(HostsFixture.pid(esmNode))
                .equals(HostsFixture.field(esmView, "Process ID:").getText()));
        BasicTextPane esmLog = TestGrid.find(esmView, BasicTextPane.class).get(0);
        TestGrid.waitFor("the ESM's log", TIMEOUT, () -> esmLog.getText().contains("Started ESM-"));
        // The ESM's pane has no LUS lines, showing its log is taken from the ESM's own process.
        assertFalse(esmLog.getText().contains("LUS-"));
    }

    @Test
    public void utilizationNodeComparesTheHosts() throws Exception {
        // The utilization node is a static field of HostsTree, so it is selected directly rather
        // than looked up in the tree.
        HostsFixture.select(ui, HostsTree._utilizationNode);
        HostsUtilizationView view = HostsFixture.showing(ui, HostsUtilizationView.class);
        JTable hosts = HostsFixture.table(view, "Hosts Utilization Summary");
        // The wait also covers the CPU cell, since the row can appear before its load is measured.
        TestGrid.waitFor("one host row with its CPU use", TIMEOUT, () -> hosts.getRowCount() == 1
                && !HostsFixture.column(hosts, "CPU Util.").get(0).isEmpty());
        OSDetails os = OSDetails.local();
        // Each value is checked against the same host's details, read locally through OSDetails.
        assertEquals(os.getHostName(), HostsFixture.column(hosts, "Host").get(0));
        assertEquals(os.getArch(), HostsFixture.column(hosts, "Processor Architecture").get(0));
        assertEquals(String.valueOf(os.getAvailableProcessors()), HostsFixture.column(hosts, "Number of Processors").get(0));
    }
}
