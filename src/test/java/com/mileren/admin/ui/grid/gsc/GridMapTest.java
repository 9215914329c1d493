/*
 * Drives the console's grid map through its Swing components the way a user would, against a
 * running grid that one console shows for all tests. startConsole sets the shared ui and gscPanel
 * and waits for the host box before any test runs. Helpers walk the host's service tree table in
 * preorder to find PU and GSC nodes, turn a node into its table row and bounds, and send
 * right-button presses to open row popups. Each test except the dump test first deploys under its
 * own name, so nodes found by that name belong to it. The tests then check refresh, drag
 * relocation, restart, go to space, opening a web application, dumps and the status bar totals.
 */
package com.mileren.admin.ui.grid.gsc;

import static com.mileren.admin.ui.TestGrid.button;
import static com.mileren.admin.ui.TestGrid.clickLater;
import static com.mileren.admin.ui.TestGrid.onEdt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.mileren.admin.ui.MainUI;
import com.mileren.admin.ui.TestGrid;
import com.mileren.admin.ui.grid.DeployUITestSupport;
import com.mileren.admin.ui.grid.Repository;
import com.mileren.admin.ui.grid.treenode.DeployedServiceNode;
import com.mileren.admin.ui.grid.treenode.JeePUServiceNode;
import com.mileren.internal.os.OSDetails;
import com.torvelio.tools.spacebrowser.SpaceBrowser;

import java.awt.Component;
import java.awt.Desktop;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.swing.AbstractButton;
import javax.swing.DebugGraphics;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import net.infonode.docking.RootWindow;
import net.infonode.docking.TabWindow;
import net.jini.core.lookup.ServiceID;
import net.jini.id.Uuid;

import org.jini.rio.core.provision.ServiceRecord;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The grid map (the "Monitoring" card of the hosts tab) against the stand-in grid: host boxes with
 * their GSCs and PU instances, the popups on their rows, dragging an instance to another GSC, dumps,
 * and the totals of the status bar.
 */
public class GridMapTest {
    /**
     * Limit passed to every TestGrid.waitFor in this class; waitForDialog takes none.
     */
    private static final long TIMEOUT = 60000;
    private static MainUI ui;
    private static GSCPanel gscPanel;

    @BeforeClass
    public static void startConsole() throws Exception {
        ui = TestGrid.console();
        gscPanel = TestGrid.find(ui.getContentPane(), GSCPanel.class).get(0);
        // Six services means the two GSCs plus gsm, gsa, lus and esm, as the first test checks.
        // host() is tested for null first because the box may not exist yet.
        TestGrid.waitFor("a host box with two GSCs and four other services", TIMEOUT,
                () -> host() != null && host().getGSCCount() == 2 && host().getServicesCount() == 6);
    }

    /**
     * Returns the first host box under the panel, or null while none is shown; the tests assume a
     * single host, which the first test asserts.
     */
    private static HostGSCsComponent host() {
        List<HostGSCsComponent> hosts = TestGrid.find(gscPanel, HostGSCsComponent.class);
        return hosts.isEmpty() ? null : hosts.get(0);
    }

    /**
     * Looked up again on each call rather than cached; it needs host() to be non-null.
     */
    private static ServiceTreeTable table() {
        return host().getServiceTreeTable();
    }

    /** Deploys a one-instance data grid under the name and returns its PU node once the map shows it with its space. */
    private static ServiceTreeTable.PUNode deployOnTheMap(String name) throws Exception {
        TestGrid.deployDataGrid(name);
        // The PU node can appear before its space row, so this waits for at least one child; the
        // returned node is looked up again afterwards.
        TestGrid.waitFor(name + " with its space in the grid map", TIMEOUT,
                () -> puNode(name) != null && puNode(name).getChildCount() > 0);
        return puNode(name);
    }

    private static ServiceTreeTable.PUNode puNode(String name) throws Exception {
        // Instances show with their instance number, so "mapgrid" matches the row named "mapgrid
        // [1]". The null result on no match is what the waitFor conditions poll on.
        for (DefaultMutableTreeNode node : nodes())
            if (node instanceof ServiceTreeTable.PUNode && ((ServiceTreeTable.PUNode) node).getPresentationName().equals(name + " [1]"))
                return (ServiceTreeTable.PUNode) node;
        return null;
    }

