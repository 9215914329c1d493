/*
 * Shows spaces in a sortable table, one SpaceViewWrapper per row, held in SpacesViewTableModel's
 * synchronized list so that any thread may add or remove spaces while the table is notified on the
 * event thread. A Swing timer calls refresh every REFRESH_INTERVAL milliseconds while polling is
 * on and the panel is showing. refresh snapshots the rows and the shown columns, lets a pool
 * thread read each wrapper's remote figures, then fires a row update on the event thread. Each
 * wrapper reads only the figures its shown columns need, and getValue turns the stored figures
 * into cell values.
 */
package com.torvelio.tools.spacebrowser;

import com.mileren.admin.ui.AdminUIThreadPool;
import com.mileren.admin.ui.MainUI;
import com.mileren.admin.ui.grid.Repository;
import com.mileren.cluster.activeelection.SpaceMode;
import com.mileren.internal.jvm.JVMInfoProvider;
import com.mileren.internal.jvm.JVMStatistics;
import com.torvelio.core.IJSpace;
import com.torvelio.core.admin.ContainerConfig;
import com.torvelio.core.admin.IInternalRemoteJSpaceAdmin;
import com.torvelio.core.admin.IRemoteJSpaceAdmin;
import com.torvelio.core.admin.SpaceConfig;
import com.torvelio.core.admin.SpaceRuntimeInfo;
import com.torvelio.core.admin.StatisticsAdmin;
import com.torvelio.core.filters.StatisticsContext;
import com.torvelio.tools.PrimaryBackupIndicationListener;
import com.torvelio.tools.spacebrowser.statistics.space_operations.ISpaceStatistics;
import com.torvelio.tools.spacebrowser.utils.InstancesInfoBox;
import com.torvelio.tools.spacebrowser.utils.JSpaceUIUtils;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.Icon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.table.AbstractTableModel;

import net.jini.core.lookup.ServiceID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Table of spaces, one row each, with the columns of ISpacesView that the user picks from the
 * header's popup menu. While refreshing is on, the counts, statistics and JVM figures are polled
 * every few seconds. Double-clicking a row selects the space in the space browser.
 */
public class SpacesViewPanel extends JPanel implements ISpacesView {

    static final long serialVersionUID = 1L;

    private static final Logger _logger = LoggerFactory.getLogger("com.mileren.admin.ui.spacebrowser");
    /**
     * In milliseconds, so the timer fires every three seconds.
     */
    private static final int REFRESH_INTERVAL = 3000;
    /**
     * Bytes per megabyte, used to convert the used-memory figure.
     */
    private static final int MB = 1024 * 1024;

    /**
     * STATISTICS_COLUMNS and STATISTICS_CODES are paired by index, so both lists must keep the
     * same length and order; for example, the eighth column, CN_STAT_EXECUTE, takes the eighth
     * code.
     */
    private static final List<String> STATISTICS_COLUMNS = Arrays.asList(CN_STAT_WRITE, CN_STAT_UPDATE, CN_STAT_READ,
            CN_STAT_TAKE, CN_STAT_NOTIFY_SENT, CN_STAT_NOTIFY_ACK, CN_STAT_NOTIFY_REGISTRATION, CN_STAT_EXECUTE);
    private static final Integer[] STATISTICS_CODES = { ISpaceStatistics.OC_BEFORE_WRITE, ISpaceStatistics.OC_BEFORE_UPDATE,
            ISpaceStatistics.OC_BEFORE_READ, ISpaceStatistics.OC_BEFORE_TAKE, ISpaceStatistics.OC_BEFORE_NOTIFY_TRIGGER,
            ISpaceStatistics.OC_AFTER_NOTIFY_TRIGGER, ISpaceStatistics.OC_BEFORE_NOTIFY, ISpaceStatistics.OC_BEFORE_EXECUTE };

