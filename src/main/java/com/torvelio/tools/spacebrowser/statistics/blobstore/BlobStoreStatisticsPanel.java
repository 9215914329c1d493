/*
 * Shows blob-store statistics for one space as name/value rows in up to two Swing tables: a cache
 * table always, and a RocksDB table only when the space's blob store handler property is exactly
 * "RocksDBBlobStoreHandler". setSpace must run first. It reads the blob store properties, adds the
 * tables to the vertical box, keeps the StatisticsAdmin and an availability flag, and starts the
 * RefreshPanel timer when statistics exist. refresh, the IRefreshable method this panel hands to
 * its RefreshPanel, reads those fields, pulls one metric snapshot plus the holder's blob-store
 * counters, and replaces each table model's rows. stopRefresh halts the timer.
 */
package com.torvelio.tools.spacebrowser.statistics.blobstore;

import com.mileren.admin.ui.grid.Repository;
import com.mileren.admin.ui.views.utils.BasicTable;
import com.mileren.admin.ui.views.utils.BasicWrapper;
import com.mileren.server.blobstore.BlobStoreStatistics;
import com.torvelio.core.IJSpace;
import com.torvelio.core.admin.IRemoteJSpaceAdmin;
import com.torvelio.core.admin.SpaceConfig;
import com.torvelio.core.admin.StatisticsAdmin;
import com.torvelio.core.filters.StatisticsHolder;
import com.torvelio.tools.IRefreshable;
import com.torvelio.tools.spacebrowser.SpaceBrowser;
import com.torvelio.tools.spacebrowser.utils.JSpaceUIUtils;
import com.torvelio.tools.spacebrowser.utils.RefreshPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.rmi.ConnectException;
import java.rmi.ConnectIOException;
import java.rmi.NoSuchObjectException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Acts as the IRefreshable target of its own RefreshPanel, so the refresh controls above the
 * tables drive the calls to refresh.
 */
public class BlobStoreStatisticsPanel extends JPanel implements IRefreshable {

    static final long serialVersionUID = -8276416102006246197L;
    private static final Logger _logger = LoggerFactory.getLogger("com.mileren.admin.ui.spacebrowser");
    /**
     * Set after the first unexpected exception in refresh, so the error dialog appears once and
     * not on every refresh tick; nothing in this class resets it.
     */
    protected boolean isExceptionShown = false;


