/*
 * Shows the notify templates of one type in a read-only table under a title line. displayTemplates
 * builds the column names and every row on the calling thread, then passes both to the Swing event
 * thread, which sets the title and replaces the whole table model at once. clear empties the table
 * the same way. The first three columns are fixed, and one column follows for each property name
 * of the type description, so each row's values are matched to columns by position.
 */
package com.torvelio.tools.spacebrowser;

import com.mileren.internal.metadata.ITypeDesc;
import com.torvelio.core.admin.TemplateInfo;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

import net.jini.core.lease.Lease;

/**
 * The notify templates registered for the data type selected in a runtime panel, one row each:
 * its UID, expiration, FIFO flag and the value it matches for each property (* matches any).
 */
public class TemplatesInfoPanel extends JPanel {

    static final long serialVersionUID = 1L;

    /**
     * Overriding isCellEditable keeps every cell read-only, so the table only displays what
     * setDataVector last gave it.
     */
    private final DefaultTableModel _model = new DefaultTableModel() {
        static final long serialVersionUID = 1L;

        @Override
        public boolean isCellEditable(int row, int column) {
            return false;
        }
    };
    /**
     * A single space keeps the label's height while no templates are shown; clear puts it back.
     */
    private final JLabel _titleLabel = new JLabel(" ");

    public TemplatesInfoPanel(JFrame parentFrame) {
        super(new BorderLayout());
        JTable table = new JTable(_model);
        // Column order is fixed because rows are filled by position.
        table.getTableHeader().setReorderingAllowed(false);
        JScrollPane tablePane = new JScrollPane(table);
        tablePane.setBorder(BorderFactory.createTitledBorder("Notify Templates"));
        add(_titleLabel, BorderLayout.NORTH);
        add(tablePane, BorderLayout.CENTER);
    }

    /**
     * @param typeDesc the type's description, for the property names; may be null
     */
    public void displayTemplates(final String className, ITypeDesc typeDesc, final List<TemplateInfo> templates) {
        final List<String> columns = new ArrayList<String>();
        columns.add("Template UID");
        columns.add("Expires");
        columns.add("FIFO");
        // Without a type description no property columns are added, and each row holds only the
        // three fixed cells.
        String[] propertyNames = typeDesc == null ? new String[0] : typeDesc.getPropertiesNames();
        for (String propertyName : propertyNames)
            columns.add(propertyName);
        final List<Object[]> rows = new ArrayList<Object[]>();
        for (TemplateInfo template : templates) {
            Object[] row = new Object[columns.size()];
            row[0] = template.getUID();
            // Lease.FOREVER marks a template that never expires; any other value is read as
            // milliseconds since the epoch and shown through Date.toString.
            row[1] = template.getExpirationTime() == Lease.FOREVER ? "Never" : new Date(template.getExpirationTime()).toString();
            row[2] = template.isFIFO() ? "Yes" : "No";
            Object[] values = template.getValues();
            for (int i = 0; i < propertyNames.length; i++) {
                // Values are read by position; a missing array, or one shorter than the property
                // list, yields null for the rest, shown as *. Example: three properties and values
                // {5} give the cells 5, *, *.
                Object value = values != null && i < values.length ? values[i] : null;
                row[3 + i] = value == null ? "*" : String.valueOf(value);
            }
            rows.add(row);
        }
        // Rows are built off the event thread, and only the model and label are touched inside
        // invokeLater, as Swing components must be changed on the event thread.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                _titleLabel.setText(templates.size() + " notify templates of " + className);
                // setDataVector replaces both columns and rows, so the column set can change from
                // one type to the next.
                _model.setDataVector(rows.toArray(new Object[rows.size()][]), columns.toArray());
            }
        });
    }

    public void clear() {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                _titleLabel.setText(" ");
                _model.setRowCount(0);
            }
        });
    }
}