    /** column to the metric the space reports it as, read through StatisticsAdmin.getMetricSnapshots */
    private static final Map<String, String> METRIC_COLUMNS = new HashMap<String, String>();
    static {
        // refresh requests metric snapshots for the prefixes space_replication_ and space_mirror_,
        // and each metric name here begins with one of them.
        METRIC_COLUMNS.put(CN_REPLICATION_REDO_LOG, "space_replication_redo-log-size");
        METRIC_COLUMNS.put(CN_REPLICATION_REDO_LOG_EXTERNAL_STORAGE_PACKET_COUNT, "space_replication_redo-log-external-storage-packets");
        METRIC_COLUMNS.put(CN_REPLICATION_REDO_LOG_EXTERNAL_STORAGE_SPACE_USED, "space_replication_redo-log-external-storage-space-used");
        METRIC_COLUMNS.put(CN_REPLICATION_REDO_LOG_MEMORY_PACKET_COUNT, "space_replication_redo-log-memory-packets");
        METRIC_COLUMNS.put(CN_MIRROR_TOTAL_OPERATIONS, "space_mirror_total-operations");
        METRIC_COLUMNS.put(CN_MIRROR_SUCCESSFUL_OPERATIONS, "space_mirror_successful-operations");
        METRIC_COLUMNS.put(CN_MIRROR_FAILED_OPERATIONS, "space_mirror_failed-operations");
        METRIC_COLUMNS.put(CN_MIRROR_IN_PROGRESS_OPERATIONS, "space_mirror_in-progress-operations");
        METRIC_COLUMNS.put(CN_MIRROR_DISCARDED_OPERATIONS, "space_mirror_discarded-operations");
    }

    // before the table, which reads the columns when it is built
    private List<String> _columnNames = new ArrayList<String>(Arrays.asList(DEFAULT_COLUMN_NAMES));
    /**
     * Built before _table, which takes this model in its constructor.
     */
    protected final SpacesViewTableModel _spacesViewTableModel = new SpacesViewTableModel();
    private final JTable _table = new JTable(_spacesViewTableModel);
    private final InstancesInfoBox _infoBox = new InstancesInfoBox("space");
    private final JFrame _parentFrame;
    private volatile boolean _isInvokeRefresh;
    /**
     * Keeps refresh to one pass at a time; calls made while a pass is running return at once
     * instead of queueing.
     */
    private final AtomicBoolean _isRefreshing = new AtomicBoolean();

    /**
     * One space shown in the view, with the figures its last refresh read.
     */
    public static class SpaceViewWrapper {
        private final IJSpace _spaceProxy;
        private final IRemoteJSpaceAdmin _spaceAdmin;
        private final ServiceID _serviceID;
        private final SpaceConfig _spaceConfig;
        private final ContainerConfig _containerConfig;
        private final boolean _isSecuredSpace;

        /**
         * These figures are written by refresh on a pool thread and read by getValue on the event
         * thread; volatile makes each new value visible there.
         */
        private volatile Integer _objectsCount;
        private volatile Integer _objectsDelta;
        private volatile Integer _templatesCount;
        private volatile String _suspendType = "";
        private volatile Double _usedMemory;
        private volatile Double _usedCpu;
        /**
         * The previous JVM sample, used only inside refresh to work out CPU use between two
         * samples.
         */
        private JVMStatistics _lastJvmStatistics;
        /**
         * Guarded by its own lock, because refresh replaces its contents while getValue reads it.
         */
        private final Map<String, Long> _operationCounts = new HashMap<String, Long>();
        /**
         * Replaced whole on each read rather than changed in place.
         */
        private volatile Map<String, Object> _metrics = new HashMap<String, Object>();

        SpaceViewWrapper(IJSpace spaceProxy, IRemoteJSpaceAdmin spaceAdmin, ServiceID serviceID, SpaceConfig spaceConfig,
                         ContainerConfig containerConfig, boolean isSecuredSpace) {
            _spaceProxy = spaceProxy;
            _spaceAdmin = spaceAdmin;
            _serviceID = serviceID;
            _spaceConfig = spaceConfig;
            _containerConfig = containerConfig;
            _isSecuredSpace = isSecuredSpace;
        }

        public IJSpace getSpaceProxy() {
            return _spaceProxy;
        }

        public IRemoteJSpaceAdmin getSpaceAdmin() {
            return _spaceAdmin;
        }

        public ServiceID getServiceID() {
            return _serviceID;
        }

        public SpaceConfig getSpaceConfig() {
            return _spaceConfig;
        }

        public ContainerConfig getContainerConfig() {
            return _containerConfig;
        }

        public boolean isSecuredSpace() {
            return _isSecuredSpace;
        }

        public String getSpaceName() {
            // Falls back to the proxy's name when the space's config was not available.
            return _spaceConfig != null ? _spaceConfig.getSpaceName() : _spaceProxy.getName();
        }

