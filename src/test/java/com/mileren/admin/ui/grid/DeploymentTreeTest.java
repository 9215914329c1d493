/*
 * Exercises the deployments tree's nodes, popups and toolbar against real deployments. It covers
 * undeploy with confirmation, nested deployments, updates reloaded from a descriptor file, the
 * root graph, the expand and collapse actions, the configuration, instances and instance property
 * views, restart on the same GSC, and jumping to a space in the space browser. startConsole fills
 * the shared console and tree once. Each test deploys through TestGrid's deploy or the deploy
 * admin, waits for nodes by label, acts by right-clicking nodes and pressing dialog buttons found
 * by title, then undeploys. Swing state is read on the event thread through onEdt and polled with
 * TestGrid.waitFor for up to TIMEOUT.
 */
package com.mileren.admin.ui.grid;

import static com.mileren.admin.ui.TestGrid.clickLater;
import static com.mileren.admin.ui.TestGrid.deploy;
import static com.mileren.admin.ui.TestGrid.deployAdmin;
import static com.mileren.admin.ui.TestGrid.onEdt;
import static com.mileren.admin.ui.TestGrid.dialog;
import static com.mileren.admin.ui.TestGrid.waitForDialog;
import static com.mileren.admin.ui.grid.DeployUITestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.mileren.admin.ui.MainUI;
import com.mileren.admin.ui.TestGrid;
import com.mileren.admin.ui.grid.views.PUConfigurationPanel;
import com.mileren.admin.ui.grid.views.PUInstancePropertiesPanel;
import com.mileren.admin.ui.grid.views.PUInstancesPanel;
import com.torvelio.tools.spacebrowser.SpaceBrowser;

import java.awt.Container;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.jini.rio.opstring.OpStringLoader;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The "Service Grid Network" tree of the deployments tab and what its nodes and popups do, against
 * deployments made with the stand-in GSM.
 */
public class DeploymentTreeTest {
    /**
     * Shared by every test and set once; a test that fails before its undeploy leaves its
     * deployment in the tree for the tests that follow.
     */
    private static MainUI ui;
    private static JTree tree;

    @BeforeClass
    public static void startConsole() throws Exception {
        ui = console();
        tree = showDeploymentsTab(ui);
    }

    @Test
    public void undeployButtonAsksThenUndeploysTheSelectedProcessingUnit() throws Exception {
        deploy("-override-name", "tdUndeploy", puFolder("tdUndeploy").getPath());
        DefaultMutableTreeNode puNode = waitNode(tree, "tdUndeploy");
        // The first toolbar button is used as the undeploy button; it is expected enabled only
        // while a processing unit node is selected.
        JButton undeploy = ui.getUIComponent().getToolBarButtons()[0];
        select(tree, puNode);
        // the button acts on the configuration view, which is shown just after it is enabled
        TestGrid.waitFor("undeploy enabled", TIMEOUT, () -> undeploy.isEnabled() && ui.getUIComponent().getCurrentDisplay() instanceof PUConfigurationPanel);

        // "No" keeps the deployment
        clickLater(undeploy);
        // clickLater returns before the modal confirmation opens, so the dialog is awaited by its
        // title before No is pressed.
        press(waitForDialog("Undeploy Confirmation"), "No");
        // Pressing is asynchronous, so the check waits for the dialog to close before asking
        // whether tdUndeploy is still deployed.
        TestGrid.waitFor("confirmation closed", TIMEOUT, () -> dialog("Undeploy Confirmation") == null);
        assertTrue(deployAdmin().hasDeployed("tdUndeploy"));
        assertTrue(undeploy.isEnabled());

        clickLater(undeploy);
        press(waitForDialog("Undeploy Confirmation"), "Yes");
        // Yes undeploys: the node leaves the tree, and with nothing selected the button is
        // disabled again.
        TestGrid.waitFor("deployment node gone", TIMEOUT, () -> node(tree, "tdUndeploy") == null);
        assertFalse(deployAdmin().hasDeployed("tdUndeploy"));
        assertFalse(undeploy.isEnabled());
    }

