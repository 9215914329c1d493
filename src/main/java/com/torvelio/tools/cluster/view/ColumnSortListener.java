package com.torvelio.tools.cluster.view;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableModel;

/**
 * Header mouse listener that sorts the rows of a DefaultTableModel by the clicked column. A second
 * click on the same column reverses the order. Comparable values of one class are compared
 * directly, anything else by its text.
 */
public class ColumnSortListener extends MouseAdapter {

	private int _sortedColumn;
	private boolean _ascending = true;

	public ColumnSortListener() {
		// -1 means no column is sorted yet, so the first click on any column sorts ascending.
		this(-1);
	}

	/**
	 * @param sortedColumn the model column the rows are already sorted by, ascending
	 */
	public ColumnSortListener(int sortedColumn) {
		_sortedColumn = sortedColumn;
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		JTableHeader header = (JTableHeader) e.getSource();
		JTable table = header.getTable();
		int viewColumn = header.columnAtPoint(e.getPoint());
		TableModel model = table.getModel();
		if (viewColumn < 0 || !(model instanceof DefaultTableModel))
			return;
		int column = table.convertColumnIndexToModel(viewColumn);
		// A new column sorts ascending; a repeat click flips. For example, clicking column 2 three
		// times gives ascending, descending, ascending.
		_ascending = column != _sortedColumn || !_ascending;
		_sortedColumn = column;
		// Ends the edit before rows move, so the edited value is committed to the row it belongs
		// to.
		if (table.isEditing())
			table.getCellEditor().stopCellEditing();
		sort((DefaultTableModel) model, column, _ascending);
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static void sort(DefaultTableModel model, final int column, boolean ascending) {
		Comparator<Vector> comparator = new Comparator<Vector>() {
			public int compare(Vector row1, Vector row2) {
				Object o1 = row1.get(column), o2 = row2.get(column);
				// Nulls come first when ascending and last when descending.
				if (o1 == null || o2 == null)
					return o1 == null ? (o2 == null ? 0 : -1) : 1;
				// The same-class check avoids a ClassCastException, e.g. Integer against String.
				// Mixed values compare as text ignoring case, so "10" sorts before "9".
				if (o1 instanceof Comparable && o1.getClass() == o2.getClass())
					return ((Comparable) o1).compareTo(o2);
				return o1.toString().compareToIgnoreCase(o2.toString());
			}
		};
		Vector<Vector> rows = model.getDataVector();
		// Sorts the model's own row vector in place. The sort is stable, so rows with equal keys
		// keep their previous order.
		Collections.sort(rows, ascending ? comparator : Collections.reverseOrder(comparator));
		model.fireTableDataChanged();
	}
}