        public String getContainerName() {
            return _containerConfig.containerName;
        }

        public String getJiniGroup() {
            return _containerConfig.lookupGroups;
        }

        public boolean isClustered() {
            // Without a config, the space counts as not clustered.
            return _spaceConfig != null && _spaceConfig.getClusterInfo().isClustered();
        }

        boolean isPersistentLRU() {
            // True only for a config that is persistent and has the cache policy string "0"; such
            // spaces skip the count reads unless the main window asks for them.
            return _spaceConfig != null && _spaceConfig.isPersistent() && "0".equals(_spaceConfig.getCachePolicy());
        }

        private SpaceMode getSpaceMode() {
            return PrimaryBackupIndicationListener.getInstance().getSpaceMode(_serviceID);
        }

        /**
         * Reads the figures the given columns show; a figure that cannot be read is left empty.
         */
        void refresh(List<String> columns, boolean isCountPersistentLRU) {
            // Only figures whose columns are shown are read, so hidden columns cost no remote
            // calls.
            if (columns.contains(CN_OBJECTS_COUNT) || columns.contains(CN_OBJECTS_DELTA_INDICATION)
                    || columns.contains(CN_TEMPLATES_COUNT)) {
                // Matching spaces get blank count cells unless the main window's setting asks for
                // counts.
                if (isPersistentLRU() && !isCountPersistentLRU) {
                    _objectsCount = _objectsDelta = _templatesCount = null;
                } else {
                    try {
                        SpaceRuntimeInfo runtimeInfo = _spaceAdmin.getRuntimeInfo();
                        int objects = 0, templates = 0;
                        // The runtime info carries counts per entry class, and these loops sum
                        // them into totals.
                        for (Integer count : runtimeInfo.m_NumOFEntries)
                            objects += count;
                        for (Integer count : runtimeInfo.m_NumOFTemplates)
                            templates += count;
                        // The first read after a start or a failure shows a delta of 0. After
                        // that, the delta is the change since the last pass; for example, 120
                        // objects and then 150 gives 30.
                        _objectsDelta = _objectsCount == null ? Integer.valueOf(0) : Integer.valueOf(objects - _objectsCount);
                        _objectsCount = objects;
                        _templatesCount = templates;
                    } catch (Exception e) {
                        debug(e);
                        // On failure all three figures go blank, and the next good read starts the
                        // delta over from 0.
                        _objectsCount = _objectsDelta = _templatesCount = null;
                    }
                }
            }
            if (!Collections.disjoint(columns, STATISTICS_COLUMNS)) {
                // The map is filled completely before it is swapped in under the lock, so getValue
                // never sees it half-filled.
                Map<String, Long> operationCounts = new HashMap<String, Long>();
                try {
                    // If the admin offers no statistics, or they are off, the map stays empty and
                    // the statistics cells go blank.
                    if (_spaceAdmin instanceof StatisticsAdmin && ((StatisticsAdmin) _spaceAdmin).isStatisticsAvailable()) {
                        Map<Integer, StatisticsContext> statistics = ((StatisticsAdmin) _spaceAdmin).getStatistics(STATISTICS_CODES);
                        for (int i = 0; i < STATISTICS_CODES.length; i++) {
                            StatisticsContext context = statistics.get(STATISTICS_CODES[i]);
                            // A code missing from the returned map counts as 0 rather than blank.
                            operationCounts.put(STATISTICS_COLUMNS.get(i), context == null ? 0L : context.getCurrentCount());
                        }
                    }
                } catch (Exception e) {
                    debug(e);
                }
                synchronized (_operationCounts) {
                    _operationCounts.clear();
                    _operationCounts.putAll(operationCounts);
                }
            }
            if (!Collections.disjoint(columns, METRIC_COLUMNS.keySet())) {
                try {
                    // Any failure, including an admin that does not implement StatisticsAdmin,
                    // leaves an empty map and therefore blank cells.
                    _metrics = ((StatisticsAdmin) _spaceAdmin).getMetricSnapshots(Arrays.asList("space_replication_", "space_mirror_"));
                } catch (Exception e) {
                    debug(e);
                    _metrics = new HashMap<String, Object>();
                }
            }
            if (columns.contains(CN_USED_MEMORY) || columns.contains(CN_USED_CPU)) {
                try {
                    // the space's JVM, asked through the proxy or else through the admin
                    Object jvmInfoProvider = _spaceProxy instanceof JVMInfoProvider ? _spaceProxy : _spaceAdmin;
                    JVMStatistics jvmStatistics = ((JVMInfoProvider) jvmInfoProvider).getJVMStatistics();
                    // Heap bytes divided by MB; for example, 268435456 bytes gives 256.0.
                    _usedMemory = (double) jvmStatistics.getMemoryHeapUsed() / MB;
                    // CPU use needs two samples, so the first pass after a start leaves the cell
                    // blank.
                    _usedCpu = _lastJvmStatistics == null ? null : jvmStatistics.computeCpuPerc(_lastJvmStatistics) * 100;
                    _lastJvmStatistics = jvmStatistics;
                } catch (Exception e) {
                    debug(e);
                    // _lastJvmStatistics keeps its old sample, so the next good read still
                    // measures from it.
                    _usedMemory = _usedCpu = null;
                }
            }
            if (columns.contains(CN_SUSPEND_TYPE)) {
                try {
                    _suspendType = SpaceBrowser.getSuspendTypeName((IInternalRemoteJSpaceAdmin) _spaceAdmin);
                } catch (Exception e) {
                    debug(e);
                    // On failure the cell shows empty text.
                    _suspendType = "";
                }
            }
        }

