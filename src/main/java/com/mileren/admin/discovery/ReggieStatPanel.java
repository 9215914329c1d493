/*
 * Shows the discovery history a RecordingDiscoveryListener keeps, as a table under a one-line
 * summary. refresh copies the listener's records into _records, counts the open ones and reloads
 * the table model, which reads its rows straight from that list. It runs once on construction and
 * on each Refresh click, so the view is a snapshot that does not follow later events by itself.
 * getDialog wraps the panel in a non-modal dialog so it can stay open beside the console.
 */
package com.mileren.admin.discovery;

import com.mileren.admin.ui.util.EscapeDialog;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

/**
 * Discovery statistics: every lookup service discovered since the console started, when it was
 * discovered and when (if ever) it was discarded.
 */
public class ReggieStatPanel extends JPanel {

    static final long serialVersionUID = -5096418937251349735L;

    private static final String[] COLUMN_NAMES = {"Lookup Service", "Groups", "Service ID", "Discovered", "Discarded"};

    private final RecordingDiscoveryListener _listener;
    private final long _startTime;
    private final JLabel _summaryLabel = new JLabel();
    private final SimpleDateFormat _dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Replaced as a whole by refresh, never changed in place; the table model reads whichever list
     * is current.
     */
    private List<RecordingDiscoveryListener.Record> _records = new ArrayList<RecordingDiscoveryListener.Record>();

    private final AbstractTableModel _tableModel = new AbstractTableModel() {
        public int getRowCount() {
            return _records.size();
        }

        public int getColumnCount() {
            return COLUMN_NAMES.length;
        }

        @Override
        public String getColumnName(int column) {
            return COLUMN_NAMES[column];
        }

        public Object getValueAt(int row, int column) {
            RecordingDiscoveryListener.Record record = _records.get(row);
            switch (column) {
                case 0: return record.getLocator();
                // Joins the groups with commas, so {"a", "b"} shows "a, b". The public group, the
                // empty name, adds nothing visible.
                case 1: {
                    String[] groups = record.getGroups();
                    StringBuilder text = new StringBuilder();
                    for (int i = 0; i < groups.length; i++) {
                        if (i > 0)
                            text.append(", ");
                        text.append(groups[i]);
                    }
                    return text.toString();
                }
                case 2: return record.getServiceID();
                case 3: return format(record.getDiscoveredTime());
                // The Discarded column stays blank while the record is open.
                default: return record.isActive() ? "" : format(record.getDiscardedTime());
            }
        }
    };

    public ReggieStatPanel(long startTime, RecordingDiscoveryListener listener) {
        super(new BorderLayout(4, 4));
        _startTime = startTime;
        _listener = listener;
        setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
        JButton refreshButton = new JButton("Refresh");
        refreshButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                refresh();
            }
        });
        JPanel buttonsPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttonsPanel.add(refreshButton);
        add(_summaryLabel, BorderLayout.NORTH);
        add(new JScrollPane(new JTable(_tableModel)), BorderLayout.CENTER);
        add(buttonsPanel, BorderLayout.SOUTH);
        refresh();
    }

    private String format(long time) {
        // Shows the absolute time plus whole seconds since start, rounded down: 65432 ms after
        // start shows "(+65 s)".
        return _dateFormat.format(new Date(time)) + " (+" + (time - _startTime) / 1000 + " s)";
    }

    private void refresh() {
        // Without a listener the table is simply empty.
        _records = _listener == null ? new ArrayList<RecordingDiscoveryListener.Record>() : _listener.getRecords();
        int active = 0;
        for (RecordingDiscoveryListener.Record record : _records) {
            if (record.isActive())
                active++;
        }
        // Discarded is the total minus the open records. With 5 records of which 2 are open, it
        // reads "5 discoveries, 3 discarded, 2 lookup services discovered now".
        _summaryLabel.setText("Since " + _dateFormat.format(new Date(_startTime)) + ": " + _records.size()
                + " discoveries, " + (_records.size() - active) + " discarded, " + active + " lookup services discovered now");
        // The row count may have changed, so the whole table is reloaded.
        _tableModel.fireTableDataChanged();
    }

    public static JDialog getDialog(JFrame frame, long startTime, RecordingDiscoveryListener listener) {
        JDialog dialog = new EscapeDialog(frame, "Discovery Statistics", false);
        dialog.getContentPane().add(new ReggieStatPanel(startTime, listener));
        dialog.setSize(760, 360);
        dialog.setLocationRelativeTo(frame);
        return dialog;
    }
}