    private static List<DefaultMutableTreeNode> nodes() throws Exception {
        // Takes a snapshot on the event thread. Preorder puts each parent before its children,
        // which is why GSC rows come before the host's other services.
        return onEdt(() -> {
            List<DefaultMutableTreeNode> nodes = new ArrayList<DefaultMutableTreeNode>();
            DefaultMutableTreeNode root = (DefaultMutableTreeNode) table().getTree().getModel().getRoot();
            for (Enumeration<?> e = root.preorderEnumeration(); e.hasMoreElements();)
                nodes.add((DefaultMutableTreeNode) e.nextElement());
            // Without the root, the top-level rows are exactly the nodes whose parent is the root.
            nodes.remove(root);
            return nodes;
        });
    }

    /**
     * Kept in preorder, so index 0 is the topmost GSC row.
     */
    private static List<ServiceTreeTable.GSCNode> gscNodes() throws Exception {
        List<ServiceTreeTable.GSCNode> gscs = new ArrayList<ServiceTreeTable.GSCNode>();
        for (DefaultMutableTreeNode node : nodes())
            if (node instanceof ServiceTreeTable.GSCNode)
                gscs.add((ServiceTreeTable.GSCNode) node);
        return gscs;
    }

    /** The table row of the node, expanding its parents. */
    private static int row(DefaultMutableTreeNode node) throws Exception {
        return onEdt(() -> {
            TreePath path = new TreePath(node.getPath());
            // JTree gives -1 for a path hidden under a collapsed node, so the parent is expanded
            // before the row is asked for.
            table().getTree().expandPath(path.getParentPath());
            return table().getTree().getRowForPath(path);
        });
    }

    private static Rectangle rowBounds(DefaultMutableTreeNode node) throws Exception {
        int row = row(node);
        // Column 0 with spacing included, the column where the tree draws the node.
        return onEdt(() -> table().getCellRect(row, 0, true));
    }

    /** A press of the given button on the component at its point, as a user's. */
    private static void press(Component component, int x, int y, int button, int clicks) throws Exception {
        // Any button other than BUTTON3 is sent with the left-button mask. The popup-trigger flag
        // is true only for button 3, so a right press reaches the table as a popup request.
        int mask = button == MouseEvent.BUTTON3 ? InputEvent.BUTTON3_DOWN_MASK : InputEvent.BUTTON1_DOWN_MASK;
        // Dispatched straight to the component on the event thread, so no real mouse or screen
        // position is needed.
        TestGrid.onEdt(() -> component.dispatchEvent(new MouseEvent(component, MouseEvent.MOUSE_PRESSED,
                System.currentTimeMillis(), mask, x, y, clicks, button == MouseEvent.BUTTON3, button)));
    }

    /** Right-clicks the node's row and returns the labels of the popup shown. */
    private static JPopupMenu popupOn(DefaultMutableTreeNode node) throws Exception {
        Rectangle bounds = rowBounds(node);
        // Twenty pixels in and halfway down the row, which lands inside the node's cell in column
        // 0.
        press(table(), bounds.x + 20, bounds.y + bounds.height / 2, MouseEvent.BUTTON3, 1);
        return showingPopup();
    }

    private static JPopupMenu showingPopup() throws Exception {
        AtomicReference<JPopupMenu> found = new AtomicReference<JPopupMenu>();
        // Every window is searched because the popup may sit in its own window. When several
        // popups are showing, the one seen last is kept.
        TestGrid.waitFor("a popup menu", TIMEOUT, () -> {
            for (Window window : Window.getWindows())
                for (JPopupMenu popup : TestGrid.find(window, JPopupMenu.class))
                    if (popup.isShowing())
                        found.set(popup);
            return found.get() != null;
        });
        return found.get();
    }