        /**
         * The value the given column shows for this space.
         */
        Object getValue(String columnName) {
            // Statistics are read under the same lock that refresh uses; a column not read yet
            // returns null.
            if (STATISTICS_COLUMNS.contains(columnName)) {
                synchronized (_operationCounts) {
                    return _operationCounts.get(columnName);
                }
            }
            if (columnName.equals(CN_SPACE_ICON))
                return JSpaceUIUtils.getSpaceIcon(JSpaceUIUtils.getSpaceModeValue(getSpaceMode()), _isSecuredSpace, _serviceID);
            if (columnName.equals(CN_SPACE_NAME))
                return getSpaceName();
            if (columnName.equals(CN_CONTAINER_NAME))
                return getContainerName();
            if (columnName.equals(CN_OBJECTS_COUNT))
                return _objectsCount;
            if (columnName.equals(CN_OBJECTS_DELTA_INDICATION))
                return _objectsDelta;
            if (columnName.equals(CN_TEMPLATES_COUNT))
                return _templatesCount;
            if (columnName.equals(CN_HOST_NAME))
                return _containerConfig.containerHostName;
            if (columnName.equals(CN_JINI_GROUP))
                return getJiniGroup();
            if (columnName.equals(CN_LOCATORS))
                return _spaceProxy.getURL().getProperty("locators");
            if (columnName.equals(CN_ZONES)) {
                // Zones are looked up in the Repository by service ID and joined with commas; with
                // no ID or no zones, the cell shows empty text.
                Set<String> zones = _serviceID == null ? null : Repository.getInstance().getServiceZones(_serviceID);
                StringBuilder text = new StringBuilder();
                if (zones != null) {
                    for (Iterator<String> iterator = zones.iterator(); iterator.hasNext();) {
                        text.append(iterator.next());
                        if (iterator.hasNext())
                            text.append(",");
                    }
                }
                return text.toString();
            }
            if (columnName.equals(CN_SCHEMA_NAME))
                return _spaceConfig == null ? null : _spaceConfig.getSchemaName();
            if (columnName.equals(CN_IS_PERSISTENT))
                return _spaceConfig == null ? null : Boolean.valueOf(_spaceConfig.isPersistent());
            if (columnName.equals(CN_IS_CLUSTERED))
                return Boolean.valueOf(isClustered());
            if (columnName.equals(CN_IS_PRIMARY)) {
                SpaceMode mode = getSpaceMode();
                // a space outside any cluster acts alone, as a primary
                return Boolean.valueOf(mode == null ? !isClustered() : mode == SpaceMode.PRIMARY);
            }
            // Missing figures stay blank instead of being formatted.
            if (columnName.equals(CN_USED_MEMORY))
                return _usedMemory == null ? null : JSpaceUIUtils.formatWith2DigitsAfterFloat(_usedMemory);
            if (columnName.equals(CN_USED_CPU))
                return _usedCpu == null ? null : JSpaceUIUtils.formatWith1DigitAfterFloat(_usedCpu);
            if (columnName.equals(CN_SUSPEND_TYPE))
                return _suspendType;
            // replication and mirror figures, blank when the space reports none
            return METRIC_COLUMNS.containsKey(columnName) ? _metrics.get(METRIC_COLUMNS.get(columnName)) : null;
        }
    }

