/*
 * Deploys one single-member data grid, mySpace, once for the class and exercises each view the
 * console offers on it: the Spaces table, the container and space configuration panels, Ping, the
 * configuration report, the JMX launchers, and the Data Types, Query, Transactions and Connections
 * children of the space node. The static ui, spaceNode and space fields are shared by every test.
 * Each test therefore writes documents of its own class (S1Doc, S5Doc and so on) and asserts only
 * on those rows, so the tests do not depend on their order. Results are checked both in the UI
 * tables and directly through the space proxy.
 */
package com.torvelio.tools.spacebrowser;

import static com.torvelio.tools.spacebrowser.BrowserFixture.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.mileren.admin.ui.MainUI;
import com.mileren.admin.ui.TestGrid;
import com.mileren.document.SpaceDocument;
import com.torvelio.core.IJSpace;
import com.torvelio.core.admin.IRemoteJSpaceAdmin;

import net.jini.core.transaction.Transaction;
import org.isqlviewer.ui.MainFrame;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;

/** The space browser on one (single-member) data grid "mySpace", deployed to the stand-in grid. */
public class SpaceBrowserTest {

    @Rule
    public Timeout timeout = Timeout.seconds(240);

    private static MainUI ui;
    private static DefaultMutableTreeNode spaceNode;
    private static IJSpace space;

    @BeforeClass
    public static void deploySpace() throws Exception {
        ui = console();
        // The schema argument comes back later as the "default" field of the space panel. The
        // single member makes the one-member cluster that the Clustered and Primary columns and
        // the Clear target dialog expect.
        TestGrid.deployDataGrid("mySpace", "-property", "space", "gs.space.url.arg.schema=default", "-cluster", "total_members=1");
        spaceNode = waitForSpace("mySpace_container1", "mySpace");
        // The proxy is taken from the tree node's own user object, so writes reach the space the
        // browser shows.
        space = ((SpaceTreeNode) spaceNode.getUserObject()).getSpaceProxy();
    }

    private static DefaultMutableTreeNode containerNode() {
        return (DefaultMutableTreeNode) spaceNode.getParent();
    }

    /**
     * Writes ids 0 to count-1; a count of 0 writes nothing.
     */
    private static void write(String type, int count) throws Exception {
        for (int i = 0; i < count; i++)
            space.write(new SpaceDocument(type).setProperty("id", i), null, Long.MAX_VALUE);
    }

    /**
     * Joins every text field of the panel in component order, each followed by a newline. This
     * lets a check read neighbouring values in sequence, as with the three watermarks, or the last
     * field through endsWith.
     */
    private static String fieldsText(java.awt.Container panel) {
        StringBuilder text = new StringBuilder();
        for (JTextField field : TestGrid.find(panel, JTextField.class))
            text.append(field.getText()).append('\n');
        return text.toString();
    }

    @Test
    public void spacesNodeListsEverySpaceWithItsObjectCount() throws Exception {
        write("S1Doc", 3);
        select(path("Spaces"));
        SpacesViewPanel view = waitForShowing(SpacesViewPanel.class);
        JTable table = TestGrid.find(view, JTable.class).get(0);
        // Column 3 is the space's object count. It is tested with >= 3 because documents of other
        // classes written by earlier tests add to the same total.
        TestGrid.waitFor("mySpace row with 3+ objects", 30000, () -> rows(table).stream().anyMatch(r ->
                r.contains("mySpace") && r.contains("mySpace_container1") && r.get(3) instanceof Integer && (Integer) r.get(3) >= 3));
        List<Object> row = rows(table).stream().filter(r -> r.contains("mySpace")).findFirst().get();
        // Checking the column names first ties indexes 8 and 9 below to the Clustered and Primary
        // columns.
        assertEquals(Arrays.asList(ISpacesView.DEFAULT_COLUMN_NAMES), Arrays.asList(view.getColumnNames()));
        // Clustered and Primary: a one-member cluster whose only member is its primary
        assertEquals(Boolean.TRUE, row.get(8));
        assertEquals(Boolean.TRUE, row.get(9));
    }