    /** The popup's item whose text starts so; the popup is closed, as a click on the item closes it. */
    private static JMenuItem item(JPopupMenu popup, String textStart) throws Exception {
        // clickLater presses the item programmatically, which would leave the popup open, so it is
        // hidden here first; the items stay children of the popup and can still be found.
        onEdt(() -> popup.setVisible(false));
        for (Component c : popup.getComponents())
            if (c instanceof JMenuItem && ((JMenuItem) c).getText().startsWith(textStart))
                return (JMenuItem) c;
        // Only direct JMenuItem children are searched, so an item inside a submenu is never found.
        throw new AssertionError("No menu item " + textStart);
    }

    @Test
    public void gridMapShowsTheHostWithItsGscsAndInstancesAndRefreshReloadsThem() throws Exception {
        ServiceTreeTable.PUNode pu = deployOnTheMap("mapgrid");
        assertEquals(1, TestGrid.find(gscPanel, HostGSCsComponent.class).size());
        // The one host box must be the local machine, since the grid runs there.
        assertEquals(OSDetails.local().getHostAddress(), host().getHostAddress());
        List<String> labels = new ArrayList<String>();
        for (DefaultMutableTreeNode node : nodes())
            if (node.getParent() == table().getTree().getModel().getRoot())
                labels.add(node.toString().replaceFirst("(-\\d+)?\\[\\d+\\]", ""));
        // the GSCs first, then the host's other services
        assertEquals(new java.util.HashSet<String>(Arrays.asList("gsm", "gsa", "lus", "esm")),
                new java.util.HashSet<String>(labels.subList(host().getGSCCount(), labels.size())));
        // Exactly four non-GSC rows: gsm, gsa, lus and esm.
        assertEquals(labels.size(), host().getGSCCount() + 4);
        assertTrue(host().getGSCCount() >= 2 && labels.subList(0, host().getGSCCount()).stream().allMatch("gsc"::equals));
        assertTrue(pu.getParent() instanceof ServiceTreeTable.GSCNode);
        // The first child of the instance is the space it runs.
        assertTrue(pu.getChildAt(0) instanceof DeployedServiceNode);
        // the space runs in its GSC's process: the console finds that GSC (for its permissions) by the space's pid
        ServiceID spaceID = ((DeployedServiceNode) pu.getChildAt(0)).getServiceID();
        // The JVM details arrive separately from the tree, so the pid lookup below is only tried
        // once they exist.
        TestGrid.waitFor("the space's JVM details", TIMEOUT, () -> Repository.getInstance().getJVMDetails(spaceID) != null);
        // The GSC found from the space's pid must be the same service as the GSC row the instance
        // sits under.
        assertEquals(((ServiceTreeTableModel.GSCHolder) ((ServiceTreeTable.GSCNode) pu.getParent()).getUserObject()).getServiceItem().serviceID,
                Repository.getInstance().getGSCServiceItem(Repository.getInstance().getJVMDetails(spaceID).getPid()).serviceID);

        // a view that missed the instance gets it back from its GSC on Refresh
        Uuid id = ((ServiceRecord) pu.getUserObject()).getServiceID();
        // The instance id is a Uuid, while the model clears by ServiceID; both are built from the
        // same two 64-bit halves.
        onEdt(() -> ((ServiceTreeTableModel) table().getTree().getModel())
                .clear(new ServiceID(id.getMostSignificantBits(), id.getLeastSignificantBits())));
        assertEquals(null, puNode("mapgrid"));
        // A press near the corner of the host box, outside the table rows, opens the host's own
        // popup, which holds only Refresh.
        press(host(), 2, 2, MouseEvent.BUTTON3, 1);
        JPopupMenu popup = showingPopup();
        assertEquals(1, popup.getComponentCount());
        // Clicked later so the test thread is free to poll for the instance coming back.
        clickLater(item(popup, "Refresh"));
        TestGrid.waitFor("the instance back after Refresh", TIMEOUT, () -> puNode("mapgrid") != null);
    }

