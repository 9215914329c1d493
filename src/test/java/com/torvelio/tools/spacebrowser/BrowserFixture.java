package com.torvelio.tools.spacebrowser;

import com.mileren.admin.ui.MainUI;
import com.mileren.admin.ui.TestGrid;
import com.mileren.grid.gsm.GSM;
import com.mileren.start.SystemInfo;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import net.jini.admin.Administrable;
import net.jini.core.discovery.LookupLocator;
import net.jini.core.lookup.ServiceTemplate;

import org.jini.rio.core.OperationalString;
import org.jini.rio.monitor.DeployAdmin;
import org.openspaces.pu.container.servicegrid.deploy.Deploy;

/** Shared steps of the space browser tests: deploy data grids, find and select tree nodes, find panels. */
final class BrowserFixture {

    private BrowserFixture() {
    }

    static MainUI console() throws Exception {
        MainUI ui = TestGrid.console();
        SwingUtilities.invokeAndWait(ui::selectSpaceBrowserTab);
        return ui;
    }

    /** Deploys the data grid template under the name, with the deploy options given (e.g. "-cluster", "total_members=2,1"). */
    static void deploy(String name, String... options) throws Exception {
        GSM gsm = (GSM) new LookupLocator("jini://" + TestGrid.get().getLocators()).getRegistrar()
                .lookup(new ServiceTemplate(null, new Class[]{GSM.class}, null));
        Deploy deploy = new Deploy();
        deploy.setGroups(SystemInfo.singleton().lookup().groupsArray());
        deploy.initializeDiscovery(gsm);
        List<String> args = new ArrayList<String>(List.of(options));
        args.addAll(List.of("-override-name", name, "templates/datagrid"));
        OperationalString opString = deploy.buildOperationalString(args.toArray(new String[0]));
        ((DeployAdmin) ((Administrable) gsm).getAdmin()).deploy(opString);
    }

    static SpaceBrowser browser() {
        return SpaceBrowser.getInstance();
    }

    static JTree tree() {
        return browser().getContainerTree();
    }

    /** The first node of the space browser tree that matches, or null. */
    static DefaultMutableTreeNode node(Predicate<DefaultMutableTreeNode> match) {
        DefaultMutableTreeNode root = (DefaultMutableTreeNode) tree().getModel().getRoot();
        for (Enumeration<?> e = root.depthFirstEnumeration(); e.hasMoreElements();) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) e.nextElement();
            if (match.test(node))
                return node;
        }
        return null;
    }

    /** The node reached from the root through children with these labels, or null. */
    static DefaultMutableTreeNode path(String... labels) {
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) tree().getModel().getRoot();
        for (String label : labels) {
            DefaultMutableTreeNode next = null;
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
        AtomicReference<DefaultMutableTreeNode> found = new AtomicReference<DefaultMutableTreeNode>();
        TestGrid.waitFor(message, 60000, () -> {
            found.set(node(match));
            return found.get() != null;
        });
        return found.get();
    }

    /** The space node (a SpaceTreeNode) of the named space in the named container. */
    static DefaultMutableTreeNode waitForSpace(String container, String space) throws Exception {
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

    /** Selects the node as a mouse press on it does: the tree selection, then doNodeSelected. */
    static void select(DefaultMutableTreeNode node) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            TreePath path = new TreePath(node.getPath());
            tree().setSelectionPath(path);
            browser().doNodeSelected(tree().getSelectionPath());
        });
    }

    /** The first showing component of the type in the browser, once there is one. */
    static <T extends Component> T waitForShowing(Class<T> type) throws Exception {
        AtomicReference<T> found = new AtomicReference<T>();
        TestGrid.waitFor(type.getSimpleName() + " shown", 60000, () -> {
            for (T c : TestGrid.find(browser().getMainContainer(), type))
                if (c.isShowing()) {
                    found.set(c);
                    return true;
                }
            return false;
        });
        return found.get();
    }

    static List<String> labels() {
        List<String> labels = new ArrayList<String>();
        DefaultMutableTreeNode root = (DefaultMutableTreeNode) tree().getModel().getRoot();
        for (Enumeration<?> e = root.preorderEnumeration(); e.hasMoreElements();) {
            DefaultMutableTreeNode n = (DefaultMutableTreeNode) e.nextElement();
            labels.add("  ".repeat(n.getLevel()) + n + " [" + (n.getUserObject() == null ? null : n.getUserObject().getClass().getSimpleName()) + "]");
        }
        return labels;
    }

    static <T> List<T> all(Container c, Class<T> type) {
        return TestGrid.find(c, type);
    }
}