    @Test
    public void containerNodeShowsTheContainerConfiguration() throws Exception {
        select(containerNode());
        ContainerConfigPanel panel = waitForShowing(ContainerConfigPanel.class);
        TestGrid.waitFor("container fields", 30000, () -> fieldsText(panel).contains("mySpace_container1"));
        String text = fieldsText(panel);
        // Only the prefix is checked, because the JMX URL carries a port that is not fixed.
        assertTrue(text, text.contains("service:jmx:rmi:///jndi/rmi://localhost:"));
        assertTrue(text, text.contains(TestGrid.get().getGroup()));
        // Since fieldsText ends each field with a newline, this passes only if the last field
        // itself ends with mySpace.
        assertTrue(text, text.endsWith("mySpace\n"));
    }

    @Test
    public void spaceNodeShowsItsConfigurationAndTheClusterFileChosen() throws Exception {
        select(spaceNode);
        SpaceConfigPanel panel = waitForShowing(SpaceConfigPanel.class);
        // Polls until the space URL appears; the other fields are then read once.
        TestGrid.waitFor("space fields", 30000, () -> fieldsText(panel).contains("jini://*/mySpace_container1/mySpace"));
        assertTrue(fieldsText(panel).contains("default\n"));
        assertTrue(TestGrid.find(panel, JCheckBox.class).stream().anyMatch(b -> b.getText().equals("Clustered") && b.isSelected()));
        // the memory settings a space always has, though the deployment set none
        TestGrid.waitFor("watermarks", 30000, () -> fieldsText(panel).contains("95%\n75%\n85%\n"));

        // no cluster file yet: the "..." button opens a chooser; the file chosen is then shown
        File xml = File.createTempFile("cluster", ".xml");
        // The file holds a minimal cluster config whose cluster-name is looked for later in the
        // viewer. deleteOnExit removes the file when the JVM ends.
        xml.deleteOnExit();
        Files.write(xml.toPath(), "<cluster-config><cluster-name>mine</cluster-name></cluster-config>".getBytes());
        // Queued click, so this thread can go on to wait for the Open dialog.
        TestGrid.clickLater(TestGrid.button(panel, AbstractButton.class, "..."));
        JDialog chooserDialog = waitForDialog("Open");
        TestGrid.onEdt(() -> {
            JFileChooser chooser = TestGrid.find(chooserDialog, JFileChooser.class).get(0);
            chooser.setSelectedFile(xml);
            // approveSelection closes the chooser with the file set as its choice.
            chooser.approveSelection();
        });
        TestGrid.waitFor("chosen file in the field", 10000, () -> fieldsText(panel).contains(xml.getPath()));
        // With a file now set, the same "..." button is expected to open a viewer titled with the
        // file's path instead of the chooser.
        TestGrid.clickLater(TestGrid.button(panel, AbstractButton.class, "..."));
        JDialog viewer = waitForDialog(xml.getPath());
        assertTrue(text(viewer).contains("<cluster-name>mine</cluster-name>"));
        press(viewer, "Close");
    }

    @Test
    public void pingFromTheSpaceMenuSaysTheSpaceIsAlive() throws Exception {
        select(spaceNode);
        JMenuItem ping = TestGrid.menuItem(ui, "Space", "Ping");
        // Ping may not be enabled the moment the node is selected, so it is polled before the
        // click.
        TestGrid.waitFor("Ping enabled", 30000, ping::isEnabled);
        TestGrid.onEdt(() -> ping.doClick());
        JDialog answer = waitForDialog("Ping to Server");
        assertTrue(text(answer).contains("mySpace space is alive!"));
        press(answer, "OK");
    }

    @Test
    public void configurationReportOfTheContainerOpensInATextWindow() throws Exception {
        // Two S5Doc documents give the report line "Class S5Doc: 2 entries".
        write("S5Doc", 2);
        select(containerNode());
        popup(containerNode(), "Configuration Report...");
        TestGrid.waitFor("report window", 30000, () -> Arrays.stream(java.awt.Window.getWindows())
                .anyMatch(w -> w instanceof ShowDumpResultsFrame && w.isShowing()));
        // Picks the same showing report frame that the wait above found.
        ShowDumpResultsFrame frame = (ShowDumpResultsFrame) Arrays.stream(java.awt.Window.getWindows())
                .filter(w -> w instanceof ShowDumpResultsFrame && w.isShowing()).findFirst().get();
        String report = text(frame);
        assertTrue(report, report.contains("Container: mySpace_container1"));
        assertTrue(report, report.contains("Class S5Doc: 2 entries"));
        // Disposed on the event thread so later tests see no leftover report window.
        TestGrid.onEdt(frame::dispose);
    }

