/*
 * Deploys processing units that run event containers, a remote service and a web application, then
 * selects their tree nodes and checks the views the console shows for them. startConsole builds
 * the console and the deployments tree once for both tests. The console fills its views
 * asynchronously from the grid, so every check polls with TestGrid.waitFor and reads Swing state
 * through onEdt. The helpers find a table by the title of its scroll pane's TitledBorder and list
 * the border titles of a panel in the order find returns them.
 */
package com.mileren.admin.ui.grid;

import static com.mileren.admin.ui.TestGrid.deploy;
import static com.mileren.admin.ui.TestGrid.deployAdmin;
import static com.mileren.admin.ui.TestGrid.onEdt;
import static com.mileren.admin.ui.grid.DeployUITestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mileren.admin.ui.MainUI;
import com.mileren.admin.ui.TestGrid;
import com.mileren.admin.ui.grid.treenode.DeployedServiceNode;
import com.mileren.admin.ui.grid.treenode.JeePUServiceNode;
import com.mileren.admin.ui.grid.views.EventContainersPanel;
import com.mileren.admin.ui.grid.views.JEEConfigurationPanelsContainer;
import com.mileren.admin.ui.grid.views.PUInstancePropertiesPanel;
import com.mileren.admin.ui.grid.views.RemoteServicesPanel;

import java.awt.Container;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.border.TitledBorder;
import javax.swing.tree.DefaultMutableTreeNode;

import net.jini.core.lease.Lease;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * What a processing unit instance runs besides spaces: event containers, remote services and a
 * web application, each with its own view.
 */
public class InstanceServicesTest {
    private static MainUI ui;
    private static JTree tree;

    /**
     * Runs once before the first test, so both tests share one console.
     */
    @BeforeClass
    public static void startConsole() throws Exception {
        ui = console();
        tree = showDeploymentsTab(ui);
    }

    @Test
    public void eventContainersAndRemoteServicesShowTheirCounters() throws Exception {
        // After the unit's name, puFolder gets its arguments in pairs: a kind with a bean name,
        // then a value. The bean names taskPoller, taskNotifier and taskService appear again in
        // the tables checked below.
        File pu = puFolder("tdEvents", "space", "", "polling-container.taskPoller", TdOrder.class.getName(),
                "notify-container.taskNotifier", TdOrder.class.getName(), "remote-service.taskService", "com.example.TaskService");
        deploy(pu.getPath());
        DefaultMutableTreeNode instance = waitNode(tree, "tdEvents [1]");
        // The instance node has three children: the space, Event Containers and Remote Services.
        TestGrid.waitFor("instance services read", TIMEOUT, () -> children(instance).size() == 3);
        assertEquals(Arrays.asList("tdEvents", "Event Containers", "Remote Services"), children(instance));
        // The first child is the space node, and its proxy is used to write objects for the
        // containers to process.
        DeployedServiceNode space = onEdt(() -> (DeployedServiceNode) instance.getChildAt(0));
        // Three TdOrder objects are written with a lease that never expires, and each container is
        // expected to count all 3.
        for (int i = 0; i < 3; i++)
            space.getSpaceProxy().write(new TdOrder(i), null, Lease.FOREVER);

        select(tree, onEdt(() -> (DefaultMutableTreeNode) instance.getChildAt(1)));
        EventContainersPanel events = waitDisplay(EventContainersPanel.class);
        JTable polling = table(events, "Polling Containers");
        JTable notify = table(events, "Notify Containers");
        // Each row begins with the container's name, its state and the 3 processed objects.
        // startsWith leaves the later columns unchecked.
        TestGrid.waitFor("three events processed by each container", TIMEOUT, () -> onEdt(() -> polling.getRowCount() == 1
                && cells(polling, 0, 0).startsWith("taskPoller|started|3|0|1|200|take")
                && cells(notify, 0, 0).startsWith("taskNotifier|started|3|0|[W] ")));
        // No async polling container was deployed, so that table stays empty.
        assertEquals(0, onEdt(() -> table(events, "Async Polling Containers").getRowCount()).intValue());

        select(tree, onEdt(() -> (DefaultMutableTreeNode) instance.getChildAt(2)));
        RemoteServicesPanel remote = waitDisplay(RemoteServicesPanel.class);
        // The service is never called, so both counters after its name and class stay 0.
        TestGrid.waitFor("remote service listed", TIMEOUT, () -> onEdt(() -> find(remote, JTable.class).getRowCount() == 1
                && cells(find(remote, JTable.class), 0, 0).equals("taskService|com.example.TaskService|0|0")));

        select(tree, instance);
        PUInstancePropertiesPanel properties = waitDisplay(PUInstancePropertiesPanel.class);
        // The instance panel summarises the containers by type with a count of 1 each, and lists
        // the service with its class.
        TestGrid.waitFor("instance properties", TIMEOUT, () -> onEdt(() ->
                cells(table(properties, "Event Containers"), 0, 0).equals("Polling|1")
                        && cells(table(properties, "Event Containers"), 1, 0).equals("Notify|1")
                        && cells(table(properties, "Remote Services"), 0, 0).equals("taskService|com.example.TaskService")));
        deployAdmin().undeploy("tdEvents");
    }

