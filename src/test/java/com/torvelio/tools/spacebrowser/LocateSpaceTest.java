package com.torvelio.tools.spacebrowser;

import static com.torvelio.tools.spacebrowser.BrowserFixture.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.mileren.admin.ui.MainUI;
import com.mileren.admin.ui.TestGrid;
import com.mileren.document.SpaceDocument;
import com.torvelio.core.IJSpace;

import java.util.Arrays;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;

/** Settings > Locate Space...: spaces found by URL, outside Jini lookup. */
public class LocateSpaceTest {

    /**
     * Each test is bounded at 240 s, since its single waits allow up to 60 s.
     */
    @Rule
    public Timeout timeout = Timeout.seconds(240);

    private static MainUI ui;

    @BeforeClass
    public static void startConsole() throws Exception {
        // All tests share one console, started once for the class.
        ui = console();
    }

    /** Opens Settings > Locate Space..., types the URL and presses Locate. */
    private static void locate(String url) throws Exception {
        // clickLater is used because the menu opens a modal dialog, which the test then finds by
        // its title.
        TestGrid.clickLater(TestGrid.menuItem(ui, "Settings", "Locate Space..."));
        JDialog dialog = waitForDialog("Locate Space");
        // The URL goes into the editor of the first combo box, and is set on the event dispatch
        // thread as Swing requires.
        TestGrid.onEdt(() -> TestGrid.find(dialog, JComboBox.class).get(0).getEditor().setItem(url));
        // Locate may open a modal message: pressed without waiting for it
        TestGrid.clickLater(TestGrid.button(dialog, AbstractButton.class, "Locate"));
    }

    /** Waits until the locate has selected the container it found (discovery may show it earlier). */
    private static void waitForSelected(String container) throws Exception {
        // A container node's label starts with its name followed by "@", so a prefix is matched.
        // With no selection, String.valueOf gives "null", which never matches.
        TestGrid.waitFor(container + " selected", 60000, () -> String.valueOf(browser().getContainerTree().getLastSelectedPathComponent()).startsWith(container));
    }

    @Test
    public void locatedSpaceAppearsWithItsContainer() throws Exception {
        locate("java://localhost/locCont/locSpace");
        waitForSelected("locCont@");
        DefaultMutableTreeNode spaceNode = waitForSpace("locCont@", "locSpace");
        // The space node must have exactly these six children, in this order.
        assertEquals(Arrays.asList("Data Types", "Transactions", "Query", "Statistics", "Connections", "Benchmark"),
                Arrays.asList(Collections2.children(spaceNode)));
        // a container started outside the grid has no JMX: JConsole is not offered for it
        DefaultMutableTreeNode container = (DefaultMutableTreeNode) spaceNode.getParent();
        // The container is selected before its popup is read, so the popup items reflect this
        // container.
        select(container);
        assertFalse(popupItem(container, "Launch JConsole...").isEnabled());

        // a space outside any cluster is cleared after a plain confirmation
        IJSpace space = ((SpaceTreeNode) spaceNode.getUserObject()).getSpaceProxy();
        // The document is written with no transaction and a Long.MAX_VALUE lease, so it cannot
        // expire during the test.
        space.write(new SpaceDocument("A7Doc"), null, Long.MAX_VALUE);
        open(child(spaceNode, "Data Types"));
        SpaceRuntimePanel panel = waitForShowing(SpaceRuntimePanel.class);
        JTable classes = TestGrid.find(panel, JTable.class).get(0);
        selectRow(classes, "A7Doc");
        TestGrid.onEdt(() -> clickButton(panel, "Clear"));
        JDialog confirm = waitForDialog("Clean");
        assertTrue(text(confirm).contains("delete all A7Doc instances from space \"locSpace\""));
        press(confirm, "Yes");
        // The count is polled for up to 30 s, because Clear may finish only after the dialog has
        // closed.
        TestGrid.waitFor("A7Doc cleared", 30000, () -> space.count(new SpaceDocument("A7Doc"), null) == 0);
    }

