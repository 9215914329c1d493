/*
 * Lists a space's client connections in a read-only, sortable table. initPanel stores the MBean
 * server connection and the space, then calls refresh. refresh does nothing until
 * setInvokeRefresh(true) has been called. Once enabled, it reads the connections on the calling
 * thread through collectConnections and readConnections, then hands the list to the event thread,
 * where showConnections rebuilds the columns and rows. collectConnections and readConnections are
 * protected so that a subclass with isShowMember set can gather the connections of several members
 * into one table.
 */
package com.torvelio.tools.spacebrowser;

import com.torvelio.core.IJSpace;
import com.torvelio.tools.IRefreshable;
import com.torvelio.tools.spacebrowser.utils.InstancesInfoBox;
import com.torvelio.tools.spacebrowser.utils.RefreshPanel;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

import javax.management.MBeanServerConnection;
import javax.management.ObjectName;
import javax.management.openmbean.CompositeData;
import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The client connections of a space, read over JMX from the MBean the space's container registers
 * for it: <code>com.mileren:type=SpaceConnections,name=&lt;space name&gt;</code>, whose attribute
 * <code>Connections</code> is a CompositeData[] with one entry per connection. The table shows
 * one column per item of the entries.
 */
public class SpaceConnectionsPanel extends JPanel implements IRefreshable {

    static final long serialVersionUID = 1L;

    protected static final Logger _logger = LoggerFactory.getLogger("com.mileren.admin.ui.spacebrowser");
    /**
     * Heading of the extra first column, present only when _isShowMember is set.
     */
    private static final String MEMBER_COLUMN = "Space";

    /** The connections of one space, or why they could not be read. */
    protected static class SpaceConnections {
        final String memberName;
        /**
         * Starts empty so that a failed read still yields an entry that showConnections can loop
         * over without a null check; the failure field holds the message instead.
         */
        CompositeData[] connections = new CompositeData[0];
        String failure;

        protected SpaceConnections(String memberName) {
            this.memberName = memberName;
        }
    }

    private final boolean _isShowMember;
    private final DefaultTableModel _model = new DefaultTableModel() {
        static final long serialVersionUID = 1L;

        @Override
        public boolean isCellEditable(int row, int column) {
            // The table is for viewing only, so no cell can be edited.
            return false;
        }
    };
    /**
     * A single space rather than empty text keeps the label one line tall while there is nothing
     * to report.
     */
    private final JLabel _statusLabel = new JLabel(" ");
    private final InstancesInfoBox _infoBox = new InstancesInfoBox("connection");
    /**
     * Set by initPanel and read by refresh, which may run on another thread.
     */
    private volatile MBeanServerConnection _mBeanServerConnection;
    private volatile IJSpace _space;
    private volatile boolean _isInvokeRefresh;
    private volatile boolean _isRunning;

    public SpaceConnectionsPanel(SpaceBrowser spaceBrowser) {
        this(spaceBrowser, false);
    }

    /**
     * @param isShowMember true adds a column naming the space of each connection
     */
    protected SpaceConnectionsPanel(SpaceBrowser spaceBrowser, boolean isShowMember) {
        super(new BorderLayout());
        _isShowMember = isShowMember;
        JTable table = new JTable(_model);
        table.setAutoCreateRowSorter(true);
        table.getTableHeader().setReorderingAllowed(false);
        JPanel tablePanel = new JPanel(new BorderLayout());
        tablePanel.setBorder(BorderFactory.createTitledBorder("Client Connections"));
        tablePanel.add(_statusLabel, BorderLayout.NORTH);
        tablePanel.add(new JScrollPane(table), BorderLayout.CENTER);
        tablePanel.add(_infoBox, BorderLayout.SOUTH);
        add(new RefreshPanel(this, true), BorderLayout.NORTH);
        add(tablePanel, BorderLayout.CENTER);
    }

    /**
     * Shows the connections of the given space, read through the given connection to its
     * container's MBean server; a null connection means JMX is off for the container.
     */
    public void initPanel(MBeanServerConnection mBeanServerConnection, IJSpace space) {
        _mBeanServerConnection = mBeanServerConnection;
        _space = space;
        refresh();
    }