    /**
     * Row titles for the RocksDB table, one per metric key read in refresh; the matching tooltip
     * constants below are passed as the second wrapper argument.
     */
    private static final String ROCKS_DB_STATISTICS_MEMTABLE_HIT = "MemTable Hits";
    private static final String ROCKS_DB_STATISTICS_MEMTABLE_MISS = "MemTable Misses";
    private static final String ROCKS_DB_STATISTICS_GET_HIT_L0 = "Get Queries Served By L0";
    private static final String ROCKS_DB_STATISTICS_GET_HIT_L1 = "Get Queries Served By L1";
    private static final String ROCKS_DB_STATISTICS_GET_HIT_L2_AND_UP = "Get Queries Served By L2 And Up";
    private static final String ROCKS_DB_STATISTICS_NUMBER_KEYS_WRITTEN = "Keys Written";
    private static final String ROCKS_DB_STATISTICS_NUMBER_KEYS_READ = "Keys Read";
    private static final String ROCKS_DB_STATISTICS_NUMBER_KEYS_UPDATED = "Keys Updated";
    private static final String ROCKS_DB_STATISTICS_BYTES_WRITTEN = "Bytes Sent";
    private static final String ROCKS_DB_STATISTICS_BYTES_READ = "Bytes Received Via Get";
    private static final String ROCKS_DB_STATISTICS_ITER_BYTES_READ = "Bytes Received Via Iterator";
    private static final String ROCKS_DB_STATISTICS_NUMBER_MULTI_GET_CALLS = "MultiGet Calls";
    private static final String ROCKS_DB_STATISTICS_NUMBER_MULTI_GET_KEYS_READ = "Keys Read Via MultiGet";
    private static final String ROCKS_DB_STATISTICS_NUMBER_MULTI_GET_BYTES_READ = "Bytes Received Via MultiGet";
    private static final String ROCKS_DB_STATISTICS_MEMTABLE_HIT_TOOLTIP = "Number Of MemTable Hits";
    private static final String ROCKS_DB_STATISTICS_MEMTABLE_MISS_TOOLTIP = "Number Of MemTable Misses";
    private static final String ROCKS_DB_STATISTICS_GET_HIT_L0_TOOLTIP = "Number Of Get Queries Served By L0";
    private static final String ROCKS_DB_STATISTICS_GET_HIT_L1_TOOLTIP = "Number Of Get Queries Served By L1";
    private static final String ROCKS_DB_STATISTICS_GET_HIT_L2_AND_UP_TOOLTIP = "Number Of Get Queries Served By L2 And Up";
    private static final String ROCKS_DB_STATISTICS_NUMBER_KEYS_WRITTEN_TOOLTIP = "Number Of Keys Written To RocksDB";
    private static final String ROCKS_DB_STATISTICS_NUMBER_KEYS_READ_TOOLTIP = "Number Of Keys Read From RocksDB";
    private static final String ROCKS_DB_STATISTICS_NUMBER_KEYS_UPDATED_TOOLTIP = "Number Keys Updated, If In-Place Update Is Enable";
    private static final String ROCKS_DB_STATISTICS_BYTES_WRITTEN_TOOLTIP = "Number Of Uncompressed Bytes Issued By DB::Put(), DB::Delete(), DB::Merge(), And DB::Write()";
    private static final String ROCKS_DB_STATISTICS_BYTES_READ_TOOLTIP = "Number Of Uncompressed Bytes Read From DB::Get()";
    private static final String ROCKS_DB_STATISTICS_ITER_BYTES_READ_TOOLTIP = "Number Of Uncompressed Bytes Read From An Iterator (Initial Load)";
    private static final String ROCKS_DB_STATISTICS_NUMBER_MULTI_GET_CALLS_TOOLTIP = "Number Of MultiGet Calls";
    private static final String ROCKS_DB_STATISTICS_NUMBER_MULTI_GET_KEYS_READ_TOOLTIP = "Number Of Keys Read Via MultiGet Calls";
    private static final String ROCKS_DB_STATISTICS_NUMBER_MULTI_GET_BYTES_READ_TOOLTIP = "Number Of Bytes Received Via MultiGet Calls";



    /**
     * Row titles for the cache table; refresh passes each of these strings as both the title and
     * the tooltip.
     */
    private static final String CACHE_STATISTICS_USED_CACHE_SIZE = "Used Cache Size";
    private static final String CACHE_STATISTICS_CACHE_MISS = "Cache Miss";
    private static final String CACHE_STATISTICS_CACHE_HIT = "Cache Hit";
    private static final String CACHE_STATISTICS_HOT_DATA_CACHE_MISS = "Hot Data Cache Miss";
    private static final String CACHE_STATISTICS_OFFHEAP_CACHE_USED = "Used Off-Heap Cache";


    /**
     * Built in the constructor with this panel as its target; setSpace starts it and stopRefresh
     * stops it.
     */
    protected RefreshPanel refreshPanel;
    protected JFrame _parentFrame;
    /**
     * Null until setSpace finds that the remote admin is a StatisticsAdmin; refresh only touches
     * it when _isStatisticsAvailable is true, which can only happen after this is assigned.
     */
    private StatisticsAdmin stats;
    /**
     * Defaults to false, so refresh does nothing until setSpace confirms statistics are available.
     */
    private boolean _isStatisticsAvailable;
    private String _spaceName;
    /**
     * Used twice in refresh: as the filter list for getMetricSnapshots and as the start of every
     * key, for example "space_blobstore" + "_memtable-hit" gives "space_blobstore_memtable-hit".
     */
    protected final String blobStoreMetricsPrefix = "space_blobstore";
    /**
     * Chosen in setSpace from the handler property; decides both whether addTables shows the
     * RocksDB table and whether refresh fetches the RocksDB snapshot.
     */
    private boolean _displayRocksDbStats;

