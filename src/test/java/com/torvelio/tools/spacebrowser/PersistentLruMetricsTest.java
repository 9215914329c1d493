/*
 * Deploys one single-member data grid whose space gets cache-policy and persistence properties,
 * writes three LruDoc documents to it, and checks the Data Types view of that space. With the View
 * menu setting off, the view shows a notice and an empty class table. With it ticked, the view
 * lists LruDoc with its count. Ticked off again, the notice comes back. The console and the space
 * node are static fields, set once before the test runs.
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
import com.torvelio.tools.spacebrowser.utils.IndicationBox;

import java.util.Arrays;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JTable;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.BeforeClass;
import org.junit.Test;

/** The object counts of a persistent LRU space, shown only when the View menu asks for them. */
public class PersistentLruMetricsTest {
    private static MainUI ui;
    private static DefaultMutableTreeNode spaceNode;

    @BeforeClass
    public static void deployPersistentLruSpace() throws Exception {
        ui = console();
        // Each "-property space" pair adds one space property to the deployment, and the cluster
        // is limited to one member.
        TestGrid.deployDataGrid("lruSpace", "-property", "space", "space-config.engine.cache_policy=0",
                "-property", "space", "space-config.persistent.enabled=true", "-cluster", "total_members=1");
        spaceNode = waitForSpace("lruSpace_container1", "lruSpace");
        IJSpace space = ((SpaceTreeNode) spaceNode.getUserObject()).getSpaceProxy();
        // Ids 0, 1 and 2 give the count of 3 that the LruDoc row is later expected to show.
        for (int i = 0; i < 3; i++)
            space.write(new SpaceDocument("LruDoc").setProperty("id", i), null, Long.MAX_VALUE);
    }

    /**
     * Opens the Data Types child again on each call, so the panel returned reflects the View
     * setting at that moment.
     */
    private static SpaceRuntimePanel dataTypes() throws Exception {
        open(child(spaceNode, "Data Types"));
        return waitForShowing(SpaceRuntimePanel.class);
    }

    @Test
    public void persistentLruSpaceCountsAreShownOnlyWhenTheViewMenuAsks() throws Exception {
        SpaceRuntimePanel panel = dataTypes();
        IndicationBox notice = TestGrid.find(panel, IndicationBox.class).get(0);
        JTable classes = TestGrid.find(panel, JTable.class).get(0);
        TestGrid.waitFor("the notice instead of the counts", 30000, notice::isVisible);
        assertEquals(0, classes.getRowCount());

        JCheckBoxMenuItem metrics = (JCheckBoxMenuItem) TestGrid.menuItem(ui, "View", "Display Persistent LRU Space Metrics");
        assertFalse(metrics.isSelected());
        TestGrid.onEdt(() -> metrics.doClick());
        // The console's own flag is read right after the click, so a failure here points at the
        // menu item rather than at the panel.
        assertTrue(ui.isRetrieveRuntimeForPersistentLRUSpace());
        SpaceRuntimePanel shown = dataTypes();
        JTable counted = TestGrid.find(shown, JTable.class).get(0);
        // Rows compare as lists of cell values: the class name, the count 3, then 0 in the third
        // column.
        TestGrid.waitFor("LruDoc with its 3 objects", 30000, () -> rows(counted).contains(Arrays.asList("LruDoc", 3, 0)));
        assertFalse(TestGrid.find(shown, IndicationBox.class).get(0).isVisible());

        TestGrid.onEdt(() -> metrics.doClick());
        SpaceRuntimePanel hidden = dataTypes();
        // Notice and empty table are polled together, since the two may not update at the same
        // moment.
        TestGrid.waitFor("the notice again", 30000, () -> TestGrid.find(hidden, IndicationBox.class).get(0).isVisible()
                && TestGrid.find(hidden, JTable.class).get(0).getRowCount() == 0);
    }
}