    // a deployment nested in another is undeployed with it and offers no popup of its own
    @Test
    public void nestedDeploymentGoesWithItsParent() throws Exception {
        // The descriptor nests opstring tdInner inside tdOuter, each with one planned service
        // whose pu param points to a freshly built folder.
        File descriptor = File.createTempFile("tdOuter", ".xml");
        Files.write(descriptor.toPath(), ("<opstring name=\"tdOuter\">" + service("tdOuter", 1, puFolder("tdOuter"))
                + "<opstring name=\"tdInner\">" + service("tdInner", 1, puFolder("tdInner")) + "</opstring></opstring>").getBytes("UTF-8"));
        // OpStringLoader parses the file, and the first opstring it returns, tdOuter, is deployed
        // together with the nested one.
        deployAdmin().deploy(new OpStringLoader(null).parseOperationalString(descriptor)[0]);
        waitNode(tree, "tdOuter [1]");
        DefaultMutableTreeNode inner = waitNode(tree, "tdInner");
        waitNode(tree, "tdInner [1]");
        // The check waits for the svcGridDeployment flag on the node's holder before asserting
        // that the popup has no Undeploy item; popupItem returns null for a missing item.
        TestGrid.waitFor("tdInner known as nested", TIMEOUT, () -> ((TreeWorker.OpStringHolder) inner.getUserObject()).svcGridDeployment);
        assertNull(popupItem(inner, "Undeploy"));

        // Undeploying the outer deployment through its popup must remove the inner one too, both
        // from the tree and from the admin.
        clickPopupItem(node(tree, "tdOuter"), "Undeploy");
        press(waitForDialog("Undeploy Confirmation"), "Yes");
        TestGrid.waitFor("both deployments gone", TIMEOUT, () -> node(tree, "tdOuter") == null && node(tree, "tdInner") == null);
        assertFalse(deployAdmin().hasDeployed("tdInner"));
    }

    /**
     * Builds one service element, for example service("tdInner", 1, f) gives planned="1" and a pu
     * param set to f's path.
     */
    private static String service(String name, int planned, File pu) {
        return "<service name=\"" + name + "\" planned=\"" + planned + "\"><param name=\"pu\" value=\"" + pu.getPath() + "\"/></service>";
    }