    private final BlobStoreTableModel _cacheStatisticsTableModel;
    private final BlobStoreTableModel _rocksDbStatisticsTableModel;
    /**
     * Vertical box in the centre of the panel; stays empty until setSpace calls addTables.
     */
    private final Box _tablesBox;

    private final BasicTable _rocksDbStatisticsTable;

    private final BasicTable _cacheStatisticsTable;

    /**
     * Both stay null when the matching property is absent; refresh then shows only the used value
     * instead of "used of total".
     */
    private Long _totalCacheSize;
    private Long _offHeapCacheMemoryThreshold;

    /**
     * Creates both tables but does not place them; they appear only when setSpace calls addTables,
     * so the panel shows just the refresh controls before that. setTableProperties must run after
     * each table is built because it reads the table's column model.
     */
    public BlobStoreStatisticsPanel(JFrame parentFrame, boolean enableStatisticsHistory) {
        _parentFrame = parentFrame;
        setBackground(Color.WHITE);
        setPreferredSize(new Dimension(800, 600));
        setBackground(Color.WHITE);
        setLayout(new BorderLayout());
        refreshPanel = new RefreshPanel(this, false);
        refreshPanel.setSelectedRefreshRate(3000);
        _rocksDbStatisticsTableModel = new BlobStoreTableModel();
        _rocksDbStatisticsTable = new BlobStoreTable(_rocksDbStatisticsTableModel);
        _cacheStatisticsTableModel = new BlobStoreTableModel();
        _cacheStatisticsTable = new BlobStoreTable(_cacheStatisticsTableModel);
        setTableProperties(_rocksDbStatisticsTable);
        setTableProperties(_cacheStatisticsTable);

        _tablesBox = new Box(BoxLayout.Y_AXIS);
        add(_tablesBox, BorderLayout.CENTER);
        add(refreshPanel, BorderLayout.NORTH);
    }

    /**
     * The cache pane is always added. When the RocksDB table is shown as well, the cache pane is
     * capped at 150 pixels high, so in the Y-axis box the RocksDB pane takes the remaining height.
     * The 10000 width sets no practical width limit. Each call adds new scroll panes to the box.
     */
    private void addTables(boolean displayRocksDbStats) {
        JScrollPane cacheStatisticsScrollPane = new JScrollPane(_cacheStatisticsTable);
        cacheStatisticsScrollPane.setBorder(BorderFactory.createTitledBorder("Cache Statistics"));
        _tablesBox.add(cacheStatisticsScrollPane);
        if (displayRocksDbStats) {
            cacheStatisticsScrollPane.setMaximumSize(new Dimension(10000, 150));
            cacheStatisticsScrollPane.setPreferredSize(new Dimension(10000, 150));
            JScrollPane rocksDbStatisticsScrollPane = new JScrollPane(_rocksDbStatisticsTable);
            rocksDbStatisticsScrollPane.setBorder(BorderFactory.createTitledBorder("RocksDB Statistics"));
            _tablesBox.add(rocksDbStatisticsScrollPane);
        }
    }

    /**
     * Assumes the model exposes at least two columns, name then value; getColumn throws if column
     * 0 or 1 is missing.
     */
    private void setTableProperties(JTable table) {
        JTableHeader header = table.getTableHeader();
        header.setReorderingAllowed(false);

        TableColumnModel tableColumnModel = table.getColumnModel();
        TableColumn nameColumn = tableColumnModel.getColumn(0);
        TableColumn valueColumn = tableColumnModel.getColumn(1);

        nameColumn.setPreferredWidth(135);
        valueColumn.setPreferredWidth(90);

        // With automatic column creation off, a structure change from the model does not rebuild
        // the columns, so the widths set above survive later row updates.
        table.setAutoCreateColumnsFromModel(false);
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Dragging a column border resizes only the adjacent column, keeping the total width of
        // the two columns fixed.
        table.setAutoResizeMode(JTable.AUTO_RESIZE_NEXT_COLUMN);
        table.setAutoscrolls(true);
    }