    // a container whose JVM has JMX offers JConsole and VisualVM on it
    @Test
    public void containerPopupOffersJConsoleAndVisualVmOnTheSpaceJvm() throws Exception {
        select(containerNode());
        assertTrue(popupItem(containerNode(), "Launch JConsole...").isEnabled());
        assertTrue(popupItem(containerNode(), "Launch VisualVM...").isEnabled());
    }

    private static SpaceRuntimePanel dataTypes() throws Exception {
        open(child(spaceNode, "Data Types"));
        return waitForShowing(SpaceRuntimePanel.class);
    }

    @Test
    public void dataTypesListsClassesWithCountsAndProperties() throws Exception {
        write("S7Doc", 4);
        SpaceRuntimePanel panel = dataTypes();
        JTable classes = table(panel);
        // The row is expected as [S7Doc, 4, 0]; the third column stays 0 here.
        TestGrid.waitFor("S7Doc with 4 objects", 30000, () -> rows(classes).contains(Arrays.asList("S7Doc", 4, 0)));
        selectRow(classes, "S7Doc");
        ClassPropertiesPanel properties = TestGrid.find(panel, ClassPropertiesPanel.class).get(0);
        // The properties panel follows the selected class and lists the id property set by write.
        TestGrid.waitFor("property id of S7Doc", 30000, () -> rows(table(properties)).stream().anyMatch(r -> r.contains("id")));
    }

    @Test
    public void queryOfAClassRunsInTheQueryNode() throws Exception {
        write("S8Doc", 2);
        SpaceRuntimePanel panel = dataTypes();
        selectRowAndClick(table(panel), "S8Doc", panel, "Query");
        // The tree's selection moving to Query shows that the browser switched views before the
        // workbench is read.
        TestGrid.waitFor("Query node selected", 30000, () -> "Query".equals(String.valueOf(browser().getContainerTree().getLastSelectedPathComponent())));
        // an earlier test's query may still be shown: its text tells them apart
        TestGrid.waitFor("the S8Doc query with its 2 rows", 30000, () -> {
            MainFrame.WorkBench workBench = waitForShowing(MainFrame.WorkBench.class);
            // The text is checked because the workbench shown may still hold an earlier query.
            // "rownum<5000" is part of the statement the button builds.
            return text(workBench).contains("select uid,* from S8Doc WHERE rownum<5000") && rows(table(workBench)).size() == 2;
        });
    }

    @Test
    public void deleteDropsTheClassAfterConfirmation() throws Exception {
        write("S9Doc", 2);
        SpaceRuntimePanel panel = dataTypes();
        selectRowAndClick(table(panel), "S9Doc", panel, "Delete");
        JDialog confirm = waitForDialog("Delete Class");
        // The HTML red font in the message is what the test takes as the warning.
        assertTrue(text(confirm).contains("<FONT color=\"red\">"));
        press(confirm, "Yes");
        TestGrid.waitFor("S9Doc row gone, none selected", 30000, () -> rows(table(panel)).stream().noneMatch(r -> r.contains("S9Doc"))
                && TestGrid.onEdt(() -> table(panel).getSelectedRow()) == -1);
        assertEquals(0, space.count(new SpaceDocument("S9Doc"), null));
        // The admin runtime info's class names show that the type itself was dropped, not just
        // emptied.
        assertFalse(Arrays.asList(((IRemoteJSpaceAdmin) space.getAdmin()).getRuntimeInfo().m_ClassNames.toArray()).contains("S9Doc"));
    }

