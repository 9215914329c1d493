package com.torvelio.tools.spacebrowser.statistics;

import static com.mileren.admin.ui.TestGrid.button;
import static com.mileren.admin.ui.TestGrid.onEdt;

import com.mileren.admin.ui.MainUI;
import com.mileren.admin.ui.TestGrid;
import com.torvelio.tools.spacebrowser.SpaceBrowser;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/** Shared steps of the statistics and benchmark tests: trees, components, forms and benchmark runs. */
public final class StatsTestSupport {

    private StatsTestSupport() {
    }

    /** Clicks the space's Statistics node in the space browser and waits for its statistics panel. */
    public static StatisticPanel openStatistics(final MainUI ui, String spaceName) throws Exception {
        onEdt(ui::selectSpaceBrowserTab);
        JTree tree = SpaceBrowser.getInstance().getContainerTree();
        click(tree, waitForNode(tree, spaceName, SpaceBrowser.STATISTICS_LABEL));
        final StatisticPanel[] panel = new StatisticPanel[1];
        TestGrid.waitFor("statistics of " + spaceName, 30000, () -> {
            onEdt(() -> {
                for (StatisticPanel p : TestGrid.find(ui.getContentPane(), StatisticPanel.class))
                    if (p.isShowing())
                        panel[0] = p;
            });
            return panel[0] != null;
        });
        return panel[0];
    }

    /**
     * Clicks cluster ▸ Operations ▸ label until its panel shows: the console opens it only once its
     * service manager knows an alive member of the cluster.
     */
    public static <T extends Component> T openClusterNode(final JTree tree, String cluster, String label,
                                                                  final Class<T> type) throws Exception {
        final List<T> shown = new ArrayList<T>();
        TestGrid.waitFor(cluster + " / " + label + " shown", 60000, () -> {
            // found again on each try: the cluster's nodes are built anew as its members come
            DefaultMutableTreeNode node = waitForNode(tree, cluster, SpaceBrowser.OPERATIONS_NODE_LABEL, label);
            click(tree, (DefaultMutableTreeNode) node.getParent());
            click(tree, node);
            for (int i = 0; i < 10 && shown.isEmpty(); i++) {
                Thread.sleep(200);
                onEdt(() -> {
                    for (Window w : Window.getWindows())
                        for (T c : all(w, type))
                            if (c.isShowing())
                                shown.add(c);
                });
            }
            return !shown.isEmpty();
        });
        return shown.get(0);
    }

    /** Waits for the node whose label and its ancestors' labels end with the given ones (outermost first). */
    public static DefaultMutableTreeNode waitForNode(final JTree tree, final String... labels) throws Exception {
        final AtomicReference<DefaultMutableTreeNode> found = new AtomicReference<DefaultMutableTreeNode>();
        TestGrid.waitFor("tree node " + String.join(" / ", labels), 60000, () -> {
            onEdt(() -> {
                DefaultMutableTreeNode root = (DefaultMutableTreeNode) tree.getModel().getRoot();
                for (Enumeration<?> e = root.depthFirstEnumeration(); e.hasMoreElements() && found.get() == null; ) {
                    DefaultMutableTreeNode node = (DefaultMutableTreeNode) e.nextElement();
                    TreeNode n = node;
                    int i = labels.length - 1;
                    while (i >= 0 && n != null && String.valueOf(n).equals(labels[i])) {
                        n = n.getParent();
                        i--;
                    }
                    if (i < 0)
                        found.set(node);
                }
            });
            return found.get() != null;
        });
        return found.get();
    }

    /** A mouse press on the node's row, as a user's click; returns once the node's view is built. */
    public static void click(final JTree tree, final DefaultMutableTreeNode node) throws Exception {
        onEdt(() -> {
            TreePath path = new TreePath(node.getPath());
            tree.expandPath(path.getParentPath());
            tree.scrollPathToVisible(path);
            Rectangle r = tree.getPathBounds(path);
            if (r == null)
                return; // the node left the tree: the click misses, as a user's would
            for (int id : new int[]{MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED})
                tree.dispatchEvent(new MouseEvent(tree, id, System.currentTimeMillis(), InputEvent.BUTTON1_DOWN_MASK,
                        r.x + 5, r.y + r.height / 2, 1, false, MouseEvent.BUTTON1));
        });
        TestGrid.waitForSelections();
    }

    /** Waits for a showing component of the type under any window, and returns it. */
    public static <T extends Component> T waitForShowing(final Class<T> type) throws Exception {
        final AtomicReference<T> found = new AtomicReference<T>();
        TestGrid.waitFor("a showing " + type.getSimpleName(), 60000, () -> {
            onEdt(() -> {
                for (Window window : Window.getWindows())
                    for (T c : all(window, type))
                        if (c.isShowing())
                            found.set(c);
            });
            return found.get() != null;
        });
        return found.get();
    }

    /** Every component of the type under the container, the container included. */
    public static <T> List<T> all(Container container, Class<T> type) {
        List<T> found = new ArrayList<T>(type.isInstance(container) ? Collections.singletonList(type.cast(container))
                : Collections.<T>emptyList());
        found.addAll(TestGrid.find(container, type));
        return found;
    }

    /** Sets the form's field, combo or checkbox with the given label to the value. */
    public static void set(final Container panel, final String label, final String value) throws Exception {
        onEdt(() -> {
            for (AbstractButton b : all(panel, AbstractButton.class))
                if (label.equals(b.getText())) {
                    b.setSelected(Boolean.parseBoolean(value));
                    return;
                }
            Component field = field(panel, label);
            if (field instanceof JComboBox)
                ((JComboBox<?>) field).setSelectedItem(value);
            else
                ((JTextField) field).setText(value);
        });
    }

    /** The form's field or combo that follows the given label; called on the event thread. */
    public static Component field(Container panel, String label) {
        for (JLabel l : all(panel, JLabel.class))
            if (label.equals(l.getText())) {
                Container form = l.getParent();
                return form.getComponent(Arrays.asList(form.getComponents()).indexOf(l) + 1);
            }
        throw new AssertionError("No field " + label);
    }

    /** Presses Start and waits until the run has ended with a report line containing the text. */
    public static void runBenchmark(final Container panel, final String text) throws Exception {
        final JTextArea results = all(panel, JTextArea.class).get(0);
        final int before = results.getText().length();
        onEdt(() -> button(panel, AbstractButton.class, "Start").doClick());
        TestGrid.waitFor("benchmark run reporting " + text, 60000, () -> results.getText().substring(before).contains(text)
                && results.getText().substring(before).contains("Total:") && button(panel, AbstractButton.class, "Start").isEnabled());
    }
}
