/*
 * Swing table whose header clicks sort its model by the clicked column, converted from view to
 * model index so sorting still works after columns are moved.
 */
package com.mileren.admin.ui.views.utils;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTable;

/**
 * Table over a {@link BasicSortableTableModel}; clicking a column header sorts by that column.
 */
public class BasicTable extends JTable {

    static final long serialVersionUID = -7009418733451203958L;

    public BasicTable(final BasicSortableTableModel tableModel) {
        super(tableModel);
        getTableHeader().addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                int column = convertColumnIndexToModel(getTableHeader().columnAtPoint(e.getPoint()));
                // columnAtPoint gives -1 outside any column; such clicks are ignored.
                if (column >= 0)
                    tableModel.sortByColumn(column);
            }
        });
    }
}