    @Test
    public void clearAsksForTheTargetAndEmptiesTheClass() throws Exception {
        write("S10Doc", 3);
        SpaceRuntimePanel panel = dataTypes();
        selectRowAndClick(table(panel), "S10Doc", panel, "Clear");
        // mySpace is clustered (one member): the target is asked for
        JDialog ask = waitForDialog("Clear Class");
        press(ask, "Cancel");
        // Gives a Cancel that wrongly cleared anything time to act before the count is checked, so
        // 3 proves nothing was removed.
        Thread.sleep(500);
        assertEquals(3, space.count(new SpaceDocument("S10Doc"), null));
        selectRowAndClick(table(panel), "S10Doc", panel, "Clear");
        // The button labelled with the space's name picks this space as the target of the Clear.
        press(waitForDialog("Clear Class"), "Space \"mySpace\"");
        TestGrid.waitFor("S10Doc emptied", 30000, () -> space.count(new SpaceDocument("S10Doc"), null) == 0);
        // Waits for the table's own refresh to reach 0, separately from the space's count.
        TestGrid.waitFor("S10Doc row shows 0", 30000, () -> rows(table(panel)).contains(Arrays.asList("S10Doc", 0, 0)));
    }

    @Test
    public void queryNodeOpensTheWorkbenchOnTheSpaceTables() throws Exception {
        write("S11Doc", 1);
        open(child(spaceNode, "Query"));
        MainFrame.WorkBench workBench = waitForShowing(MainFrame.WorkBench.class);
        TestGrid.waitFor("space name label", 30000, () -> text(workBench).contains("Space: mySpace"));
        assertTrue(text(workBench).contains(SpaceBrowser.SELECT));
        // Execute runs the statement placed in the editor; its result table lists the space's
        // classes, S11Doc among them.
        TestGrid.onEdt(() -> clickButton(workBench, "Execute"));
        TestGrid.waitFor("S11Doc among the tables", 30000, () -> rows(table(workBench)).stream().anyMatch(r -> r.contains("S11Doc")));
    }

    @Test
    public void transactionsShowLockedObjectsAndInspectThem() throws Exception {
        // The transaction has a 60000 ms lease and is aborted in finally, so the lock it holds
        // ends with the test.
        Transaction txn = space.createTransaction(60000).transaction;
        try {
            // The uid returned by the write is used to match both the locked-object row and the
            // inspector window's title.
            String uid = space.write(new SpaceDocument("S12Doc").setProperty("id", 7), txn, Long.MAX_VALUE);
            open(child(spaceNode, "Transactions"));
            SpaceTransactionsPanel panel = waitForShowing(SpaceTransactionsPanel.class);
            JTable transactions = table(panel);
            TestGrid.waitFor("the transaction", 30000, () -> rows(transactions).size() == 1);
            // Selecting the one transaction row fills the locked-objects panel below it.
            TestGrid.onEdt(() -> transactions.setRowSelectionInterval(0, 0));
            JTable locked = table(TestGrid.find(panel, LockedObjectsViewPanel.class).get(0));
            TestGrid.waitFor("the locked object", 30000, () -> rows(locked).stream().anyMatch(r -> r.contains(uid) && r.contains("S12Doc")));
            doubleClick(locked, 0);
            TestGrid.waitFor("inspector window of the object", 30000, () -> Arrays.stream(java.awt.Window.getWindows())
                    .anyMatch(w -> w.isShowing() && w instanceof JFrame && ((JFrame) w).getTitle().startsWith("Inspector - " + uid)
                            && rows(table((JFrame) w)).stream().anyMatch(r -> String.valueOf(r.get(2)).contains("S12Doc"))));
        } finally {
            txn.abort();
        }
    }

    @Test
    public void connectionsListTheClientsOfTheSpaceOverJmx() throws Exception {
        write("S13Doc", 1);
        open(child(spaceNode, "Connections"));
        SpaceConnectionsPanel panel = waitForShowing(SpaceConnectionsPanel.class);
        JTable connections = table(panel);
        // Only full three-column rows count. Columns are found by header name, so their order may
        // change. Operations is read as a Long and must be above 0, which the S13Doc write from
        // this JVM provides.
        TestGrid.waitFor("a client row", 30000, () -> rows(connections).stream().anyMatch(r -> r.size() == 3
                && "127.0.0.1".equals(r.get(connections.getColumnModel().getColumnIndex("Client Host")))
                && ((Long) r.get(connections.getColumnModel().getColumnIndex("Operations"))) > 0));
    }
}