    @Test
    public void updateReloadsTheDescriptorFileAndResizesTheDeployment() throws Exception {
        File pu = puFolder("tdUpdatePU");
        File descriptor = File.createTempFile("tdUpdate", ".xml");
        // The deployment is loaded from this descriptor file, starting as tdUpdate with one
        // planned instance; the Update popup later reloads the same file.
        writeDescriptor(descriptor, "tdUpdate", 1, pu);
        deployAdmin().deploy(new OpStringLoader(null).parseOperationalString(descriptor)[0]);
        DefaultMutableTreeNode puNode = waitNode(tree, "tdUpdate");
        waitNode(tree, "tdUpdate [1]");

        // a descriptor of another name is refused
        writeDescriptor(descriptor, "tdOther", 2, pu);
        // The file now names tdOther, so Update shows an error dialog whose message names tdOther,
        // and the planned count stays at 1.
        clickPopupItem(puNode, "Update");
        press(waitForDialog("Update Deployment Descriptor"), "Yes");
        JDialog error = waitForDialog("Deployment Descriptor Selection Error");
        assertTrue(String.valueOf(find(error, JOptionPane.class).getMessage()).contains("tdOther"));
        press(error, "OK");
        assertEquals(1, deployAdmin().getOperationalStringManager("tdUpdate").getOperationalString().getServices()[0].getPlanned());

        writeDescriptor(descriptor, "tdUpdate", 2, pu);
        clickPopupItem(puNode, "Update");
        press(waitForDialog("Update Deployment Descriptor"), "Yes");
        // Reloading with planned 2 adds a tdUpdate [2] node, and the manager's opstring now plans
        // 2.
        waitNode(tree, "tdUpdate [2]");
        assertEquals(2, deployAdmin().getOperationalStringManager("tdUpdate").getOperationalString().getServices()[0].getPlanned());

        // a second service element: each element gets a node of its own under the instances
        Files.write(descriptor.toPath(), ("<opstring name=\"tdUpdate\">" + service("tdUpdate", 2, pu) + service("tdUpdateB", 1, pu)
                + "</opstring>").getBytes("UTF-8"));
        // With two service elements, the instances node holds one node per element. The first
        // element, planned 2, gets two instance nodes, and tdUpdateB gets tdUpdateB [1].
        clickPopupItem(puNode, "Update");
        press(waitForDialog("Update Deployment Descriptor"), "Yes");
        // The deployment's first child is its instances node; it is taken once and reused through
        // the later updates.
        DefaultMutableTreeNode instances = onEdt(() -> (DefaultMutableTreeNode) puNode.getChildAt(0));
        TestGrid.waitFor("element nodes", TIMEOUT, () -> children(instances).equals(java.util.Arrays.asList("tdUpdate", "tdUpdateB"))
                && children(node(tree, "tdUpdateB")).equals(java.util.Arrays.asList("tdUpdateB [1]"))
                && children((DefaultMutableTreeNode) instances.getChildAt(0)).size() == 2);

        // the first element dropped: the remaining one's instances sit under the instances node again
        Files.write(descriptor.toPath(), ("<opstring name=\"tdUpdate\">" + service("tdUpdateB", 1, pu) + "</opstring>").getBytes("UTF-8"));
        // After the first element is dropped, the instances node again lists tdUpdateB [1]
        // directly, with no element node between them.
        clickPopupItem(puNode, "Update");
        press(waitForDialog("Update Deployment Descriptor"), "Yes");
        TestGrid.waitFor("one element left", TIMEOUT, () -> children(instances).equals(java.util.Arrays.asList("tdUpdateB [1]")));
        deployAdmin().undeploy("tdUpdate");

        // a deployment not loaded from a file offers no update
        deploy("-override-name", "tdNoFile", pu.getPath());
        // A deployment made from a folder rather than a descriptor file still shows the Update
        // item, but disabled.
        assertFalse(popupItem(waitNode(tree, "tdNoFile"), "Update").isEnabled());
        deployAdmin().undeploy("tdNoFile");
    }

    /**
     * Overwrites the file with one opstring holding one service of the same name and the given
     * planned count.
     */
    private static void writeDescriptor(File file, String name, int planned, File pu) throws Exception {
        Files.write(file.toPath(), ("<opstring name=\"" + name + "\"><service name=\"" + name + "\" planned=\"" + planned
                + "\"><param name=\"pu\" value=\"" + pu.getPath() + "\"/></service></opstring>").getBytes("UTF-8"));
    }

    @Test
    public void rootShowsTheGraphOfGSMsAndTheirDeploymentsRedrawnOnEvents() throws Exception {
        // Selecting the Processing Units root node shows the OpStringGraph, and a single GSM entry
        // is expected in it.
        select(tree, waitNode(tree, "Processing Units"));
        TestGrid.waitFor("graph shown", TIMEOUT, () -> ui.getUIComponent().getCurrentDisplay() instanceof OpStringGraph);
        OpStringGraph graph = (OpStringGraph) ui.getUIComponent().getCurrentDisplay();
        assertEquals(1, graphDeployments(graph).size());

        deploy("-override-name", "tdGraph", puFolder("tdGraph").getPath());
        TestGrid.waitFor("graph shows tdGraph", TIMEOUT, () -> graphDeployments(graph).get(0).containsKey("tdGraph"));
        // The value TRUE for tdGraph in the GSM's map means that GSM manages the deployment.
        assertEquals(Boolean.TRUE, graphDeployments(graph).get(0).get("tdGraph"));

        deployAdmin().undeploy("tdGraph");
        TestGrid.waitFor("graph drops tdGraph", TIMEOUT, () -> !graphDeployments(graph).get(0).containsKey("tdGraph"));
    }