    /**
     * Reads the configuration once and prepares the panel for refresh. Property values are cast to
     * String and parsed with new Long, so a non-string value throws ClassCastException and a
     * non-numeric one throws NumberFormatException. Neither is caught here, so both reach the
     * caller. Only RemoteException is swallowed.
     */
    public void setSpace(IJSpace space, String spaceName) {

        try {
            IRemoteJSpaceAdmin admin = Repository.addSpaceAdminObjectToMap(space);
            _spaceName = spaceName;
            SpaceConfig spaceConfig = Repository.addSpaceConfigToMap(admin);
            Properties blobStoreProperties = spaceConfig.getBlobStoreProperties();
            Object blobStoreHandler = blobStoreProperties.get("blobStoreHandler");
            // The configured cache size and the off-heap threshold are kept as raw numbers here
            // and are formatted only at display time in refresh.
            String totalCacheSizeStr = (String) blobStoreProperties.get("space-config.engine.blobstore_cache_size");
            String offHeapCacheMemoryThresholdStr = (String) blobStoreProperties.get("off-heap-cache-memory-threshold");
            _totalCacheSize = totalCacheSizeStr == null ? null : new Long(totalCacheSizeStr);
            _offHeapCacheMemoryThreshold = offHeapCacheMemoryThresholdStr == null ? null : new Long(offHeapCacheMemoryThresholdStr);

            // Compares the handler object with an exact String, so any other value or type, or a
            // missing property, keeps the RocksDB table hidden.
            _displayRocksDbStats = blobStoreHandler != null && blobStoreHandler.equals("RocksDBBlobStoreHandler");
            if (_logger.isDebugEnabled()) {
                _logger.debug("> setSpace, blobStoreHandler=" + blobStoreHandler);
                _logger.debug("> setSpace, _displayRocksDbStats=" + _displayRocksDbStats);
            }
            // Runs before the statistics checks, so the tables are on screen even when the admin
            // lacks statistics support or the statistics filter is off; they just stay empty
            // because refresh then does nothing.
            addTables(_displayRocksDbStats);
            // Without a StatisticsAdmin, stats stays null and _isStatisticsAvailable stays false,
            // which keeps refresh idle.
            if (!(admin instanceof StatisticsAdmin)) {
                return;
            }
            stats = (StatisticsAdmin) admin;
            _isStatisticsAvailable = stats.isStatisticsAvailable();
            // The message dialog is modal, so setSpace blocks until the user closes it, and the
            // timer is never started on this path.
            if (!_isStatisticsAvailable) {
                String message = "Blob Store Statistics for Space \"" + spaceName + "\" not Available. " +
                        "Please Start the Statistics Filter.";
                JOptionPane.showMessageDialog(_parentFrame,
                        message,
                        "Blob Store Statistics",
                        JOptionPane.PLAIN_MESSAGE);

                return;
            } else {
                // Starts the timer only when it is stopped, so a running refresh cycle is not
                // started twice.
                if (refreshPanel.isStop()) {
                    refreshPanel.startStatusRuntime();
                }
            }
        } catch (RemoteException e) {
            // A remote failure ends setup silently; depending on where it was thrown, the tables
            // may already be added while statistics remain unavailable.
            return;
        }
    }

