package com.mileren.admin.ui.grid;

import static com.mileren.admin.ui.TestGrid.clickLater;
import static com.mileren.admin.ui.TestGrid.onEdt;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.mileren.admin.ui.MainUI;
import com.mileren.admin.ui.TestGrid;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import net.infonode.docking.TabWindow;

/**
 * Shared steps of the deployments tab tests: the console with a GSM and GSCs discovered, the
 * "Service Grid Network" tree, nodes by label, its popups, the card shown, dialogs by title.
 */
public final class DeployUITestSupport {
    /**
     * Every wait in these tests allows this many milliseconds, i.e. one minute, before it fails.
     */
    public static final long TIMEOUT = 60000;

    private DeployUITestSupport() {
    }

    /** The console once its GSM and two GSCs are known to the deployments view. */
    public static MainUI console() throws Exception {
        // The waits below read the Repository, so the console has to be up before its counts mean
        // anything.
        MainUI ui = TestGrid.console();
        // Deployments are only attempted once at least one monitor with its holder and two GSCs
        // are known; otherwise the wait fails after TIMEOUT.
        TestGrid.waitFor("a GSM and two GSCs", TIMEOUT, () -> Repository.getInstance().getMonitorCount() >= 1
                && Repository.getInstance().getProvisionMonitorHolders().length >= 1
                && Repository.getInstance().getGSCCount() >= 2);
        return ui;
    }

    /** A bean the tests write into spaces. */
    public static class TdOrder implements java.io.Serializable {
        public Integer id;

        public TdOrder() {
        }

        TdOrder(int id) {
            this.id = id;
        }
    }

    /** Brings the "Deployed Processing Units" tab to the front, as a click on it does; returns its tree. */
    public static JTree showDeploymentsTab(MainUI ui) throws Exception {
        JTree tree = TestGrid.tree(ui.getUIComponent(), "Service Grid Network");
        // Every tab window under the content pane is searched, and each child titled "Deployed
        // Processing Units" is selected.
        onEdt(() -> {
            for (TabWindow tabs : TestGrid.find(ui.getContentPane(), TabWindow.class)) {
                for (int i = 0; i < tabs.getChildWindowCount(); i++) {
                    if ("Deployed Processing Units".equals(tabs.getChildWindow(i).getTitle()))
                        tabs.setSelectedTab(i);
                }
            }
            return null;
        });
        // Selection shows the tree later, so clicks and path bounds taken before this wait could
        // miss it.
        TestGrid.waitFor("deployments tab shown", TIMEOUT, () -> tree.isShowing());
        return tree;
    }

    /** The first node, depth first, whose label is the given one, or null. */
    public static DefaultMutableTreeNode node(JTree tree, String label) throws Exception {
        // Preorder visits a parent before its children, so when labels repeat, the shallower node
        // on the path wins; "tdUpdate" finds the deployment node, not its element node of that
        // name.
        return onEdt(() -> {
            DefaultMutableTreeNode root = (DefaultMutableTreeNode) tree.getModel().getRoot();
            for (Enumeration<?> e = root.preorderEnumeration(); e.hasMoreElements(); ) {
                DefaultMutableTreeNode node = (DefaultMutableTreeNode) e.nextElement();
                if (label.equals(node.toString()))
                    return node;
            }
            return null;
        });
    }

    /**
     * Polls until the label exists, then looks it up once more; a node removed between the two
     * lookups yields null.
     */
    public static DefaultMutableTreeNode waitNode(JTree tree, String label) throws Exception {
        TestGrid.waitFor("tree node " + label, TIMEOUT, () -> node(tree, label) != null);
        return node(tree, label);
    }

    /** The labels of the node's children. */
    public static List<String> children(DefaultMutableTreeNode node) throws Exception {
        // A snapshot taken on the EDT; later changes to the tree do not show in the returned list.
        return onEdt(() -> {
            List<String> labels = new ArrayList<String>();
            for (int i = 0; i < node.getChildCount(); i++)
                labels.add(node.getChildAt(i).toString());
            return labels;
        });
    }

    /**
     * Scrolling first expands the ancestors, so the selection lands on a viewable row and the tab
     * switches its card.
     */
    public static void select(JTree tree, DefaultMutableTreeNode node) throws Exception {
        onEdt(() -> {
            TreePath path = new TreePath(node.getPath());
            tree.scrollPathToVisible(path);
            tree.setSelectionPath(path);
            return null;
        });
    }

    /** The card the deployments tab shows, once it is of the type. */
    public static <T extends JComponent> T waitDisplay(Class<T> type) throws Exception {
        // The display is read twice; if it changed type between the wait and the cast, the cast
        // throws.
        MainUI ui = TestGrid.console();
        TestGrid.waitFor(type.getSimpleName() + " displayed", TIMEOUT, () -> type.isInstance(ui.getUIComponent().getCurrentDisplay()));
        return type.cast(ui.getUIComponent().getCurrentDisplay());
    }