    /** What the graph draws: per GSM, its deployments and whether it manages each. */
    @SuppressWarnings("unchecked")
    private static List<Map<String, Boolean>> graphDeployments(OpStringGraph graph) throws Exception {
        // Reads the graph's private _gsms list, then each entry's private deployments map, by
        // reflection. The maps added are the graph's own objects, and the list is rebuilt on every
        // call, so each poll sees the current entries.
        java.lang.reflect.Field gsms = OpStringGraph.class.getDeclaredField("_gsms");
        gsms.setAccessible(true);
        List<Map<String, Boolean>> result = new ArrayList<Map<String, Boolean>>();
        for (Object entry : (List<Object>) gsms.get(graph)) {
            java.lang.reflect.Field deployments = entry.getClass().getDeclaredField("deployments");
            deployments.setAccessible(true);
            result.add((Map<String, Boolean>) deployments.get(entry));
        }
        return result;
    }

    @Test
    public void rootPopupExpandsAndCollapsesTheTree() throws Exception {
        // Two cluster members give tdExpand [1] and tdExpand [2]; the deployment node's first
        // child is its instances node.
        deploy("-cluster", "total_members=2", "-override-name", "tdExpand", puFolder("tdExpand").getPath());
        waitNode(tree, "tdExpand [2]");
        DefaultMutableTreeNode instances = onEdt(() -> (DefaultMutableTreeNode) node(tree, "tdExpand").getChildAt(0));

        clickPopupItem(waitNode(tree, "Processing Units"), "Collapse Tree");
        // Collapse Tree leaves only the root row visible, so the row count drops to 1.
        TestGrid.waitFor("tree collapsed", TIMEOUT, () -> onEdt(() -> tree.getRowCount() == 1));

        clickPopupItem(node(tree, "Processing Units"), "Expand Processing Units");
        // Expand Processing Units shows the deployments and their instances nodes, but not the
        // instance nodes under them.
        TestGrid.waitFor("deployments shown", TIMEOUT, () -> isVisible(node(tree, "tdExpand")) && isVisible(instances));
        assertFalse(isVisible(node(tree, "tdExpand [1]")));

        // Expand Processing Unit Instances goes one level deeper, making the instance nodes
        // visible.
        clickPopupItem(node(tree, "Processing Units"), "Expand Processing Unit Instances");
        TestGrid.waitFor("instances shown", TIMEOUT, () -> isVisible(node(tree, "tdExpand [1]")));

        // Collapsing the instances hides the instance nodes, while the instances node itself stays
        // visible.
        clickPopupItem(node(tree, "Processing Units"), "Collapse Processing Unit Instances");
        TestGrid.waitFor("instances hidden", TIMEOUT, () -> !isVisible(node(tree, "tdExpand [1]")) && isVisible(instances));

        // Collapsing the processing units hides the instances node, while the deployment node
        // stays visible under the root.
        clickPopupItem(node(tree, "Processing Units"), "Collapse Processing Units");
        TestGrid.waitFor("deployments collapsed", TIMEOUT, () -> !isVisible(instances) && isVisible(node(tree, "tdExpand")));

        // Expand Tree opens every level, down to the second instance node.
        clickPopupItem(node(tree, "Processing Units"), "Expand Tree");
        TestGrid.waitFor("all expanded", TIMEOUT, () -> isVisible(node(tree, "tdExpand [2]")));
        deployAdmin().undeploy("tdExpand");
    }