    @Test
    public void webApplicationShowsItsSummaryAndRequestStatistics() throws Exception {
        File site = Files.createTempDirectory("tdSite").toFile();
        // The temporary folder holds the page that the web unit serves; its body contains tdWeb,
        // which the requests below look for.
        Files.write(new File(site, "index.html").toPath(), "<html>tdWeb</html>".getBytes("UTF-8"));
        deploy(puFolder("tdWeb", "web", site.getPath()).getPath());
        DefaultMutableTreeNode instance = waitNode(tree, "tdWeb [1]");
        // A web unit's instance has one child, and it must be a JeePUServiceNode.
        TestGrid.waitFor("web application node", TIMEOUT, () -> onEdt(() -> instance.getChildCount() == 1
                && instance.getChildAt(0) instanceof JeePUServiceNode));
        JeePUServiceNode web = onEdt(() -> (JeePUServiceNode) instance.getChildAt(0));
        String url = web.getUrl();
        // The URL points to localhost on any port, with tdWeb as the context path.
        assertTrue(url, url.matches("http://localhost:\\d+/tdWeb"));

        select(tree, web);
        JEEConfigurationPanelsContainer view = waitDisplay(JEEConfigurationPanelsContainer.class);
        // Only the first three titles are compared, in order; more panels may follow them.
        assertEquals(Arrays.asList("JEE Application Summary", "JEE Container Details", "Web Requests Statistics"),
                onEdt(() -> titles(view)).subList(0, 3));
        TestGrid.waitFor("URL shown", TIMEOUT, () -> onEdt(() -> TestGrid.find(view, JLabel.class).stream()
                .anyMatch(l -> String.valueOf(l.getText()).contains(url))));
        for (int i = 0; i < 3; i++) {
            // Each request asks for the root of the context with a trailing slash and must get the
            // page back.
            try (InputStream in = new URL(url + "/").openStream()) {
                assertTrue(new String(in.readAllBytes(), "UTF-8").contains("tdWeb"));
            }
        }
        // After three requests, the statistics must show the count 3, the context path and the
        // host.
        TestGrid.waitFor("three requests counted", TIMEOUT, () -> onEdt(() -> texts(view).contains("3")
                && texts(view).contains("/tdWeb") && texts(view).contains("localhost")));
        deployAdmin().undeploy("tdWeb");
    }

    // ---------------------------------------------------------------- helpers

    /** The table in the scroll pane with the given title. */
    private static JTable table(Container panel, String title) {
        // Returns the table in the first scroll pane whose TitledBorder title equals the title
        // given.
        for (JScrollPane pane : TestGrid.find(panel, JScrollPane.class)) {
            if (pane.getBorder() instanceof TitledBorder && title.equals(((TitledBorder) pane.getBorder()).getTitle()))
                return find(pane, JTable.class);
        }
        // Fails the test when no scroll pane has that title.
        throw new AssertionError("no table " + title);
    }

    private static List<String> titles(Container panel) {
        List<String> titles = new ArrayList<String>();
        // Collects the title of every component with a TitledBorder, in the order that
        // TestGrid.find returns them.
        for (JComponent c : TestGrid.find(panel, JComponent.class)) {
            if (c.getBorder() instanceof TitledBorder)
                titles.add(((TitledBorder) c.getBorder()).getTitle());
        }
        return titles;
    }
}
