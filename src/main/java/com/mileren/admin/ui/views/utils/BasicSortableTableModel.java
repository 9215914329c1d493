package com.mileren.admin.ui.views.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * Table model over a list of {@link BasicWrapper} rows, sortable by any column. Subclasses name
 * the columns, give the cell values and compare two rows for a column. The add and remove methods
 * fire no events; removeRow, clear, sortAllRows and setWrappersList do.
 */
public abstract class BasicSortableTableModel extends AbstractTableModel {

    static final long serialVersionUID = -2455301880427232542L;

    protected String[] columnNames;

    /**
     * Single calls are atomic; a check followed by an access locks the list itself.
     */
    private final List<BasicWrapper> _wrappers = Collections.synchronizedList(new ArrayList<BasicWrapper>());
    /** Serializes list replacements; never taken by the readers. */
    private final Object _updateLock = new Object();
    /**
     * -1 means unsorted, and rows then stay in the order they were added.
     */
    private int _sortColumn = -1;
    private boolean _ascending = true;

    protected abstract void initColumnNames();

    public abstract Object getCellValue(BasicWrapper wrapper, int column);

    protected abstract int compareWrappers(BasicWrapper wrapper1, BasicWrapper wrapper2, int colIndex, boolean ascending);

    private String[] getColumnNames() {
        // initColumnNames must set columnNames, or callers get null.
        if (columnNames == null)
            initColumnNames();
        return columnNames;
    }

    public int getColumnCount() {
        return getColumnNames().length;
    }

    @Override
    public String getColumnName(int column) {
        return getColumnNames()[column];
    }

    public int getRowCount() {
        return _wrappers.size();
    }

    public Object getValueAt(int row, int column) {
        BasicWrapper wrapper = getWrapperAt(row);
        // A row that disappeared between the count and this read is shown as empty.
        return wrapper == null ? "" : getCellValue(wrapper, column);
    }

    /**
     * Null when the row is outside the table.
     */
    public BasicWrapper getWrapperAt(int row) {
        // Locking the list makes the bounds check and the get see the same size.
        synchronized (_wrappers) {
            return row >= 0 && row < _wrappers.size() ? _wrappers.get(row) : null;
        }
    }

    public int getWrapperIndex(BasicWrapper wrapper) {
        return _wrappers.indexOf(wrapper);
    }

    public boolean containsWrapper(BasicWrapper wrapper) {
        return _wrappers.contains(wrapper);
    }

    public void addWrapper(BasicWrapper wrapper) {
        _wrappers.add(wrapper);
    }

    public boolean removeWrapper(BasicWrapper wrapper) {
        return _wrappers.remove(wrapper);
    }

    public BasicWrapper removeWrapperAt(int row) {
        synchronized (_wrappers) {
            return row >= 0 && row < _wrappers.size() ? _wrappers.remove(row) : null;
        }
    }

    public void removeRow(int row) {
        if (removeWrapperAt(row) != null)
            fireTableRowsDeleted(row, row);
    }

    public void clear() {
        // Taking the update lock keeps this from interleaving with a setWrappersList in progress.
        synchronized (_updateLock) {
            _wrappers.clear();
            fireTableDataChanged();
        }
    }

    /**
     * A click on the header of the sorted column reverses the order; another column sorts
     * ascending.
     */
    public void sortByColumn(int column) {
        // E.g. sorted by column 2 ascending: clicking 2 gives descending, clicking 3 gives column
        // 3 ascending.
        _ascending = column != _sortColumn || !_ascending;
        _sortColumn = column;
        sortAllRows();
    }

    public void sortAllRows() {
        sort();
        fireTableDataChanged();
    }

    private boolean sort() {
        // An unsorted table keeps its order; false tells callers that no row moved.
        if (_sortColumn < 0)
            return false;
        synchronized (_wrappers) {
            Collections.sort(_wrappers, new Comparator<BasicWrapper>() {
                public int compare(BasicWrapper w1, BasicWrapper w2) {
                    return compareWrappers(w1, w2, _sortColumn, _ascending);
                }
            });
        }
        return true;
    }

    /**
     * Replaces the rows. With updateChangedOnly, rows are matched by equals: rows that are gone are
     * deleted, new rows appended and only the rows whose values changed (compareRuntimeDetails) are
     * replaced, so the selection survives a refresh. Otherwise the whole list is swapped.
     */
    public void setWrappersList(List<BasicWrapper> wrappers, boolean updateChangedOnly) {
        synchronized (_updateLock) {
            if (!updateChangedOnly) {
                synchronized (_wrappers) {
                    _wrappers.clear();
                    _wrappers.addAll(wrappers);
                }
                // Fires a full data change even when the table is unsorted.
                sortAllRows();
                return;
            }
            // Walks backwards, so a removal does not shift indexes still to be checked; each
            // deletion is fired with the index the row had at that moment.
            for (int index = _wrappers.size() - 1; index >= 0; index--) {
                if (!wrappers.contains(_wrappers.get(index))) {
                    _wrappers.remove(index);
                    fireTableRowsDeleted(index, index);
                }
            }
            for (BasicWrapper wrapper : wrappers) {
                int index = _wrappers.indexOf(wrapper);
                if (index < 0) {
                    _wrappers.add(wrapper);
                    index = _wrappers.size() - 1;
                    fireTableRowsInserted(index, index);
                } else if (!_wrappers.get(index).compareRuntimeDetails(wrapper)) {
                    _wrappers.set(index, wrapper);
                    fireTableRowsUpdated(index, index);
                }
            }
            // Sorting may move any row, so every row is reported as updated instead of as moved.
            if (sort() && _wrappers.size() > 0)
                fireTableRowsUpdated(0, _wrappers.size() - 1);
        }
    }
}