    @Test
    public void draggingAnInstanceOntoAnotherGscRelocatesItThere() throws Exception {
        ServiceTreeTable.PUNode pu = deployOnTheMap("movegrid");
        ServiceTreeTable.GSCNode from = (ServiceTreeTable.GSCNode) pu.getParent();
        // Takes whichever of the first two GSCs is not the source. startConsole waited for exactly
        // two, so this is the other one.
        ServiceTreeTable.GSCNode to = gscNodes().get(gscNodes().get(0) == from ? 1 : 0);
        // the drag: the table's transfer handler packs the selected instance row
        Transferable dragged = onEdt(() -> {
            // Selecting the row first is needed because the transfer handler packs the selected
            // rows.
            table().setRowSelectionInterval(row(pu), row(pu));
            Clipboard drag = new Clipboard("drag");
            // Exporting into a private clipboard gives the same Transferable a real drag would
            // carry, without starting a native drag.
            table().getTransferHandler().exportToClipboard(table(), drag, TransferHandler.MOVE);
            return drag.getContents(null);
        });

        // onto its own GSC, or onto a row that is no GSC: nothing happens
        Rectangle own = rowBounds(from);
        // Neither a drop on the instance's own GSC nor one on the gsm row completes with success.
        // drop also returns false when the drop never completes.
        assertFalse(onEdt(() -> drop(dragged, own)));
        Rectangle gsm = rowBounds(nodes().stream().filter(n -> n.toString().startsWith("gsm")).findFirst().get());
        assertFalse(onEdt(() -> drop(dragged, gsm)));

        Rectangle target = rowBounds(to);
        AtomicReference<Boolean> dropped = new AtomicReference<Boolean>();
        // Runs the drop on the event thread without waiting, so the test thread can find the
        // confirmation dialog and answer it while the drop is still running.
        SwingUtilities.invokeLater(() -> dropped.set(drop(dragged, target)));
        JDialog confirm = TestGrid.waitForDialog("Service Relocation Confirmation");
        // The GSC's name is its row text up to the first space.
        assertTrue(TestGrid.message(confirm).contains("movegrid [1]") && TestGrid.message(confirm).contains(to.toString().replaceFirst(" .*", "")));
        clickLater(button(confirm, AbstractButton.class, "Yes"));
        TestGrid.waitFor("the drop to finish", TIMEOUT, () -> dropped.get() != null);
        assertTrue(dropped.get());
        TestGrid.waitFor("the instance under the other GSC", TIMEOUT,
                () -> puNode("movegrid") != null && puNode("movegrid").getParent() == to);
        TestGrid.waitFor("its space", TIMEOUT, () -> puNode("movegrid").getChildCount() > 0);
        // Checks that the space browser also finds the space at its new place.
        goToSpace("movegrid");
    }

    /**
     * Drops the dragged data on the table's row as drag and drop does: the drag enters the table's drop target
     * there, then drops; returns whether the drop completed with success.
     */
    private static boolean drop(final Transferable dragged, Rectangle row) {
        // Two pixels below the row's top edge and twenty pixels in keeps the point inside that
        // row.
        Point at = new Point(row.x + 20, row.y + 2);
        DropTarget target = table().getDropTarget();
        // The events are built outside a real drag, so these overrides hand over the dragged data
        // that a drag would deliver through the context. The drag has to enter first so the
        // table's drop target sees a drag over the row before it sees the drop.
        target.dragEnter(new DropTargetDragEvent(target.getDropTargetContext(), at, DnDConstants.ACTION_MOVE, DnDConstants.ACTION_MOVE) {
            public DataFlavor[] getCurrentDataFlavors() {
                return dragged.getTransferDataFlavors();
            }

            public Transferable getTransferable() {
                return dragged;
            }
        });
        final AtomicBoolean success = new AtomicBoolean();
        target.drop(new DropTargetDropEvent(target.getDropTargetContext(), at, DnDConstants.ACTION_MOVE, DnDConstants.ACTION_MOVE) {
            public Transferable getTransferable() {
                return dragged;
            }

            // Left empty because there is no native drag session to accept.
            public void acceptDrop(int dropAction) {
            }

            public void dropComplete(boolean done) {
                // The table reports whether it moved the instance; only this call sets success.
                success.set(done);
            }
        });
        // Stays false if dropComplete was never called.
        return success.get();
    }

