package com.torvelio.tools.spacebrowser;

import com.mileren.admin.ui.MainUI;
import com.mileren.admin.ui.TestGrid;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.text.JTextComponent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/** Shared steps of the space browser tests: find and select tree nodes, find panels and dialogs, press buttons. */
final class BrowserFixture {

    private BrowserFixture() {
    }

    /**
     * The space browser tab is selected on the event thread before any tree lookup.
     */
    static MainUI console() throws Exception {
        MainUI ui = TestGrid.console();
        TestGrid.onEdt(ui::selectSpaceBrowserTab);
        return ui;
    }

    static SpaceBrowser browser() {
        return SpaceBrowser.getInstance();
    }

    /** The first node of the space browser tree that matches, or null. */
    static DefaultMutableTreeNode node(Predicate<DefaultMutableTreeNode> match) {
        // depthFirstEnumeration is postorder: children come before their parent, so "first" means
        // first in that order.
        DefaultMutableTreeNode root = (DefaultMutableTreeNode) browser().getContainerTree().getModel().getRoot();
        for (Enumeration<?> e = root.depthFirstEnumeration(); e.hasMoreElements();) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) e.nextElement();
            if (match.test(node))
                return node;
        }
        return null;
    }

    /** The node reached from the root through children with these labels, or null. */
    static DefaultMutableTreeNode path(String... labels) {
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) browser().getContainerTree().getModel().getRoot();
        for (String label : labels) {
            DefaultMutableTreeNode next = null;
            // If several children share a label, the first one is taken.
            for (int i = 0; i < node.getChildCount() && next == null; i++)
                if (node.getChildAt(i).toString().equals(label))
                    next = (DefaultMutableTreeNode) node.getChildAt(i);
            if (next == null)
                return null;
            node = next;
        }
        return node;
    }

    static DefaultMutableTreeNode waitForNode(String message, Predicate<DefaultMutableTreeNode> match) throws Exception {
        // This holds the node found inside the lambda so it can be returned once the wait ends.
        AtomicReference<DefaultMutableTreeNode> found = new AtomicReference<DefaultMutableTreeNode>();
        TestGrid.waitFor(message, 60000, () -> {
            found.set(node(match));
            return found.get() != null;
        });
        return found.get();
    }

    /** The space node (a SpaceTreeNode) of the named space in the named container. */
    static DefaultMutableTreeNode waitForSpace(String container, String space) throws Exception {
        // The container is passed with "@", e.g. "clu_container1@". This keeps it from also
        // matching "clu_container1_1@...".
        return waitForNode("space " + container + "/" + space, n -> n.getUserObject() instanceof SpaceTreeNode
                && n.toString().equals(space) && n.getParent() != null
                && ((DefaultMutableTreeNode) n.getParent()).toString().contains(container));
    }

    static DefaultMutableTreeNode child(DefaultMutableTreeNode node, String label) {
        for (int i = 0; i < node.getChildCount(); i++)
            if (node.getChildAt(i).toString().equals(label))
                return (DefaultMutableTreeNode) node.getChildAt(i);
        return null;
    }

    /**
     * Selects the node as a mouse press on it does: the tree selection, then doNodeSelected; and
     * waits until the console's tree selection thread has built the node's view.
     */
    static void select(DefaultMutableTreeNode node) throws Exception {
        TestGrid.onEdt(() -> {
            // Setting the selection alone does not build the view. doNodeSelected does, and it
            // reads the selection path just set, so this order is required.
            TreePath path = new TreePath(node.getPath());
            browser().getContainerTree().setSelectionPath(path);
            browser().doNodeSelected(browser().getContainerTree().getSelectionPath());
        });
        // This waits off the event thread for the console's selection thread to finish.
        TestGrid.waitForSelections();
    }

    /** Selects the node afresh: its parent first, so the node's view is built again even if it was selected. */
    static void open(DefaultMutableTreeNode node) throws Exception {
        // Selecting an already selected node may not rebuild its view, so the parent is selected
        // first.
        select((DefaultMutableTreeNode) node.getParent());
        select(node);
    }

    /** The first showing component of the type in the browser, once there is one. */
    static <T extends Component> T waitForShowing(Class<T> type) throws Exception {
        AtomicReference<T> found = new AtomicReference<T>();
        TestGrid.waitFor(type.getSimpleName() + " shown", 60000, () -> {
            // Hidden cards can hold components of the same type, so only a showing one counts.
            for (T c : TestGrid.find(browser().getMainContainer(), type))
                if (c.isShowing()) {
                    found.set(c);
                    return true;
                }
            return false;
        });
        return found.get();
    }

    /** The showing dialog whose title contains the text, once there is one. */
    static JDialog waitForDialog(String title) throws Exception {
        AtomicReference<JDialog> found = new AtomicReference<JDialog>();
        try {
            TestGrid.waitFor("dialog " + title, 30000, () -> {
                for (Window w : Window.getWindows())
                    if (w instanceof JDialog && w.isShowing() && String.valueOf(((JDialog) w).getTitle()).contains(title)) {
                        found.set((JDialog) w);
                        return true;
                    }
                return false;
            });
        } catch (AssertionError e) {
            // On timeout, the error lists every showing dialog with its text so the failure shows
            // what did open.
            StringBuilder showing = new StringBuilder();
            for (Window w : Window.getWindows())
                if (w instanceof JDialog && w.isShowing())
                    showing.append(" [").append(((JDialog) w).getTitle()).append(": ").append(text(w)).append(']');
            throw new AssertionError(e.getMessage() + "; showing:" + showing);
        }
        return found.get();
    }

    /** The text of the labels (and option pane messages) in the window. */
    static String text(Container window) {
        StringBuilder text = new StringBuilder();
        // Option pane messages come first, then labels, then text components, each followed by a
        // newline.
        for (JOptionPane pane : TestGrid.find(window, JOptionPane.class))
            text.append(pane.getMessage()).append('\n');
        for (JLabel label : TestGrid.find(window, JLabel.class))
            text.append(label.getText()).append('\n');
        for (JTextComponent field : TestGrid.find(window, JTextComponent.class))
            text.append(field.getText()).append('\n');
        return text.toString();
    }

    /** Presses the button with this text in the window, on the event thread. */
    static void press(Container window, String buttonText) throws Exception {
        TestGrid.onEdt(() -> {
            for (AbstractButton button : TestGrid.find(window, AbstractButton.class))
                if (buttonText.equals(button.getText())) {
                    button.doClick();
                    return;
                }
            // This is thrown on the event thread. The message lists the window's texts.
            throw new AssertionError("No button " + buttonText + " in " + text(window));
        });
    }

    /** Right-clicks the node as a user does, and presses the item with this text in the popup that opens. */
    static void popup(DefaultMutableTreeNode node, String itemText) throws Exception {
        JMenuItem item = popupItem(node, itemText);
        TestGrid.onEdt(() -> item.doClick());
    }

    /** Right-clicks the node as a user does; the item with this text in the popup that opens, the popup closed again. */
    static JMenuItem popupItem(DefaultMutableTreeNode node, String itemText) throws Exception {
        TestGrid.onEdt(() -> {
            TreePath path = new TreePath(node.getPath());
            browser().getContainerTree().scrollPathToVisible(path);
            // The path is scrolled into view first so that its bounds belong to a visible row. The
            // press lands 5 pixels inside the row.
            Rectangle r = browser().getContainerTree().getPathBounds(path);
            // popupTrigger is true with BUTTON3 on a press, which is how a right-click opens the
            // tree's popup.
            browser().getContainerTree().dispatchEvent(new MouseEvent(browser().getContainerTree(), MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
                    InputEvent.BUTTON3_DOWN_MASK, r.x + 5, r.y + 5, 1, true, MouseEvent.BUTTON3));
        });
        AtomicReference<JMenuItem> item = new AtomicReference<JMenuItem>();
        TestGrid.waitFor("popup item " + itemText, 30000, () -> {
            // Only a showing item counts, from any window's popup.
            for (Window w : Window.getWindows())
                for (JPopupMenu menu : TestGrid.find(w, JPopupMenu.class))
                    for (Component c : menu.getComponents())
                        if (c.isShowing() && c instanceof JMenuItem && itemText.equals(((JMenuItem) c).getText()))
                            item.set((JMenuItem) c);
            return item.get() != null;
        });
        // All popups are hidden before returning. The item is later pressed through doClick, which
        // does not need its menu open.
        TestGrid.onEdt(() -> {
            for (Window w : Window.getWindows())
                for (JPopupMenu menu : TestGrid.find(w, JPopupMenu.class))
                    menu.setVisible(false);
        });
        return item.get();
    }

    /** Selects the row whose first cell is the value, as a click on it does. */
    static void selectRow(JTable table, Object firstCell) throws Exception {
        selectRowAndClick(table, firstCell, null, null);
    }

    /**
     * Selects the row and, in the same event-thread task (so that no table refresh drops the
     * selection in between), presses the panel's button with this text when one is given, once
     * it is enabled: a node selection disables the panel's buttons for a moment.
     */
    static void selectRowAndClick(JTable table, Object firstCell, Container panel, String button) throws Exception {
        // Each poll finds the row, selects it and clicks, all in one event-thread task. It returns
        // false until the row exists and, when a button is given, that button is enabled.
        TestGrid.waitFor("row " + firstCell + (button == null ? "" : " and " + button + " enabled"), 30000, () -> TestGrid.onEdt(() -> {
            boolean found = false;
            for (int r = 0; r < table.getRowCount(); r++)
                if (firstCell.equals(table.getValueAt(r, 0))) {
                    // If several rows match, the last one stays selected.
                    table.setRowSelectionInterval(r, r);
                    found = true;
                }
            if (!found || button == null)
                return found;
            AbstractButton pressed = TestGrid.button(panel, AbstractButton.class, button);
            if (!pressed.isEnabled())
                return false;
            pressed.doClick(0); // no press time, in which a refresh may disable it
            return true;
        }));
    }

    /** Double-clicks the row of the table. */
    static void doubleClick(JTable table, int row) throws Exception {
        TestGrid.onEdt(() -> {
            Rectangle r = table.getCellRect(row, 0, true);
            // Only the press carries the button-down mask. All three events report a click count
            // of 2, which makes them a double-click.
            for (int id : new int[]{MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED})
                table.dispatchEvent(new MouseEvent(table, id, System.currentTimeMillis(), id == MouseEvent.MOUSE_RELEASED
                        || id == MouseEvent.MOUSE_CLICKED ? 0 : InputEvent.BUTTON1_DOWN_MASK, r.x + 3, r.y + 3, 2, false, MouseEvent.BUTTON1));
        });
    }

    /** Presses the button with this text among the components of the container. */
    static void clickButton(Container panel, String text) {
        TestGrid.button(panel, AbstractButton.class, text).doClick();
    }

    /** The first table under the container. */
    static JTable table(Container panel) {
        return TestGrid.find(panel, JTable.class).get(0);
    }

    /** The cell values of the table, row by row, read on the event thread. */
    static List<List<Object>> rows(JTable table) {
        List<List<Object>> rows = new ArrayList<List<Object>>();
        try {
            TestGrid.onEdt(() -> {
                for (int r = 0; r < table.getRowCount(); r++) {
                    List<Object> row = new ArrayList<Object>();
                    for (int c = 0; c < table.getColumnCount(); c++)
                        row.add(table.getValueAt(r, c));
                    rows.add(row);
                }
            });
        } catch (Exception e) {
            // The checked exception is wrapped so rows() can be called inside waitFor and stream
            // lambdas.
            throw new IllegalStateException(e);
        }
        return rows;
    }
}