    /**
     * JTree.isVisible is true when every ancestor of the path is expanded, which is what each
     * expand and collapse step above is judged by.
     */
    private static boolean isVisible(DefaultMutableTreeNode node) throws Exception {
        return onEdt(() -> tree.isVisible(new TreePath(node.getPath())));
    }

    @Test
    public void processingUnitNodesShowConfigurationInstancesAndInstanceProperties() throws Exception {
        // Deploys a datagrid with two members; each instance node then gets a child named after
        // the space.
        deploy("-cluster", "total_members=2", "-override-name", "tdViews", "templates/datagrid");
        waitNode(tree, "tdViews [2]");
        TestGrid.waitFor("spaces under the instances", TIMEOUT,
                () -> children(node(tree, "tdViews [1]")).contains("tdViews") && children(node(tree, "tdViews [2]")).contains("tdViews"));

        // The deployment node shows PUConfigurationPanel; its first row must read tdViews, 2 and 2
        // in its first three columns.
        select(tree, node(tree, "tdViews"));
        PUConfigurationPanel configuration = waitDisplay(PUConfigurationPanel.class);
        TestGrid.waitFor("configuration of tdViews", TIMEOUT, () -> onEdt(() -> texts(configuration).contains("tdViews")
                && cell(configuration, 0, 0).equals("tdViews") && cell(configuration, 0, 1).equals("2")
                && cell(configuration, 0, 2).equals("2")));

        // The instances node shows PUInstancesPanel with one row per instance: row 0 starts with
        // tdViews [1], and row 1 has Running in column 3.
        select(tree, onEdt(() -> (DefaultMutableTreeNode) node(tree, "tdViews").getChildAt(0)));
        PUInstancesPanel instances = waitDisplay(PUInstancesPanel.class);
        TestGrid.waitFor("two running instances", TIMEOUT, () -> onEdt(() -> rows(instances) == 2
                && cell(instances, 0, 0).equals("tdViews [1]") && cell(instances, 1, 3).equals("Running")));

        // An instance node shows PUInstancePropertiesPanel, whose first row names the embedded
        // space and has true in column 3.
        select(tree, node(tree, "tdViews [1]"));
        PUInstancePropertiesPanel properties = waitDisplay(PUInstancePropertiesPanel.class);
        TestGrid.waitFor("embedded space listed", TIMEOUT, () -> onEdt(() -> cell(properties, 0, 0).equals("tdViews")
                && cell(properties, 0, 3).equals("true")));
        deployAdmin().undeploy("tdViews");
    }

    @Test
    public void restartRelocatesTheInstanceToItsGSCAfterConfirmation() throws Exception {
        deploy("-override-name", "tdRestart", puFolder("tdRestart").getPath());
        DefaultMutableTreeNode instance = waitNode(tree, "tdRestart [1]");
        // The holder of the original instance node, whose service ID identifies the instance
        // before the restart.
        TreeWorker.ServiceHolder before = (TreeWorker.ServiceHolder) instance.getUserObject();
        // The instance must be in lookup and have an owning GSC before the restart, so that owner
        // can be compared afterwards.
        TestGrid.waitFor("instance in lookup and on a GSC", TIMEOUT,
                () -> before.getServiceItem() != null && ui.getGscOwnerServiceID(before.getServiceID()) != null);

        net.jini.core.lookup.ServiceID gsc = ui.getGscOwnerServiceID(before.getServiceID());
        // The restart item's text carries the instance label.
        clickPopupItem(instance, "Restart tdRestart [1]");
        press(waitForDialog("Restart Processing Unit Instance"), "Yes");
        // The node is looked up by label on each poll, because the restarted instance comes back
        // with a new service ID and holder.
        TestGrid.waitFor("a new instance", TIMEOUT, () -> {
            DefaultMutableTreeNode node = node(tree, "tdRestart [1]");
            return node != null && !((TreeWorker.ServiceHolder) node.getUserObject()).getServiceID().equals(before.getServiceID());
        });
        TreeWorker.ServiceHolder after = (TreeWorker.ServiceHolder) node(tree, "tdRestart [1]").getUserObject();
        // The new instance must land on the GSC recorded before the restart, and the old service
        // item must leave the repository.
        TestGrid.waitFor("new instance on the same GSC", TIMEOUT, () -> gsc.equals(ui.getGscOwnerServiceID(after.getServiceID())));
        TestGrid.waitFor("old instance gone", TIMEOUT, () -> Repository.getInstance().getServiceItem(before.getServiceID()) == null);
        deployAdmin().undeploy("tdRestart");
    }