    @Test
    public void restartFromThePopupReprovisionsTheInstanceInItsGsc() throws Exception {
        ServiceTreeTable.PUNode pu = deployOnTheMap("restartgrid");
        DefaultMutableTreeNode gsc = (DefaultMutableTreeNode) pu.getParent();
        // The id from before the restart tells the new instance apart from the old one, since both
        // carry the same name.
        Uuid before = ((ServiceRecord) pu.getUserObject()).getServiceID();
        JPopupMenu popup = popupOn(pu);
        clickLater(item(popup, "Restart restartgrid [1]"));
        JDialog confirm = TestGrid.waitForDialog("Restart Processing Unit Instance");
        clickLater(button(confirm, AbstractButton.class, "Yes"));
        TestGrid.waitFor("a new instance in the same GSC", TIMEOUT, () -> {
            ServiceTreeTable.PUNode now = puNode("restartgrid");
            // The same name with a new id means a new instance has replaced the old one.
            return now != null && !((ServiceRecord) now.getUserObject()).getServiceID().equals(before);
        });
        // Compared by identity: the instance must be under the very same GSC row object.
        assertTrue(puNode("restartgrid").getParent() == gsc);
    }

    @Test
    public void goToSpaceOpensTheSpaceInTheSpaceBrowser() throws Exception {
        deployOnTheMap("gotogrid");
        goToSpace("gotogrid");
    }

    /** Go to space on the instance's space row shows the space selected in the space browser. */
    private static void goToSpace(String name) throws Exception {
        // The first child of the instance row is its space.
        DefaultMutableTreeNode space = (DefaultMutableTreeNode) puNode(name).getChildAt(0);
        // the space browser learns of the space through discovery; a container it replaced is gone first
        TestGrid.waitFor("the space in the space browser", TIMEOUT, () -> {
            // Waits for exactly one entry with the name; two would mean a container that was
            // replaced is still listed.
            int found = 0;
            DefaultMutableTreeNode root = (DefaultMutableTreeNode) SpaceBrowser.getInstance().getContainerTree().getModel().getRoot();
            for (Enumeration<?> e = root.preorderEnumeration(); e.hasMoreElements();)
                found += e.nextElement().toString().equals(name) ? 1 : 0;
            return found == 1;
        });
        JPopupMenu popup = popupOn(space);
        // For "gotogrid" the item reads "Go to space <gotogrid_container:gotogrid>".
        clickLater(item(popup, "Go to space <" + name + "_container:" + name + ">"));
        TestGrid.waitFor("the space browser showing the space", TIMEOUT, () -> {
            // Both must hold: the space is selected in the container tree and the Space Browser
            // tab is in front.
            TreePath selected = SpaceBrowser.getInstance().getContainerTree().getSelectionPath();
            TabWindow tabs = (TabWindow) TestGrid.find(ui.getContentPane(), RootWindow.class).get(0).getWindow();
            return selected != null && selected.getLastPathComponent().toString().equals(name)
                    && "Space Browser".equals(tabs.getSelectedWindow().getTitle());
        });
        // Switches back to the hosts tab so later tests press rows on a visible grid map. The
        // helper expects a value, hence the null.
        onEdt(() -> {
            ((TabWindow) TestGrid.find(ui.getContentPane(), RootWindow.class).get(0).getWindow()).setSelectedTab(MainUI.TAB_INDEX_HOSTS);
            return null;
        });
    }