    /**
     * Rebuilds both tables from fresh server data on each call. Each wrapper carries a title, a
     * tooltip, the raw long and its display text. Row order follows insertion order in each list.
     */
    public void refresh() {

        try {
            if (_logger.isDebugEnabled()) {
                _logger.debug("> REFRESH, space name=" + _spaceName);
            }
            if (_isStatisticsAvailable) {

                // One snapshot call fetches every metric under the prefix. Each value is cast to
                // Long and unboxed, so a missing key gives null, then a NullPointerException in
                // the unboxing, which ends up in the generic catch below.
                if (_displayRocksDbStats) {
                    List<BasicWrapper> rocksDbStatisticsWrappersList = new ArrayList<BasicWrapper>();
                    Map<String, Object> blobStoreStatisticsMap = stats.getMetricSnapshots(Arrays.asList(blobStoreMetricsPrefix));
                    Long memtableHit = (Long) blobStoreStatisticsMap.get(blobStoreMetricsPrefix + "_memtable-hit");
                    Long memtableMiss = (Long) blobStoreStatisticsMap.get(blobStoreMetricsPrefix + "_memtable-miss");
                    Long getHitL0 = (Long) blobStoreStatisticsMap.get(blobStoreMetricsPrefix + "_get-hit-l0");
                    Long getHitL1 = (Long) blobStoreStatisticsMap.get(blobStoreMetricsPrefix + "_get-hit-l1");
                    Long getHitL2AndUp = (Long) blobStoreStatisticsMap.get(blobStoreMetricsPrefix + "_get-hit-l2-and-up");
                    Long numberKeysWritten = (Long) blobStoreStatisticsMap.get(blobStoreMetricsPrefix + "_number-keys-written");
                    Long numberKeysRead = (Long) blobStoreStatisticsMap.get(blobStoreMetricsPrefix + "_number-keys-read");
                    Long numberKeysUpdated = (Long) blobStoreStatisticsMap.get(blobStoreMetricsPrefix + "_number-keys-updated");
                    Long bytesWritten = (Long) blobStoreStatisticsMap.get(blobStoreMetricsPrefix + "_bytes-written");
                    Long bytesRead = (Long) blobStoreStatisticsMap.get(blobStoreMetricsPrefix + "_bytes-read");
                    Long iterBytesRead = (Long) blobStoreStatisticsMap.get(blobStoreMetricsPrefix + "_iter-bytes-read");
                    Long numberMultigetCalls = (Long) blobStoreStatisticsMap.get(blobStoreMetricsPrefix + "_number-multiget-calls");
                    Long numberMultigetKeysRead = (Long) blobStoreStatisticsMap.get(blobStoreMetricsPrefix + "_number-multiget-keys-read");
                    Long numberMultigetBytesRead = (Long) blobStoreStatisticsMap.get(blobStoreMetricsPrefix + "_number-multiget-bytes-read");
                    if (_logger.isDebugEnabled()) {
                        _logger.debug("> memtableHit=" + memtableHit);
                        _logger.debug("> memtableMiss=" + memtableMiss);
                        _logger.debug("> getHitL0=" + getHitL0);
                        _logger.debug("> getHitL1=" + getHitL1);
                        _logger.debug("> getHitL2AndUp=" + getHitL2AndUp);
                        _logger.debug("> numberKeysWritten=" + numberKeysWritten);
                        _logger.debug("> numberKeysRead=" + numberKeysRead);
                        _logger.debug("> numberKeysUpdated=" + numberKeysUpdated);
                        _logger.debug("> bytesWritten=" + bytesWritten);
                        _logger.debug("> bytesRead=" + bytesRead);
                        _logger.debug("> iterBytesRead=" + iterBytesRead);

                        _logger.debug("> numberMultigetCalls=" + numberMultigetCalls);
                        _logger.debug("> numberMultigetKeysRead=" + numberMultigetKeysRead);
                        _logger.debug("> numberMultigetBytesRead=" + numberMultigetBytesRead);

                        _logger.debug(numberMultigetBytesRead.getClass().getName());
                        _logger.debug("\n");
                    }
                    // Plain counts go through formatBigValue, which returns the display string
                    // directly.
                    rocksDbStatisticsWrappersList.add(new BlobStoreStatisticsWrapper(ROCKS_DB_STATISTICS_MEMTABLE_HIT, ROCKS_DB_STATISTICS_MEMTABLE_HIT_TOOLTIP, memtableHit.longValue(), JSpaceUIUtils.formatBigValue(memtableHit.longValue())));
                    rocksDbStatisticsWrappersList.add(new BlobStoreStatisticsWrapper(ROCKS_DB_STATISTICS_MEMTABLE_MISS, ROCKS_DB_STATISTICS_MEMTABLE_MISS_TOOLTIP, memtableMiss.longValue(), JSpaceUIUtils.formatBigValue(memtableMiss.longValue())));
                    rocksDbStatisticsWrappersList.add(new BlobStoreStatisticsWrapper(ROCKS_DB_STATISTICS_GET_HIT_L0, ROCKS_DB_STATISTICS_GET_HIT_L0_TOOLTIP, getHitL0.longValue(), JSpaceUIUtils.formatBigValue(getHitL0.longValue())));
                    rocksDbStatisticsWrappersList.add(new BlobStoreStatisticsWrapper(ROCKS_DB_STATISTICS_GET_HIT_L1, ROCKS_DB_STATISTICS_GET_HIT_L1_TOOLTIP, getHitL1.longValue(), JSpaceUIUtils.formatBigValue(getHitL1.longValue())));
                    rocksDbStatisticsWrappersList.add(new BlobStoreStatisticsWrapper(ROCKS_DB_STATISTICS_GET_HIT_L2_AND_UP, ROCKS_DB_STATISTICS_GET_HIT_L2_AND_UP_TOOLTIP, getHitL2AndUp.longValue(), JSpaceUIUtils.formatBigValue(getHitL2AndUp.longValue())));
                    rocksDbStatisticsWrappersList.add(new BlobStoreStatisticsWrapper(ROCKS_DB_STATISTICS_NUMBER_KEYS_WRITTEN, ROCKS_DB_STATISTICS_NUMBER_KEYS_WRITTEN_TOOLTIP, numberKeysWritten.longValue(), JSpaceUIUtils.formatBigValue(numberKeysWritten.longValue())));
                    rocksDbStatisticsWrappersList.add(new BlobStoreStatisticsWrapper(ROCKS_DB_STATISTICS_NUMBER_KEYS_READ, ROCKS_DB_STATISTICS_NUMBER_KEYS_READ_TOOLTIP, numberKeysRead.longValue(), JSpaceUIUtils.formatBigValue(numberKeysRead.longValue())));
                    rocksDbStatisticsWrappersList.add(new BlobStoreStatisticsWrapper(ROCKS_DB_STATISTICS_NUMBER_KEYS_UPDATED, ROCKS_DB_STATISTICS_NUMBER_KEYS_UPDATED_TOOLTIP, numberKeysUpdated.longValue(), JSpaceUIUtils.formatBigValue(numberKeysUpdated.longValue())));

                    // Byte counts go through formatBytesBigValue instead, and its FormattedValue's
                    // toString supplies the display text.
                    JSpaceUIUtils.FormattedValue bytesWrittenFormattedValue = JSpaceUIUtils.formatBytesBigValue(bytesWritten.longValue());
                    rocksDbStatisticsWrappersList.add(new BlobStoreStatisticsWrapper(ROCKS_DB_STATISTICS_BYTES_WRITTEN, ROCKS_DB_STATISTICS_BYTES_WRITTEN_TOOLTIP, bytesWritten.longValue(), bytesWrittenFormattedValue.toString()));

                    JSpaceUIUtils.FormattedValue bytesReadFormattedValue = JSpaceUIUtils.formatBytesBigValue(bytesRead.longValue());
                    rocksDbStatisticsWrappersList.add(new BlobStoreStatisticsWrapper(ROCKS_DB_STATISTICS_BYTES_READ, ROCKS_DB_STATISTICS_BYTES_READ_TOOLTIP, bytesRead.longValue(), bytesReadFormattedValue.toString()));

                    JSpaceUIUtils.FormattedValue iterBytesReadFormattedValue = JSpaceUIUtils.formatBytesBigValue(iterBytesRead.longValue());
                    rocksDbStatisticsWrappersList.add(new BlobStoreStatisticsWrapper(ROCKS_DB_STATISTICS_ITER_BYTES_READ, ROCKS_DB_STATISTICS_ITER_BYTES_READ_TOOLTIP, iterBytesRead.longValue(), iterBytesReadFormattedValue.toString()));

                    rocksDbStatisticsWrappersList.add(new BlobStoreStatisticsWrapper(ROCKS_DB_STATISTICS_NUMBER_MULTI_GET_CALLS, ROCKS_DB_STATISTICS_NUMBER_MULTI_GET_CALLS_TOOLTIP, numberMultigetCalls.longValue(), JSpaceUIUtils.formatBigValue(numberMultigetCalls.longValue())));
                    rocksDbStatisticsWrappersList.add(new BlobStoreStatisticsWrapper(ROCKS_DB_STATISTICS_NUMBER_MULTI_GET_KEYS_READ, ROCKS_DB_STATISTICS_NUMBER_MULTI_GET_KEYS_READ_TOOLTIP, numberMultigetKeysRead.longValue(), JSpaceUIUtils.formatBigValue(numberMultigetKeysRead.longValue())));

                    JSpaceUIUtils.FormattedValue numberMultigetBytesReadFormattedValue = JSpaceUIUtils.formatBytesBigValue(numberMultigetBytesRead.longValue());
                    rocksDbStatisticsWrappersList.add(new BlobStoreStatisticsWrapper(ROCKS_DB_STATISTICS_NUMBER_MULTI_GET_BYTES_READ, ROCKS_DB_STATISTICS_NUMBER_MULTI_GET_BYTES_READ_TOOLTIP, numberMultigetBytesRead.longValue(), numberMultigetBytesReadFormattedValue.toString()));


                    // Replaces the RocksDB rows with the new list only after all fourteen rows are
                    // built, so a failure partway leaves the previous rows on screen.
                    _rocksDbStatisticsTableModel.setWrappersList(rocksDbStatisticsWrappersList, true);
                }
                // The cache section runs whether or not RocksDB statistics are shown; a null
                // holder or null blob-store statistics skips it and leaves the previous cache rows
                // in place.
                StatisticsHolder statisticsHolder = stats.getHolder();
                if (statisticsHolder != null) {
                    BlobStoreStatistics blobStoreStatistics = statisticsHolder.getBlobStoreStatistics();
                    if (blobStoreStatistics != null) {
                        // Capacity matches the five cache rows added below.
                        List<BasicWrapper> cacheStatisticsWrappersList = new ArrayList<BasicWrapper>(5);
                        long cacheMissCount = blobStoreStatistics.getCacheMissCount();
                        long cacheHitCount = blobStoreStatistics.getCacheHitCount();
                        long usedCacheSize = blobStoreStatistics.getCacheSize();
                        long offHeapCacheUsedBytes = blobStoreStatistics.getOffHeapCacheUsedBytes();
                        long hotDataCacheMissCount = blobStoreStatistics.getHotDataCacheMissCount();

                        if (_logger.isDebugEnabled()) {
                            _logger.debug("> cacheMissCount=" + cacheMissCount);
                            _logger.debug("> cacheHitCount=" + cacheHitCount);
                            _logger.debug("> usedCacheSize=" + usedCacheSize);
                            _logger.debug("> offHeapCacheUsedBytes=" + offHeapCacheUsedBytes);
                            _logger.debug("> hotDataCacheMissCount=" + hotDataCacheMissCount);

                            _logger.debug("\n");
                        }
                        cacheStatisticsWrappersList.add(new BlobStoreStatisticsWrapper(CACHE_STATISTICS_CACHE_HIT, CACHE_STATISTICS_CACHE_HIT, cacheHitCount, JSpaceUIUtils.formatBigValue(cacheHitCount)));
                        cacheStatisticsWrappersList.add(new BlobStoreStatisticsWrapper(CACHE_STATISTICS_CACHE_MISS, CACHE_STATISTICS_CACHE_MISS, cacheMissCount, JSpaceUIUtils.formatBigValue(cacheMissCount)));
                        cacheStatisticsWrappersList.add(new BlobStoreStatisticsWrapper(CACHE_STATISTICS_HOT_DATA_CACHE_MISS, CACHE_STATISTICS_HOT_DATA_CACHE_MISS, hotDataCacheMissCount, JSpaceUIUtils.formatBigValue(hotDataCacheMissCount)));
                        // The row shows used versus configured total when a total was configured,
                        // for example "1,000 of 5,000" depending on formatBigValue's formatting.
                        // _totalCacheSize comes from the blob store properties read in setSpace.
                        String val = JSpaceUIUtils.formatBigValue(usedCacheSize);
                        String usedCacheFullStr = _totalCacheSize == null ? val : val + " of " + JSpaceUIUtils.formatBigValue(_totalCacheSize.longValue());
                        cacheStatisticsWrappersList.add(new BlobStoreStatisticsWrapper(CACHE_STATISTICS_USED_CACHE_SIZE, CACHE_STATISTICS_USED_CACHE_SIZE, usedCacheSize, usedCacheFullStr));
                        // Off-heap usage is a byte count, so it uses the bytes formatter. When a
                        // threshold was configured, the threshold is appended the same way, giving
                        // "used of threshold" text.
                        JSpaceUIUtils.FormattedValue offHeapCacheUsedBytesFormattedValue = JSpaceUIUtils.formatBytesBigValue(offHeapCacheUsedBytes);
                        String offHeapCacheUsedBytesFullStr = _offHeapCacheMemoryThreshold == null ? offHeapCacheUsedBytesFormattedValue.toString() : offHeapCacheUsedBytesFormattedValue.toString() + " of " + JSpaceUIUtils.formatBytesBigValue(_offHeapCacheMemoryThreshold.longValue());

                        cacheStatisticsWrappersList.add(new BlobStoreStatisticsWrapper(CACHE_STATISTICS_OFFHEAP_CACHE_USED, CACHE_STATISTICS_OFFHEAP_CACHE_USED, offHeapCacheUsedBytes, offHeapCacheUsedBytesFullStr));
                        _cacheStatisticsTableModel.setWrappersList(cacheStatisticsWrappersList, true);
                    }
                }
            }
        } catch (NoSuchObjectException e) {
            if (_logger.isDebugEnabled()) {
                _logger.debug(e.toString(), e);
            }
        } catch (ConnectException e) {
            if (_logger.isDebugEnabled()) {
                _logger.debug(e.toString(), e);
            }
        } catch (ConnectIOException e) {
            if (_logger.isDebugEnabled()) {
                _logger.debug(e.toString(), e);
            }
        } catch (Exception e) {
            if (_logger.isDebugEnabled()) {
                _logger.debug(e.toString(), e);
            }
            if (!isExceptionShown) {
                SpaceBrowser.showException(e.toString(), e);
                isExceptionShown = true;
            }
        }
    }

    /**
     * Always reports false; the refresh cycle is tracked by refreshPanel, not by this panel.
     */
    public boolean isRunning() {
        return false;
    }

    /**
     * Empty body; refreshing is started by setSpace through refreshPanel.
     */
    public void start() {

    }

    /**
     * Empty body; use stopRefresh to halt the refresh timer.
     */
    public void stop() {

    }

    /**
     * Empty body; the flag passed in has no effect on this panel.
     */
    public void setInvokeRefresh(boolean invokeRefresh) {

    }

    /**
     * Guards against a null refreshPanel before stopping its timer; the constructor always assigns
     * it, but the field is protected and can be changed.
     */
    public void stopRefresh() {
        if (refreshPanel != null) {
            refreshPanel.stopStatusRuntime();
        }
    }


}
