/*
 * Starts the console once for the class and drives its hosts view: each test selects a service
 * node, waits for that node's card and checks the summary box against this test JVM's own runtime
 * figures, or against the manager properties set up front. Figures arrive after the card is shown,
 * so the tests poll for them before asserting. Dialogs opened by a click are found by their title,
 * read, and then disposed on the event thread so that later tests do not see them. Tests that
 * would start a real desktop program are skipped through assumptions wherever the environment
 * could launch one.
 */
package com.mileren.admin.ui.views.hosts;

import static com.mileren.admin.ui.TestGrid.button;
import static com.mileren.admin.ui.TestGrid.clickLater;
import static com.mileren.admin.ui.TestGrid.onEdt;
import static com.mileren.admin.ui.views.hosts.HostsFixture.TIMEOUT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.mileren.admin.ui.MainUI;
import com.mileren.admin.ui.TestGrid;
import com.torvelio.tools.spacebrowser.utils.JConsoleUIUtils;

import java.awt.Desktop;
import java.awt.event.MouseEvent;
import java.lang.management.ManagementFactory;
import java.lang.management.RuntimeMXBean;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;

/** The summary box on top of the GSC, LUS and GSM cards, and the GSM's REST URL link. */
public class ServiceDetailsBoxTest {
    /**
     * First of the two comma-separated manager URLs set below; the link test expects only this
     * one.
     */
    private static final String REST_URL = "http://localhost:8090";
    private static MainUI ui;

    @BeforeClass
    public static void startConsole() throws Exception {
        // the GSM runs in this JVM: these become its remote system properties
        System.setProperty("com.gs.manager.servers", "localhost");
        System.setProperty("com.gs.manager.rest.url", REST_URL + ",http://localhost:8091");
        // The properties are set before the console is started, so they are already present when
        // the console and its services come up.
        ui = HostsFixture.console();
    }

    @Test
    public void gscSummaryShowsItsJvmItsJmxUrlAndItsSystemProperties() throws Exception {
        DefaultMutableTreeNode gscNode = HostsFixture.serviceNode(ui, "gsc-");
        HostsFixture.select(ui, gscNode);
        GSCView view = HostsFixture.showing(ui, GSCView.class);
        // The card is shown before its runtime figures are filled in. Waiting until the CPU field
        // ends in % and the thread count is all digits keeps the asserts below from reading blank
        // fields.
        TestGrid.waitFor("the GSC's runtime figures", TIMEOUT, () -> HostsFixture.field(view, "Used CPU:").getText().endsWith("%")
                && HostsFixture.field(view, "Number of Threads:").getText().matches("\\d+"));
        RuntimeMXBean runtime = ManagementFactory.getRuntimeMXBean();
        assertEquals(runtime.getVmVendor() + " " + runtime.getVmVersion(), HostsFixture.field(view, "JVM Version:").getText());
        assertEquals(String.valueOf(HostsFixture.pid(gscNode)), HostsFixture.field(view, "Process ID:").getText());
        // The expected text goes through the same MB conversion as the box, so only the value can
        // differ, never the formatting.
        assertEquals(ServiceDetailsBox.getMemorySizeInMB(ManagementFactory.getMemoryMXBean().getHeapMemoryUsage().getMax()),
                HostsFixture.field(view, "Available Memory (MB):").getText());

        // a JVM with a JMX URL offers JConsole
        assertTrue(HostsFixture.field(view, "JMX service URL:").getText().startsWith("service:jmx:"));
        assertTrue(button(view, AbstractButton.class, "JConsole...").isEnabled());

        // The click is queued rather than run inline because it opens a modal dialog, which would
        // block a synchronous event-thread call. The dialog's title is the parent node's label, a
        // colon, then the node's label.
        clickLater(button(view, AbstractButton.class, "View System Properties..."));
        JDialog dialog = TestGrid.waitForDialog("System Properties of " + gscNode.getParent() + ":" + gscNode);
        JTable properties = TestGrid.find(dialog.getContentPane(), JTable.class).get(0);
        // This finds the java.version row in the name column and reads the same index in the value
        // column. If the name were absent, indexOf would give -1 and get would throw.
        int row = HostsFixture.column(properties, "Property Name").indexOf("java.version");
        assertEquals(System.getProperty("java.version"), HostsFixture.column(properties, "Property Value").get(row));
        onEdt(dialog::dispose);
    }

