/*
 * Deploys one space with the blob store cache policy and a cache of two entries, writes three
 * documents and reads two of them, then opens the space's statistics panel in the console and
 * checks the blob store tab. The tab must be enabled and the cache table must have fixed column
 * widths. The four rows named in the expected map must show the expected counters once the model
 * has filled in. The off-heap row is only checked for presence, since the test does not fix its
 * value.
 */
package com.torvelio.tools.spacebrowser.statistics.blobstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mileren.admin.ui.MainUI;
import com.mileren.admin.ui.TestGrid;
import com.mileren.document.SpaceDocument;
import com.torvelio.core.IJSpace;
import com.torvelio.tools.spacebrowser.statistics.StatisticPanel;
import com.torvelio.tools.spacebrowser.statistics.StatsTestSupport;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.border.TitledBorder;
import javax.swing.table.TableModel;

import net.jini.core.lease.Lease;

import org.junit.Test;

/** The blob store tab of a blob store space (cache policy 3) shows its cache statistics. */
public class BlobStoreStatisticsTest {

    @Test
    public void blobStoreTabShowsTheCacheStatistics() throws Exception {
        MainUI ui = TestGrid.console();
        // The two property pairs set the cache policy and cap the blob store cache at two entries.
        // That cap is why 'Used Cache Size' reads '2 of 2' after three writes.
        IJSpace space = TestGrid.deploySpaces("blobSpace", 0, "-property", "space", "space-config.engine.cache_policy=3",
                "-property", "space", "space-config.engine.blobstore_cache_size=2")[0];
        for (int i = 0; i < 3; i++)
            space.write(new SpaceDocument("Blob").setProperty("id", i), null, Lease.FOREVER);
        // the cache keeps the two newest entries: the first read misses, the second hits
        space.read(new SpaceDocument("Blob").setProperty("id", 0), null, 0);
        space.read(new SpaceDocument("Blob").setProperty("id", 2), null, 0);

        StatisticPanel statistic = StatsTestSupport.openStatistics(ui, "blobSpace");
        // The blob store panel is one tab of the statistic panel's tabbed pane, so its index is
        // found by component rather than by title.
        final JTabbedPane tabs = StatsTestSupport.all(statistic, JTabbedPane.class).get(0);
        BlobStoreStatisticsPanel panel = StatsTestSupport.all(statistic, BlobStoreStatisticsPanel.class).get(0);
        final int tab = tabs.indexOfComponent(panel);
        // Enabled here because the space uses the blob store cache policy; SpaceStatisticsTest
        // checks that the tab is disabled for a plain space.
        assertTrue(tabs.isEnabledAt(tab));
        // Tab selection changes Swing state, so it runs on the event thread.
        TestGrid.onEdt(() -> tabs.setSelectedIndex(tab));

        Map<String, String> expected = new LinkedHashMap<String, String>();
        expected.put("Cache Hit", "1");
        expected.put("Cache Miss", "1");
        expected.put("Hot Data Cache Miss", "0");
        expected.put("Used Cache Size", "2 of 2");
        BlobStoreTable table = StatsTestSupport.all(panel, BlobStoreTable.class).get(0);
        assertEquals("name column", 135, table.getColumnModel().getColumn(0).getPreferredWidth());
        assertEquals("value column", 90, table.getColumnModel().getColumn(1).getPreferredWidth());
        final TableModel model = table.getModel();
        // Rows fill in after the panel shows, so the count is polled: five rows are the four
        // expected ones plus the off-heap row checked below.
        TestGrid.waitFor("cache rows", 30000, () -> model.getRowCount() == 5);
        Map<String, String> shown = new LinkedHashMap<String, String>();
        // Each row is keyed by its name cell; String.valueOf turns a null cell into the text
        // 'null' instead of failing.
        for (int row = 0; row < model.getRowCount(); row++)
            shown.put(String.valueOf(model.getValueAt(row, 0)), String.valueOf(model.getValueAt(row, 1)));
        assertTrue(shown.containsKey("Used Off-Heap Cache"));
        // Drops the off-heap row and any other extra row so that only the four expected counters
        // are compared.
        shown.keySet().retainAll(expected.keySet());
        assertEquals(expected, shown);

        // no RocksDB handler: the cache table alone
        assertEquals(1, StatsTestSupport.all(panel, BlobStoreTable.class).size());
        // Each scroll pane's border is cast to TitledBorder, so a pane with any other border fails
        // with a ClassCastException.
        for (JScrollPane pane : StatsTestSupport.all(panel, JScrollPane.class))
            assertEquals("Cache Statistics", ((TitledBorder) pane.getBorder()).getTitle());
    }
}