    protected List<SpaceConnections> collectConnections() {
        List<SpaceConnections> result = new ArrayList<SpaceConnections>();
        IJSpace space = _space;
        // memberName is null because a single space gets no member column.
        if (space != null)
            result.add(readConnections(null, _mBeanServerConnection, space.getName()));
        return result;
    }

    protected static SpaceConnections readConnections(String memberName, MBeanServerConnection connection, String spaceName) {
        SpaceConnections spaceConnections = new SpaceConnections(memberName);
        // A null connection is not treated as an error: the entry carries an explanation that ends
        // up in the status label.
        if (connection == null) {
            spaceConnections.failure = "JMX is not enabled for the container of " + spaceName;
            return spaceConnections;
        }
        try {
            // quote escapes the space name, so characters such as commas or equals signs cannot
            // break the object name's key list.
            ObjectName objectName = new ObjectName("com.mileren:type=SpaceConnections,name=" + ObjectName.quote(spaceName));
            // Checking registration first turns a missing MBean into a readable message instead of
            // an exception. Any other failure, including a value that is not a CompositeData[], is
            // logged at debug level and reported the same way.
            if (connection.isRegistered(objectName))
                spaceConnections.connections = (CompositeData[]) connection.getAttribute(objectName, "Connections");
            else
                spaceConnections.failure = "No connection information is registered for " + spaceName;
        } catch (Exception e) {
            if (_logger.isDebugEnabled())
                _logger.debug(e.toString(), e);
            spaceConnections.failure = "Reading the connections of " + spaceName + " failed: " + e;
        }
        return spaceConnections;
    }

    public void refresh() {
        if (!_isInvokeRefresh)
            return;
        // Reading happens on the caller's thread, so the remote calls stay off the event thread
        // unless refresh itself is called there; only the display step is queued.
        final List<SpaceConnections> allConnections = collectConnections();
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                showConnections(allConnections);
            }
        });
    }

    private void showConnections(List<SpaceConnections> allConnections) {
        // The columns are the union of the item names of all entries, in the order first met,
        // after the member column. For example, entries with items {client, host} and {host, pid}
        // give client, host, pid.
        List<String> columns = new ArrayList<String>();
        if (_isShowMember)
            columns.add(MEMBER_COLUMN);
        StringBuilder failures = new StringBuilder();
        for (SpaceConnections spaceConnections : allConnections) {
            // Failures from several members are joined with "; " into the one status line.
            if (spaceConnections.failure != null)
                failures.append(failures.length() == 0 ? "" : "; ").append(spaceConnections.failure);
            for (CompositeData connection : spaceConnections.connections) {
                for (String item : connection.getCompositeType().keySet()) {
                    if (!columns.contains(item))
                        columns.add(item);
                }
            }
        }
        int rowCount = 0;
        // setDataVector with no rows replaces both the columns and the old rows before the new
        // rows are added.
        _model.setDataVector(new Object[0][], columns.toArray());
        for (SpaceConnections spaceConnections : allConnections) {
            for (CompositeData connection : spaceConnections.connections) {
                Object[] row = new Object[columns.size()];
                for (int i = 0; i < row.length; i++) {
                    String column = columns.get(i);
                    // An entry that lacks an item another entry has gets an empty cell for that
                    // column.
                    row[i] = _isShowMember && i == 0 ? spaceConnections.memberName
                            : connection.containsKey(column) ? connection.get(column) : null;
                }
                _model.addRow(row);
                rowCount++;
            }
        }
        _statusLabel.setText(failures.length() == 0 ? " " : failures.toString());
        _infoBox.setCount(rowCount);
    }

    /**
     * These flags are only stored and returned here; whether refresh runs depends on
     * _isInvokeRefresh instead.
     */
    public boolean isRunning() {
        return _isRunning;
    }

    public void start() {
        _isRunning = true;
    }

    public void stop() {
        _isRunning = false;
    }

    public void setInvokeRefresh(boolean invokeRefresh) {
        _isInvokeRefresh = invokeRefresh;
    }
}