    /** The texts of the text fields under the container. */
    public static List<String> texts(Container container) {
        // Reads Swing state directly, so callers run it inside onEdt.
        List<String> texts = new ArrayList<String>();
        for (JTextField field : TestGrid.find(container, JTextField.class))
            texts.add(field.getText());
        return texts;
    }

    /** The row's cells from the given column on, joined with '|'; "" when the table has no such row. */
    public static String cells(JTable table, int row, int from) {
        // The row bound sits in the loop condition, so a missing row gives "" instead of an
        // exception; cells "TdOrder", 2 from column 0 give "TdOrder|2", and a null cell gives
        // "null".
        StringBuilder text = new StringBuilder();
        for (int column = from; row < table.getRowCount() && column < table.getColumnCount(); column++)
            text.append(column > from ? "|" : "").append(table.getValueAt(row, column));
        return text.toString();
    }

    /** Presses the button with the given text in the dialog (e.g. "Yes", "OK"). */
    public static void press(Container container, String text) throws Exception {
        clickLater(TestGrid.button(container, AbstractButton.class, text));
    }

    /**
     * Takes the first match; none fails with the container's own text in the message.
     */
    public static <T extends Component> T find(Container container, Class<T> type) {
        List<T> found = TestGrid.find(container, type);
        if (found.isEmpty())
            throw new AssertionError("No " + type.getSimpleName() + " in " + container);
        return found.get(0);
    }

    /**
     * Sends a right-button mouse event of the given kind (the one the component's popup listens to)
     * at x, y and returns the item with the given text of the popup it shows, or null; the popup is hidden.
     */
    public static JMenuItem rightClick(Component component, int eventId, int x, int y, String text) throws Exception {
        return onEdt(() -> {
            // The popup-trigger flag is true for press and release and false for a click, so the
            // event matches the listener the component uses.
            component.dispatchEvent(new MouseEvent(component, eventId, System.currentTimeMillis(),
                    InputEvent.BUTTON3_DOWN_MASK, x, y, 1, eventId != MouseEvent.MOUSE_CLICKED, MouseEvent.BUTTON3));
            JMenuItem found = null;
            // Every showing popup in every window is hidden after the search, so none stays open
            // for the next step; if several items match, the last one wins.
            for (Window window : Window.getWindows()) {
                for (JPopupMenu popup : TestGrid.find(window, JPopupMenu.class)) {
                    if (!popup.isShowing())
                        continue;
                    for (Component c : popup.getComponents()) {
                        if (c instanceof JMenuItem && text.equals(((JMenuItem) c).getText()))
                            found = (JMenuItem) c;
                    }
                    popup.setVisible(false);
                }
            }
            return found;
        });
    }

    /** Right-clicks the node of the deployments tree as the user does and returns the popup item with the given text (null if none). */
    public static JMenuItem popupItem(DefaultMutableTreeNode node, String text) throws Exception {
        // Brings the tab back first, since an earlier step may have switched to the space browser.
        JTree tree = showDeploymentsTab(TestGrid.console());
        Rectangle bounds = onEdt(() -> {
            TreePath path = new TreePath(node.getPath());
            tree.scrollPathToVisible(path);
            // The ancestors are expanded by the scroll, so the path has bounds.
            return tree.getPathBounds(path);
        });
        // Five pixels in from the row's left edge and halfway down, inside the node's label.
        return rightClick(tree, MouseEvent.MOUSE_RELEASED, bounds.x + 5, bounds.y + bounds.height / 2, text);
    }

    /** Right-clicks the node and clicks the (enabled) popup item. */
    public static void clickPopupItem(DefaultMutableTreeNode node, String text) throws Exception {
        JMenuItem item = popupItem(node, text);
        assertNotNull("popup item " + text, item);
        // A disabled item still appears in the popup, but clicking it does nothing.
        assertTrue("popup item " + text + " enabled", item.isEnabled());
        clickLater(item);
    }

    /** A processing unit folder with a pu.xml whose one service has the given parameters. */
    public static File puFolder(String name, String... params) throws Exception {
        // A fresh temporary directory per call, so units of the same name never share a folder.
        File folder = Files.createTempDirectory("tdeploy").resolve(name).toFile();
        folder.mkdirs();
        // Names and values go in unescaped, so they must hold no quotes or angle brackets.
        StringBuilder xml = new StringBuilder("<opstring name=\"" + name + "\"><service name=\"" + name + "\">");
        // Params are name/value pairs; a trailing odd one is dropped: ("a", "1", "b") writes only
        // a=1.
        for (int i = 0; i + 1 < params.length; i += 2)
            xml.append("<param name=\"").append(params[i]).append("\" value=\"").append(params[i + 1]).append("\"/>");
        xml.append("</service></opstring>");
        Files.write(new File(folder, "pu.xml").toPath(), xml.toString().getBytes("UTF-8"));
        return folder;
    }
}