    // where VisualVM is not installed, its button says where it looked and starts nothing
    @Test
    public void visualVmButtonTellsWhereItLookedWhenMissing() throws Exception {
        // With the tool's file present, the click would launch it, so the test runs only where the
        // lookup comes up empty.
        Assume.assumeFalse(JConsoleUIUtils.checkJVisualVMFile(ui, null).exists());
        HostsFixture.select(ui, HostsFixture.serviceNode(ui, "gsc-"));
        GSCView view = HostsFixture.showing(ui, GSCView.class);
        clickLater(button(view, AbstractButton.class, "VisualVM..."));
        JDialog dialog = TestGrid.waitForDialog("VisualVM");
        assertTrue(TestGrid.message(dialog).startsWith("VisualVM was not found. Searched: "));
        onEdt(dialog::dispose);
    }

    // a service whose JVM gives no JMX URL cannot launch the tools
    @Test
    public void lusWithoutJmxUrlHasTheToolsDisabled() throws Exception {
        DefaultMutableTreeNode lusNode = HostsFixture.serviceNode(ui, "lus");
        HostsFixture.select(ui, lusNode);
        LUSView view = HostsFixture.showing(ui, LUSView.class);
        // This waits until the card shows this node's pid, so the empty JMX URL asserted next is
        // the loaded value and not a blank that has not been filled yet.
        TestGrid.waitFor("the LUS's summary", TIMEOUT,
                () -> String.valueOf(HostsFixture.pid(lusNode)).equals(HostsFixture.field(view, "Process ID:").getText()));
        assertEquals("", HostsFixture.field(view, "JMX service URL:").getText());
        assertFalse(button(view, AbstractButton.class, "JConsole...").isEnabled());
        assertFalse(button(view, AbstractButton.class, "VisualVM...").isEnabled());
    }

    @Test
    public void gsmRestUrlLinkOpensTheFirstManagerUrl() throws Exception {
        // The test runs only where the desktop cannot browse, because there the click produces the
        // console's error dialog rather than a real browser.
        Assume.assumeFalse("no browser may be started", Desktop.isDesktopSupported()
                && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE));
        HostsFixture.select(ui, HostsFixture.serviceNode(ui, "gsm"));
        GSMView view = HostsFixture.showing(ui, GSMView.class);
        JLabel link = TestGrid.find(view, JLabel.class).stream()
                .filter(l -> l.getText() != null && l.getText().contains("<A HREF")).findFirst().get();
        assertTrue(link.isShowing());
        assertEquals("<HTML><A HREF=\"" + REST_URL + "\">" + REST_URL + "</A></HTML>", link.getText());
        // The MouseEvent arguments are no modifiers, x 2, y 2, one click and no popup trigger.
        // invokeLater is used because the click opens a modal error dialog.
        SwingUtilities.invokeLater(() -> link.dispatchEvent(new MouseEvent(link, MouseEvent.MOUSE_CLICKED,
                System.currentTimeMillis(), 0, 2, 2, 1, false, MouseEvent.BUTTON1)));
        // this display has no browser: the console says which address it could not open
        JDialog dialog = TestGrid.waitForDialog("Browser Error");
        // Matching a leading space and a trailing newline shows that the dialog names the first
        // URL alone, not the whole comma-separated list.
        assertTrue(TestGrid.message(dialog).contains(" " + REST_URL + "\n"));
        onEdt(dialog::dispose);
    }
}
