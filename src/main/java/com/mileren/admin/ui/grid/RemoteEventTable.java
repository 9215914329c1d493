/*
 * A panel with a JTable over a list of EventRow, filled from remote events. The
 * BasicEventConsumer, built with the subclass's event descriptor, calls notify for each event of
 * the services registered through addService; the subclass's createRow decides whether and how the
 * event is shown. Rows are appended on the event thread, after which the tab icon is set and
 * observers are told of the change. Clicking the table or Clear All removes the icon, and Clear
 * All also empties the list. The model puts a Time column in front of the subclass's columns.
 */
package com.mileren.admin.ui.grid;

import com.mileren.admin.ui.util.UIHelper;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Date;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

import net.jini.config.Configuration;
import net.jini.core.lookup.ServiceID;
import net.jini.core.lookup.ServiceItem;

import org.jini.rio.event.BasicEventConsumer;
import org.jini.rio.event.EventDescriptor;
import org.jini.rio.event.RemoteServiceEvent;
import org.jini.rio.event.RemoteServiceEventListener;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base of the bottom event tables: registers for one kind of remote event with each service it is
 * given, lists the events it accepts (newest last) and flags its tab while there are unseen ones.
 */
abstract class RemoteEventTable extends JPanel implements RemoteServiceEventListener {
    static final long serialVersionUID = -3130848011606553047L;

    static final Logger LOGGER = LoggerFactory.getLogger("com.mileren.admin.ui");

    private final BasicEventConsumer _eventConsumer;
    /**
     * Copy-on-write, so getNumEvents can count from any thread while the event thread appends or
     * clears.
     */
    private final List<EventRow> _rows = new CopyOnWriteArrayList<EventRow>();
    private final EventTableModel _model;
    private final JTable _table;
    /**
     * The code also copes with a null icon: the tab is then never flagged.
     */
    private final ImageIcon _newItemIcon = UIHelper.getImageIcon("com/mileren/admin/ui/images/error.gif");
    private final Observatory _observatory = new Observatory();
    private JTabbedPane _tabbedPane;
    private Component _tabComponent;

    /**
     * A row: the deployment the event belongs to (may be null) and the cells after the time.
     */
    static class EventRow {
        /**
         * The time the row was created in createRow, not a time carried by the event.
         */
        final Date when = new Date();
        final String opStringName;
        final Object[] cells;

        /**
         * cells are the visible columns after Time, in column order; opStringName is kept for
         * counting and is not shown by itself.
         */
        EventRow(String opStringName, Object... cells) {
            this.opStringName = opStringName;
            this.cells = cells;
        }
    }

    RemoteEventTable(Configuration config, EventDescriptor descriptor, String[] columnNames) throws Exception {
        super(new BorderLayout());
        // The consumer calls back this table's notify; nothing is received until addService
        // registers a service.
        _eventConsumer = new BasicEventConsumer(descriptor, this, config);
        _model = new EventTableModel(columnNames);
        _table = new JTable(_model);
        _table.setBackground(Color.WHITE);
        // Any click on the table counts as having seen the new events.
        _table.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                clearTabIcon();
            }
        });
        JScrollPane scroller = new JScrollPane(_table);
        scroller.getViewport().setBackground(Color.WHITE);
        add(scroller, BorderLayout.CENTER);

        JButton clear = new JButton("Clear All");
        clear.setToolTipText("Clear all events");
        clear.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                _rows.clear();
                // A whole-table change, since every row is gone; observers are told so that counts
                // based on getNumEvents are read again.
                _model.fireTableDataChanged();
                clearTabIcon();
                _observatory.stateChange();
            }
        });
        JPanel buttons = new JPanel();
        buttons.add(clear);
        add(buttons, BorderLayout.SOUTH);
    }

    /**
     * The row for an event of this table, or null to ignore the event.
     */
    abstract EventRow createRow(RemoteServiceEvent event);

    /**
     * Until this is called no tab is flagged; tabComponent must be the component that
     * indexOfComponent finds in the tabbed pane.
     */
    public void setTab(JTabbedPane tabbedPane, Component tabComponent) {
        _tabbedPane = tabbedPane;
        _tabComponent = tabComponent;
    }

    public void addObserver(Observer observer) {
        _observatory.addObserver(observer);
    }

    public void addService(ServiceItem item) {
        _eventConsumer.register(item);
    }

    public void removeService(ServiceID serviceID) {
        _eventConsumer.deregister(serviceID);
    }

    public void terminate() {
        _eventConsumer.terminate();
    }

    /**
     * Events listed for the given deployment.
     */
    public int getNumEvents(String opStringName) {
        int count = 0;
        for (EventRow row : _rows) {
            // A null name matches no row, not even rows whose deployment is null.
            if (opStringName != null && opStringName.equals(row.opStringName))
                count++;
        }
        return count;
    }

    public void notify(RemoteServiceEvent event) {
        final EventRow row;
        try {
            // A failing createRow is logged and the event dropped, so the consumer never sees the
            // exception.
            row = createRow(event);
        } catch (Exception e) {
            if (LOGGER.isWarnEnabled())
                LOGGER.warn("Reading remote event " + event, e);
            return;
        }
        if (row == null)
            return;
        // The list and the model are changed only on the event thread, so the table's row count
        // and the insert event stay in step.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                _rows.add(row);
                // The new row is the last one: after the fifth event rows 4 to 4 are announced.
                _model.fireTableRowsInserted(_rows.size() - 1, _rows.size() - 1);
                // The index is looked up each time because tabs may move or be removed; -1 means
                // the component is not a tab and nothing is flagged.
                if (_newItemIcon != null && _tabbedPane != null && _tabbedPane.indexOfComponent(_tabComponent) >= 0)
                    _tabbedPane.setIconAt(_tabbedPane.indexOfComponent(_tabComponent), _newItemIcon);
                _observatory.stateChange();
            }
        });
    }

    private void clearTabIcon() {
        if (_tabbedPane != null && _tabbedPane.indexOfComponent(_tabComponent) >= 0)
            _tabbedPane.setIconAt(_tabbedPane.indexOfComponent(_tabComponent), null);
    }

    class Observatory extends Observable {
        /**
         * setChanged is needed first, or Observable sends nothing to its observers.
         */
        void stateChange() {
            setChanged();
            notifyObservers();
        }
    }

    class EventTableModel extends AbstractTableModel {
        static final long serialVersionUID = 2613574113604331952L;
        private final String[] _columnNames;

        EventTableModel(String[] columnNames) {
            _columnNames = columnNames;
        }

        public int getRowCount() {
            return _rows.size();
        }

        public int getColumnCount() {
            // One more than the subclass's names for the Time column: three names give four
            // columns.
            return _columnNames.length + 1;
        }

        @Override
        public String getColumnName(int column) {
            return column == 0 ? "Time" : _columnNames[column - 1];
        }

        public Object getValueAt(int row, int column) {
            EventRow eventRow = _rows.get(row);
            // Column 0 shows the time; column c shows cells[c - 1].
            return column == 0 ? eventRow.when.toString() : eventRow.cells[column - 1];
        }
    }
}
