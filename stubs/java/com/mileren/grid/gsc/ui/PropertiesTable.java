/* Stand-in for the grid's properties table component (not served by any registry); written from its callers. */
package com.mileren.grid.gsc.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * A two-column table of key/value pairs, optionally editable.
 */
public class PropertiesTable extends JPanel {
    static final long serialVersionUID = 1L;

    private final DefaultTableModel _model;
    private final JTable _table;

    public PropertiesTable(boolean editable, Color background) {
        this(editable, background, new String[]{"Name", "Value"});
    }

    public PropertiesTable(final boolean editable, Color background, String[] columnNames) {
        super(new BorderLayout());
        _model = new DefaultTableModel(columnNames, 0) {
            @Override
            public boolean isCellEditable(int row, int column) {
                return editable;
            }
        };
        _table = new JTable(_model);
        JScrollPane scrollPane = new JScrollPane(_table);
        scrollPane.getViewport().setBackground(background);
        add(scrollPane, BorderLayout.CENTER);
    }

    /** Replaces the rows with the map's entries, sorted by key. */
    public void setMap(Map<String, String> map) {
        clearTable();
        if (map != null) {
            for (Map.Entry<String, String> entry : new TreeMap<String, String>(map).entrySet())
                addMapping(entry.getKey(), entry.getValue());
        }
    }

    public void setProperties(Properties properties) {
        Map<String, String> map = new TreeMap<String, String>();
        if (properties != null) {
            for (String key : properties.stringPropertyNames())
                map.put(key, properties.getProperty(key));
        }
        setMap(map);
    }

    /** The rows as properties; a null key or value counts as "". */
    public Properties getProperties() {
        Properties properties = new Properties();
        for (int row = 0; row < _model.getRowCount(); row++) {
            Object key = _model.getValueAt(row, 0);
            Object value = _model.getValueAt(row, 1);
            properties.setProperty(key == null ? "" : key.toString(), value == null ? "" : value.toString());
        }
        return properties;
    }

    public void addMapping(String key, String value) {
        _model.addRow(new Object[]{key, value});
    }

    public void removeSelectedRow() {
        int row = _table.getSelectedRow();
        if (row >= 0)
            _model.removeRow(row);
    }

    public void stopCellEditing() {
        if (_table.getCellEditor() != null)
            _table.getCellEditor().stopCellEditing();
    }

    public void clearTable() {
        stopCellEditing();
        _model.setRowCount(0);
    }
}