    @Test
    public void goToSpaceSelectsTheSpaceInTheSpaceBrowser() throws Exception {
        deploy("-override-name", "tdGoTo", "templates/datagrid");
        DefaultMutableTreeNode instance = waitNode(tree, "tdGoTo [1]");
        TestGrid.waitFor("space under the instance", TIMEOUT, () -> children(instance).contains("tdGoTo"));
        // The space must already be in the space browser's tree before Go to is clicked; otherwise
        // there would be nothing to select.
        TestGrid.waitFor("space in the space browser", TIMEOUT, () -> spaceBrowserNode("tdGoTo") != null);

        // The item names the space as container:space, where the container is the deployment name
        // followed by _container.
        clickPopupItem(instance, "Go to space <tdGoTo_container:tdGoTo>");
        TestGrid.waitFor("space selected in the space browser", TIMEOUT, () -> onEdt(() -> {
            DefaultMutableTreeNode selected = SpaceBrowser.getInstance().getSelectedTreeNode();
            return selected != null && selected.toString().contains("tdGoTo") && SpaceBrowser.getInstance().getContainerTree().isShowing();
        }));

        // the embedded space's own popup goes there by the space's service ID
        onEdt(() -> {
            // Clearing the browser's selection means the second check proves that the space node's
            // own popup selected the space again.
            SpaceBrowser.getInstance().getContainerTree().clearSelection();
            return null;
        });
        // The instance's first child is the embedded space node, whose popup offers the same Go to
        // item.
        clickPopupItem((DefaultMutableTreeNode) instance.getChildAt(0), "Go to space <tdGoTo_container:tdGoTo>");
        TestGrid.waitFor("space selected again", TIMEOUT, () -> onEdt(() -> {
            DefaultMutableTreeNode selected = SpaceBrowser.getInstance().getSelectedTreeNode();
            return selected != null && selected.toString().contains("tdGoTo") && SpaceBrowser.getInstance().getContainerTree().isShowing();
        }));
        deployAdmin().undeploy("tdGoTo");
    }

    /**
     * Depth-first search of the space browser's container tree for the first node whose text
     * contains the label, so longer names that contain it also match.
     */
    private static Object spaceBrowserNode(String label) throws Exception {
        return onEdt(() -> {
            DefaultMutableTreeNode root = (DefaultMutableTreeNode) SpaceBrowser.getInstance().getContainerTree().getModel().getRoot();
            for (java.util.Enumeration<?> e = root.preorderEnumeration(); e.hasMoreElements(); ) {
                Object node = e.nextElement();
                if (node.toString().contains(label))
                    return node;
            }
            return null;
        });
    }

    // ---------------------------------------------------------------- helpers

    /** A cell of the first table of the panel that has rows. */
    static String cell(Container container, int row, int column) {
        // Tables are tried in the order TestGrid.find returns them, and the first one with more
        // than row rows answers. The method returns "" when none has, which keeps the waits that
        // call it polling.
        for (JTable table : TestGrid.find(container, JTable.class)) {
            if (table.getRowCount() > row)
                return String.valueOf(table.getValueAt(row, column));
        }
        return "";
    }

    /**
     * The row count of the first table under the container; find throws AssertionError when the
     * container has no table.
     */
    static int rows(Container container) {
        return find(container, JTable.class).getRowCount();
    }
}