    @Test
    public void webApplicationRowOpensItsAddressInTheBrowser() throws Exception {
        // Skipped wherever a browser could actually start; the test needs the console's error
        // path.
        Assume.assumeFalse("no browser may be started", Desktop.isDesktopSupported()
                && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE));
        // Builds a web application folder holding www/index.html and deploys it as a PU named
        // "webapp".
        File folder = Files.createTempDirectory("webapp").toFile();
        File www = new File(folder, "www");
        www.mkdirs();
        Files.write(new File(www, "index.html").toPath(), "hello from webapp".getBytes(StandardCharsets.UTF_8));
        TestGrid.deploy(DeployUITestSupport.puFolder("webapp", "web", www.getPath()).getPath());
        TestGrid.waitFor("the web application in the grid map", TIMEOUT,
                () -> puNode("webapp") != null && puNode("webapp").getChildCount() > 0);
        DefaultMutableTreeNode web = (DefaultMutableTreeNode) puNode("webapp").getChildAt(0);
        assertTrue(web instanceof JeePUServiceNode);
        String url = ((JeePUServiceNode) web).getUrl();

        JPopupMenu popup = popupOn(web);
        clickLater(item(popup, "Open within browser"));
        // this display has no browser: the console says which address it could not open
        JDialog browserError = TestGrid.waitForDialog("Browser Error");
        // The address has to appear between a space and a line break in the message.
        assertTrue(TestGrid.message(browserError).contains(" " + url + "\n"));
        clickLater(button(browserError, AbstractButton.class, "OK"));
        // Reading the address directly shows it serves the deployed page.
        try (java.io.InputStream in = new java.net.URL(url).openStream()) {
            assertEquals("hello from webapp", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    @Test
    public void generateDumpOfAGscWritesItsFilesIntoTheZip() throws Exception {
        // Uses the topmost GSC row; this test deploys nothing.
        ServiceTreeTable.GSCNode gsc = gscNodes().get(0);
        JPopupMenu popup = popupOn(gsc);
        clickLater(item(popup, "Generate dump..."));
        String name = gsc.toString().replaceFirst(" .*", "");
        JDialog dumpDialog = TestGrid.waitForDialog("Generate " + name + " service Dump");
        List<JTextField> fields = TestGrid.find(dumpDialog.getContentPane(), JTextField.class);
        List<JCheckBox> options = TestGrid.find(dumpDialog.getContentPane(), JCheckBox.class);
        // The five check boxes in dialog order: thread, network, log and PU dumps on, heap dump
        // off.
        assertEquals("thread, network, log and PU dumps on, heap dump off", "[true, true, true, true, false]",
                options.stream().map(AbstractButton::isSelected).toList().toString());

        // a cause must be alphanumeric
        File zip = new File(Files.createTempDirectory("dump").toFile(), "gsc.zip");
        onEdt(() -> {
            fields.get(0).setText(zip.getPath());
            // The space in "bad cause" is what makes it fail the alphanumeric check.
            fields.get(1).setText("bad cause");
            return null;
        });
        clickLater(button(dumpDialog, AbstractButton.class, "Generate"));
        // The title is matched as the dialog spells it.
        JDialog invalid = TestGrid.waitForDialog("Genereate dump");
        assertEquals("Dump cause can only contain alpha-numeric characters.", TestGrid.message(invalid));
        clickLater(button(invalid, AbstractButton.class, "OK"));

        onEdt(() -> {
            fields.get(1).setText("slowness");
            // The thread dump is turned off, so only the summary, network, log and PU files are
            // expected in the zip.
            options.get(0).setSelected(false);
            return null;
        });
        // The warning has to be gone before Generate is pressed again.
        TestGrid.waitFor("the warning closed", TIMEOUT, () -> !invalid.isShowing());
        clickLater(button(dumpDialog, AbstractButton.class, "Generate"));
        TestGrid.waitFor("the download to complete", TIMEOUT, () -> TestGrid.find(dumpDialog.getContentPane(), JLabel.class)
                .stream().anyMatch(l -> "Download completed successfully".equals(l.getText())));
        Map<String, String> files = new HashMap<String, String>();
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip.toPath()))) {
            // Keeps only the file name after the last slash, so files are compared whatever folder
            // they sit in.
            for (ZipEntry entry; (entry = in.getNextEntry()) != null;)
                files.put(entry.getName().replaceFirst(".*/", ""), new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        assertEquals(new java.util.HashSet<String>(Arrays.asList("summary.txt", "network.txt", "log.txt", "processingUnits.txt")),
                files.keySet());
        assertTrue(files.get("summary.txt").contains("cause: slowness"));
        // The pid is the number in the GSC name's brackets; a name such as "gsc-1[4321]" gives
        // "4321".
        assertTrue("the dump is of the GSC's own process", files.get("summary.txt").contains("pid: " + name.replaceFirst(".*\\[(\\d+)\\]", "$1")));
        onEdt(() -> {
            // Dismissed here because the dump dialog stays open after the download.
            dumpDialog.dispose();
            return null;
        });
    }

    @Test
    public void statusBarPaintsTheGridTotals() throws Exception {
        deployOnTheMap("totalsgrid");
        ServicesInstancesInfoPanel totals = TestGrid.find(ui.getContentPane(), ServicesInstancesInfoPanel.class).get(0);
        int used = 0;
        // A GSC counts as used when its row has at least one instance under it.
        for (ServiceTreeTable.GSCNode gsc : gscNodes())
            used += gsc.getChildCount() > 0 ? 1 : 0;
        Map<String, String> painted = paintedTotals(totals);
        Map<String, String> expected = new HashMap<String, String>();
        expected.put("Total GSAs:", "1");
        expected.put("Total GSMs:", "1");
        expected.put("Total LUS:", "1");
        expected.put("Total GSCs:", "2");
        expected.put("Used GSCs:", String.valueOf(used));
        expected.put("Total Managers:", "0");
        expected.put("Total Hosts:", "1");
        assertEquals(expected, painted);
        // At least one GSC must be used, because totalsgrid was just deployed.
        assertNotEquals(0, used);

        // a third GSC started by the agent: the bar is repainted once it is counted
        List<Integer> repaintedWith = new java.util.concurrent.CopyOnWriteArrayList<Integer>();
        // Records the GSC count of the panel each time the totals bar is marked for repaint. This
        // shows the bar was repainted after the third GSC was counted, rather than only that the
        // count changed.
        javax.swing.RepaintManager.setCurrentManager(new javax.swing.RepaintManager() {
            @Override
            public void addDirtyRegion(javax.swing.JComponent c, int x, int y, int w, int h) {
                if (c == totals)
                    repaintedWith.add(gscPanel.getGSCCount());
                super.addDirtyRegion(c, x, y, w, h);
            }
        });
        try {
            // Asks the grid to start a third GSC.
            TestGrid.get().startGSC();
            TestGrid.waitFor("the bar repainted with three GSCs", TIMEOUT, () -> repaintedWith.contains(3));
        } finally {
            // Restored even on failure, so later tests do not keep this manager; null lets Swing
            // go back to a default one.
            javax.swing.RepaintManager.setCurrentManager(null);
        }
    }

    /** The labels and numbers the panel paints, read from a logging Graphics. */
    private static Map<String, String> paintedTotals(ServicesInstancesInfoPanel panel) throws Exception {
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        onEdt(() -> {
            // A 700 by 20 off-screen image is enough to paint into.
            java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(700, 20, java.awt.image.BufferedImage.TYPE_INT_RGB);
            DebugGraphics graphics = new DebugGraphics(image.createGraphics());
            DebugGraphics.setLogStream(new PrintStream(log, true, "UTF-8"));
            // With logging on, each drawString is written to the log stream as Drawing string:
            // "text", which is what the pattern below reads.
            graphics.setDebugOptions(DebugGraphics.LOG_OPTION);
            panel.paintComponent(graphics);
            // The log stream is static, so it is pointed back at System.out after painting.
            DebugGraphics.setLogStream(System.out);
            return null;
        });
        List<String> strings = new ArrayList<String>();
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("Drawing string: \"([^\"]*)\"")
                .matcher(log.toString("UTF-8"));
        while (m.find())
            strings.add(m.group(1));
        Map<String, String> totals = new HashMap<String, String>();
        // Painted strings come in label-then-value pairs, so "Total GSCs:" followed by "2" becomes
        // one entry; a trailing unpaired string is dropped.
        for (int i = 0; i + 1 < strings.size(); i += 2)
            totals.put(strings.get(i), strings.get(i + 1));
        return totals;
    }
}