    // a container of the grid's RMI registry is added and selected, and found there again after a Refresh
    @Test
    public void rmiUrlFindsTheContainerAgainAfterRefresh() throws Exception {
        // The grid's discovery shows the container first. The locate below must then select that
        // same container node.
        TestGrid.deployDataGrid("rmiSpace");
        waitForSpace("rmiSpace_container@", "rmiSpace");
        // The URL is built from the grid's RMI registry port, which is only known at run time.
        locate("rmi://localhost:" + TestGrid.get().getRmiPort() + "/rmiSpace_container/rmiSpace");
        waitForSelected("rmiSpace_container@");
        // Selection moves away from the container, so the waitForSelected after Refresh proves
        // that Refresh selects it again by itself.
        select(path("Spaces"));
        // The menu item is looked up by its exact text, including the spaces and "F5".
        JMenuItem refresh = TestGrid.menuItem(ui, "View", "Refresh       F5");
        TestGrid.onEdt(() -> refresh.doClick());
        waitForSelected("rmiSpace_container@");
        // Refresh stays disabled until the refresh is over. Waiting for it keeps the next test
        // from starting mid-refresh.
        TestGrid.waitFor("refresh over", 30000, refresh::isEnabled);
    }

    // a space started in this JVM is in the grid's lookup service: a Refresh takes it out with the grid's services and finds it again
    @Test
    public void javaUrlSpaceIsFoundAgainAfterRefresh() throws Exception {
        locate("java://localhost/embC/embS");
        waitForSelected("embC@");
        JMenuItem refresh = TestGrid.menuItem(ui, "View", "Refresh       F5");
        TestGrid.onEdt(() -> refresh.doClick());
        // The browser must empty first. Otherwise waitForSpace below could match the node from
        // before the refresh.
        TestGrid.waitFor("the space browser emptied", 60000, () -> !browser().isServicesDisplayed());
        waitForSpace("embC@", "embS");
        TestGrid.waitFor("refresh over", 60000, refresh::isEnabled);
    }

    // a space removed from a container that holds another takes only its own node with it
    @Test
    public void removedSpaceLeavesTheOtherSpaceOfItsContainer() throws Exception {
        locate("java://localhost/twoC/twoA");
        waitForSpace("twoC@", "twoA");
        locate("java://localhost/twoC/twoB");
        waitForSpace("twoC@", "twoB");
        // waitForSpace is called again to get twoA's current node, which is then removed.
        browser().removeSpaceNode(waitForSpace("twoC@", "twoA"));
        // twoB, which shares the container twoC, must still have a node.
        assertTrue(node(n -> n.getUserObject() instanceof SpaceTreeNode && n.toString().equals("twoB")) != null);
    }

    // a malformed URL is refused at once; a space no lookup service knows is reported
    @Test
    public void badOrUnknownUrlsAreReported() throws Exception {
        // A URL with no scheme is refused before any lookup. The Locate dialog stays open
        // afterwards and is cancelled.
        locate("locCont/locSpace");
        TestGrid.waitFor("invalid URL message", 30000, () -> invalidUrlMessage() != null);
        press(invalidUrlMessage(), "OK");
        press(waitForDialog("Locate Space"), "Cancel");

        locate("jini://*/noContainer/noSpace?timeout=1000");
        JDialog error = waitForDialog("Error");
        assertTrue(text(error), text(error).contains("discovering noContainer container"));
        press(error, "OK");
        // The failed locate must leave no node for the unknown container.
        assertTrue(node(n -> n.toString().startsWith("noContainer")) == null);
    }

    /**
     * The message has no known title, so every window is searched for its text. This returns null
     * while no such dialog is showing, which makes it usable as a polling condition.
     */
    private static JDialog invalidUrlMessage() {
        for (java.awt.Window w : java.awt.Window.getWindows())
            if (w instanceof JDialog && w.isShowing() && text(w).contains("Invalid space URL <locCont/locSpace>"))
                return (JDialog) w;
        return null;
    }

    private static final class Collections2 {
        static String[] children(DefaultMutableTreeNode node) {
            // A node with no children gives an empty array. Otherwise the labels come in child
            // order.
            String[] labels = new String[node.getChildCount()];
            for (int i = 0; i < labels.length; i++)
                labels[i] = node.getChildAt(i).toString();
            return labels;
        }
    }
}