    public SpacesViewPanel(JFrame parentFrame) {
        this(parentFrame, false);
    }

    /**
     * @param isInvokeRefresh true starts polling at once
     */
    public SpacesViewPanel(JFrame parentFrame, boolean isInvokeRefresh) {
        super(new BorderLayout());
        _parentFrame = parentFrame;
        // When true, the timer starts polling on its first tick without any call to
        // setInvokeRefresh.
        _isInvokeRefresh = isInvokeRefresh;
        _table.setAutoCreateRowSorter(true);
        _table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        _table.getTableHeader().setReorderingAllowed(false);
        // Both press and release are passed on, because platforms differ in which of the two
        // reports the popup trigger; showColumnsPopup ignores the other one.
        _table.getTableHeader().addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                showColumnsPopup(e);
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                showColumnsPopup(e);
            }
        });
        _table.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                int row = _table.rowAtPoint(e.getPoint());
                // Only a double click on a row, with the main window as parent, selects the space
                // there.
                if (e.getClickCount() == 2 && row >= 0 && _parentFrame instanceof MainUI) {
                    // The row is converted from view to model order, because the row sorter may
                    // have reordered the rows.
                    SpaceViewWrapper wrapper = _spacesViewTableModel.getWrapperAt(_table.convertRowIndexToModel(row));
                    if (wrapper != null && wrapper.getServiceID() != null)
                        ((MainUI) _parentFrame).selectSpaceNode(wrapper.getServiceID());
                }
            }
        });
        add(new JScrollPane(_table), BorderLayout.CENTER);
        add(_infoBox, BorderLayout.SOUTH);

        // A Swing timer fires on the event thread; when polling is off or the panel is hidden, the
        // tick does nothing.
        Timer refreshTimer = new Timer(REFRESH_INTERVAL, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (_isInvokeRefresh && isShowing())
                    refresh();
            }
        });
        refreshTimer.start();
    }

    private void showColumnsPopup(MouseEvent e) {
        if (!e.isPopupTrigger())
            return;
        JPopupMenu popup = new JPopupMenu();
        // the icon and name columns are always shown
        for (final String columnName : ALL_COLUMN_NAMES) {
            // These two columns are fixed in setColumnNames, so they get no menu item.
            if (columnName.equals(CN_SPACE_ICON) || columnName.equals(CN_SPACE_NAME))
                continue;
            // The delta column is listed under its full name in the menu.
            final JCheckBoxMenuItem item = new JCheckBoxMenuItem(
                    columnName.equals(CN_OBJECTS_DELTA_INDICATION) ? CN_OBJECTS_DELTA_INDICATION_FULL_NAME : columnName,
                    _columnNames.contains(columnName));
            item.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent event) {
                    // The new list starts from the current columns. setColumnNames sorts it back
                    // into ALL_COLUMN_NAMES order, and refresh fills the added column without
                    // waiting for the timer.
                    List<String> columns = new ArrayList<String>(_columnNames);
                    if (item.isSelected())
                        columns.add(columnName);
                    else
                        columns.remove(columnName);
                    setColumnNames(columns);
                    refresh();
                }
            });
            popup.add(item);
        }
        popup.show(e.getComponent(), e.getX(), e.getY());
    }

    /**
     * Shows the given columns, in the order of ALL_COLUMN_NAMES; unknown names are ignored.
     */
    public void setColumnNames(List<String> columnNames) {
        // A null list leaves only the icon and name columns.
        if (columnNames == null)
            columnNames = Collections.emptyList();
        final List<String> columns = new ArrayList<String>();
        // Walking ALL_COLUMN_NAMES fixes the order and drops unknown names and duplicates,
        // whatever the caller passed.
        for (String columnName : ALL_COLUMN_NAMES) {
            if (columnNames.contains(columnName) || columnName.equals(CN_SPACE_ICON) || columnName.equals(CN_SPACE_NAME))
                columns.add(columnName);
        }
        runOnEventThread(new Runnable() {
            public void run() {
                // The list is replaced, not changed, on the event thread, so a refresh that
                // already took the old list keeps using it unchanged.
                _columnNames = columns;
                _spacesViewTableModel.fireTableStructureChanged();
                // Rebuilding the structure recreates the table's columns and resets their widths,
                // so the first column is capped at 30 pixels again each time.
                _table.getColumnModel().getColumn(0).setMaxWidth(30);
            }
        });
    }

    public String[] getColumnNames() {
        // Reads whichever list is current and returns a copy as an array.
        return _columnNames.toArray(new String[_columnNames.size()]);
    }

    public void setInvokeRefresh(boolean isInvokeRefresh) {
        _isInvokeRefresh = isInvokeRefresh;
    }

    /**
     * Re-reads the figures of all spaces in the background and redraws the table.
     */
    public void refresh() {
        // Only the caller that flips the flag from false to true starts a pass.
        if (!_isRefreshing.compareAndSet(false, true))
            return;
        // Snapshots are taken on the caller's thread: a copy of the rows and the current column
        // list. Changes made after this affect only the next pass.
        final List<SpaceViewWrapper> wrappers = getAllSpaces();
        final List<String> columns = _columnNames;
        // Read here rather than on the pool thread; without a MainUI parent, persistent LRU spaces
        // are not counted.
        final boolean isCountPersistentLRU = _parentFrame instanceof MainUI
                && ((MainUI) _parentFrame).isRetrieveRuntimeForPersistentLRUSpace();
        AdminUIThreadPool.getThreadPool().execute(new Runnable() {
            public void run() {
                try {
                    for (SpaceViewWrapper wrapper : wrappers)
                        wrapper.refresh(columns, isCountPersistentLRU);
                } finally {
                    // The flag is reset even if a wrapper throws, so polling is not blocked for
                    // good.
                    _isRefreshing.set(false);
                    runOnEventThread(new Runnable() {
                        public void run() {
                            // A single update event covers all rows after the pass.
                            _spacesViewTableModel.fireRowsUpdated();
                        }
                    });
                }
            }
        });
    }

    /**
     * Adds a space, or replaces the row of a space with the same service ID.
     */
    public void addSpace(IJSpace spaceProxy, IRemoteJSpaceAdmin spaceAdmin, ServiceID spaceID, SpaceConfig spaceConfig,
                         ContainerConfig containerConfig, boolean isSecuredSpace) {
        // A new wrapper starts with blank figures until the next pass reads them.
        _spacesViewTableModel.addWrapper(new SpaceViewWrapper(spaceProxy, spaceAdmin, spaceID, spaceConfig,
                containerConfig, isSecuredSpace));
    }

    public void removeSpace(ServiceID spaceID) {
        // A null or unknown ID removes nothing.
        _spacesViewTableModel.removeWrapper(spaceID);
    }

    /**
     * Removes all rows.
     */
    public void clear() {
        _spacesViewTableModel.clear();
    }

    public List<SpaceViewWrapper> getAllSpaces() {
        return _spacesViewTableModel.getWrappers();
    }

    public IRemoteJSpaceAdmin getSpaceAdminObject(ServiceID spaceID) {
        SpaceViewWrapper wrapper = _spacesViewTableModel.getWrapper(spaceID);
        return wrapper == null ? null : wrapper.getSpaceAdmin();
    }

    public String getJndiURL(ServiceID spaceID) {
        SpaceViewWrapper wrapper = _spacesViewTableModel.getWrapper(spaceID);
        return wrapper == null ? null : wrapper.getContainerConfig().jndiUrl;
    }

    public boolean isPersistentLRUSpace(ServiceID spaceID) {
        SpaceViewWrapper wrapper = _spacesViewTableModel.getWrapper(spaceID);
        return wrapper != null && wrapper.isPersistentLRU();
    }

    public boolean isMirrorService(ServiceID spaceID) {
        SpaceViewWrapper wrapper = _spacesViewTableModel.getWrapper(spaceID);
        return wrapper != null && wrapper.getSpaceConfig() != null && wrapper.getSpaceConfig().isMirrorServiceEnabled();
    }

    private static void runOnEventThread(Runnable runnable) {
        // On the event thread the change runs inline, in step with the caller; from any other
        // thread it is queued.
        if (SwingUtilities.isEventDispatchThread())
            runnable.run();
        else
            SwingUtilities.invokeLater(runnable);
    }

    private static void debug(Exception e) {
        if (_logger.isDebugEnabled())
            _logger.debug(e.toString(), e);
    }

    /**
     * The rows, one per space; any thread may read or change them.
     */
    protected class SpacesViewTableModel extends AbstractTableModel {
        static final long serialVersionUID = 1L;

        /**
         * The list locks single calls by itself; the loops and check-then-act steps below hold its
         * lock explicitly.
         */
        private final List<SpaceViewWrapper> _wrappers = Collections.synchronizedList(new ArrayList<SpaceViewWrapper>());

        public SpaceViewWrapper getWrapperAt(int row) {
            synchronized (_wrappers) {
                return row >= 0 && row < _wrappers.size() ? _wrappers.get(row) : null;
            }
        }

        SpaceViewWrapper getWrapper(ServiceID spaceID) {
            synchronized (_wrappers) {
                for (SpaceViewWrapper wrapper : _wrappers) {
                    // A null ID matches no row, so spaces added without an ID are always appended
                    // and cannot later be found or removed by ID.
                    if (spaceID != null && spaceID.equals(wrapper.getServiceID()))
                        return wrapper;
                }
            }
            return null;
        }

        List<SpaceViewWrapper> getWrappers() {
            synchronized (_wrappers) {
                return new ArrayList<SpaceViewWrapper>(_wrappers);
            }
        }

        void addWrapper(SpaceViewWrapper wrapper) {
            synchronized (_wrappers) {
                // getWrapper takes the same lock again, which Java's reentrant monitors allow;
                // replacing in place keeps the row's position.
                int row = _wrappers.indexOf(getWrapper(wrapper.getServiceID()));
                if (row >= 0)
                    _wrappers.set(row, wrapper);
                else
                    _wrappers.add(wrapper);
            }
            fireDataChanged();
        }

        void removeWrapper(ServiceID spaceID) {
            _wrappers.remove(getWrapper(spaceID));
            fireDataChanged();
        }

        void clear() {
            _wrappers.clear();
            fireDataChanged();
        }

        /**
         * The list changes at once, on the caller's thread; the table learns of it on the event
         * thread.
         */
        private void fireDataChanged() {
            runOnEventThread(new Runnable() {
                public void run() {
                    fireTableDataChanged();
                    _infoBox.setCount(getRowCount());
                }
            });
        }

        /**
         * Called after each refresh pass; the row sorter always exists because the table was set
         * to create one. The update is skipped when the sorter's row count differs from the
         * list's, for example 5 against 6 just after an add.
         */
        void fireRowsUpdated() {
            // rows added or removed meanwhile reach the sorter with their own, still queued event
            if (getRowCount() > 0 && _table.getRowSorter().getModelRowCount() == getRowCount())
                fireTableRowsUpdated(0, getRowCount() - 1);
        }

        public int getRowCount() {
            return _wrappers.size();
        }

        public int getColumnCount() {
            // Follows _columnNames, so replacing that list needs fireTableStructureChanged, as
            // setColumnNames does.
            return _columnNames.size();
        }

        @Override
        public String getColumnName(int column) {
            return _columnNames.get(column);
        }

        /**
         * The declared classes choose JTable's renderers and sorting: icons are drawn as images,
         * booleans as check boxes, and counts are sorted as numbers rather than text.
         */
        @Override
        public Class<?> getColumnClass(int column) {
            String columnName = _columnNames.get(column);
            if (columnName.equals(CN_SPACE_ICON))
                return Icon.class;
            if (columnName.equals(CN_IS_PERSISTENT) || columnName.equals(CN_IS_CLUSTERED) || columnName.equals(CN_IS_PRIMARY))
                return Boolean.class;
            if (columnName.equals(CN_OBJECTS_COUNT) || columnName.equals(CN_OBJECTS_DELTA_INDICATION)
                    || columnName.equals(CN_TEMPLATES_COUNT))
                return Integer.class;
            return STATISTICS_COLUMNS.contains(columnName) ? Long.class : Object.class;
        }

        public Object getValueAt(int row, int column) {
            SpaceViewWrapper wrapper = getWrapperAt(row);
            // A row past the end, which can occur while an add or remove event is still queued,
            // shows blank.
            return wrapper == null ? null : wrapper.getValue(_columnNames.get(column));
        }
    }
}
