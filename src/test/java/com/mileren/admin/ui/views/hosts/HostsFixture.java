package com.mileren.admin.ui.views.hosts;

import static com.mileren.admin.ui.TestGrid.onEdt;

import com.mileren.admin.ui.MainUI;
import com.mileren.admin.ui.TestGrid;

import java.awt.Component;
import java.awt.Container;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JTable;
import javax.swing.text.JTextComponent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/** Shared steps of the hosts tab tests: the hosts tree, its nodes, the card shown, tables and dialogs. */
final class HostsFixture {
    /**
     * In milliseconds: 60000 is one minute.
     */
    static final long TIMEOUT = 60000;
    /** Everything written to System.err since {@link #captureErr()}. */
    static final ByteArrayOutputStream ERR = new ByteArrayOutputStream();

    private HostsFixture() {
    }

    /** Copies System.err into ERR from now on. */
    static void captureErr() {
        // The original stream is kept, so output still reaches the console while ERR gets a copy.
        final PrintStream err = System.err;
        System.setErr(new PrintStream(new OutputStream() {
            public void write(int b) {
                err.write(b);
                // Several threads write to the stream while err() reads, so both lock ERR.
                synchronized (ERR) {
                    ERR.write(b);
                }
            }

            public void write(byte[] b, int off, int len) {
                err.write(b, off, len);
                synchronized (ERR) {
                    ERR.write(b, off, len);
                }
            }
        }, true));
    }

    static String err() {
        synchronized (ERR) {
            return ERR.toString();
        }
    }

    /** The console once the hosts tree holds the GSM, GSA, ESM, LUS and the two GSCs. */
    static MainUI console() throws Exception {
        MainUI ui = TestGrid.console();
        // At least six, so extra services do not fail the wait.
        TestGrid.waitFor("the grid's six services in the hosts tree", TIMEOUT, () -> serviceNodes(ui).size() >= 6);
        return ui;
    }

    static HostsViewPanel hostsView(MainUI ui) {
        return TestGrid.find(ui.getContentPane(), HostsViewPanel.class).get(0);
    }

    /** The service nodes (children of host nodes) of the hosts tree. */
    static List<DefaultMutableTreeNode> serviceNodes(MainUI ui) throws Exception {
        return onEdt(() -> {
            List<DefaultMutableTreeNode> nodes = new ArrayList<DefaultMutableTreeNode>();
            DefaultMutableTreeNode root = (DefaultMutableTreeNode) TestGrid.tree(ui.getContentPane(), "Hosts").getModel().getRoot();
            // Preorder walks every depth; only nodes holding a ServiceTreeObject count.
            for (Enumeration<?> e = root.preorderEnumeration(); e.hasMoreElements();) {
                DefaultMutableTreeNode node = (DefaultMutableTreeNode) e.nextElement();
                if (node.getUserObject() instanceof HostsTree.ServiceTreeObject)
                    nodes.add(node);
            }
            return nodes;
        });
    }

    /** The first service node whose label starts with the prefix (e.g. "gsc-", "lus"). */
    static DefaultMutableTreeNode serviceNode(MainUI ui, String prefix) throws Exception {
        // Matches the first node in preorder. The error message lists the nodes as they are when
        // it fails.
        for (DefaultMutableTreeNode node : serviceNodes(ui))
            if (node.toString().startsWith(prefix))
                return node;
        throw new AssertionError("No service node " + prefix + " in " + serviceNodes(ui));
    }

    static long pid(DefaultMutableTreeNode serviceNode) {
        return ((HostsTree.ServiceTreeObject) serviceNode.getUserObject()).getPid();
    }

    static void select(MainUI ui, DefaultMutableTreeNode node) throws Exception {
        onEdt(() -> {
            TestGrid.tree(ui.getContentPane(), "Hosts").setSelectionPath(new TreePath(node.getPath()));
            // Returns null to use the value-returning form of onEdt.
            return null;
        });
    }

    /** The showing component of the type inside the hosts tab, once there is one. */
    static <T extends Component> T showing(MainUI ui, Class<T> type) throws Exception {
        AtomicReference<T> found = new AtomicReference<T>();
        // The view may hold several components of the type on hidden cards, so only a showing one
        // is taken.
        TestGrid.waitFor(type.getSimpleName() + " shown", TIMEOUT, () -> {
            for (T c : TestGrid.find(hostsView(ui), type))
                if (c.isShowing()) {
                    found.set(c);
                    return true;
                }
            return false;
        });
        return found.get();
    }

    /** The text field following the label with the given text, in the container. */
    static JTextComponent field(Container container, String label) {
        List<Component> all = new ArrayList<Component>();
        flatten(container, all);
        // flatten lists a component before its children. The label matches only when the text
        // component comes right after it in that depth-first order. The bound stops at size-1 so
        // there is always a next element.
        for (int i = 0; i < all.size() - 1; i++)
            if (all.get(i) instanceof javax.swing.JLabel && label.equals(((javax.swing.JLabel) all.get(i)).getText())
                    && all.get(i + 1) instanceof JTextComponent)
                return (JTextComponent) all.get(i + 1);
        throw new AssertionError("No field " + label);
    }

    private static void flatten(Container container, List<Component> all) {
        for (Component child : container.getComponents()) {
            all.add(child);
            if (child instanceof Container)
                flatten((Container) child, all);
        }
    }

    /** The values of the named column of the table, row by row. */
    static List<String> column(JTable table, String name) throws Exception {
        return onEdt(() -> {
            List<String> values = new ArrayList<String>();
            int column = -1;
            // Model column indices are used; with duplicate names, the last one wins.
            for (int c = 0; c < table.getModel().getColumnCount(); c++)
                if (name.equals(table.getModel().getColumnName(c)))
                    column = c;
            if (column < 0)
                throw new AssertionError("No column " + name);
            // Rows come from the model, so view sorting or filtering does not change the order.
            for (int row = 0; row < table.getModel().getRowCount(); row++)
                values.add(String.valueOf(table.getModel().getValueAt(row, column)));
            return values;
        });
    }

    /** The table inside the titled part of the container whose title is given, e.g. "Managed Services". */
    static JTable table(Container container, String title) {
        // Any titled component is searched, including nested ones. The first title match that
        // contains a table wins.
        for (javax.swing.JComponent c : TestGrid.find(container, javax.swing.JComponent.class))
            if (c.getBorder() instanceof javax.swing.border.TitledBorder
                    && title.equals(((javax.swing.border.TitledBorder) c.getBorder()).getTitle())) {
                List<JTable> tables = TestGrid.find(c, JTable.class);
                if (!tables.isEmpty())
                    return tables.get(0);
            }
        throw new AssertionError("No table titled " + title);
    }

}
