package com.mileren.admin.ui.grid.deploy.zone;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.swing.table.DefaultTableModel;

/**
 * A {@link javax.swing.table.TableModel} listing zones together with their
 * selection state.
 * 
 */
public class ZonesSelectionTableModel extends DefaultTableModel {
	static final long serialVersionUID = -5109476353358861967L;

	private final String CN_SELECT = "Select";
	private final String CN_ZONE = "Zone";

	/** index of the select column */
	public static final int CI_SELECT = 0;
	/** index of the zone column */
	public static final int CI_ZONE = 1;

	/**
	 * Filled once by initColumnNames, called from the constructor; a subclass overriding it must
	 * keep the array indexed by CI_SELECT and CI_ZONE.
	 */
	protected String[] columnNames;

	private final ZonesActionsMediator _zonesActionsMediator;
	private final List<ZoneSelection> _curZonesSelectionList = new ArrayList<ZoneSelection>();

	/**
	 * Constructs a new ZonesSelectionTableModel.
	 * 
	 * @param zonesActionsMediator
	 *            the mediator of this table
	 */
	public ZonesSelectionTableModel(
			final ZonesActionsMediator zonesActionsMediator) {
		_zonesActionsMediator = zonesActionsMediator;
		initColumnNames();
	}

	protected void initColumnNames() {
		columnNames = new String[2];

		columnNames[CI_SELECT] = CN_SELECT;
		columnNames[CI_ZONE] = CN_ZONE;
	}

	/* @see javax.swing.table.AbstractTableModel#setValueAt(java.lang.Object, int, int) */
	public void setValueAt(Object aValue, final int row, final int column) {
		// Rows past the end are ignored rather than thrown on, so a stale edit after clear() is
		// dropped silently.
		if (row >= _curZonesSelectionList.size())
			return;

		switch (column) {
		case CI_SELECT:
			final ZoneSelection zoneSelection = _curZonesSelectionList.get(row);
			// Only the select column is editable, so the value arriving here is taken to be the
			// checkbox Boolean.
			final Boolean selected = (Boolean) aValue;
			zoneSelection.setSelected(selected);

			// The mediator is told after the row state changes, so listeners reading the model see
			// the new selection.
			_zonesActionsMediator.fireZoneSelectionChanged(this,
					zoneSelection.getZone(), selected);

			break;
		}
	}

	/* @see javax.swing.table.AbstractTableModel#isCellEditable(int, int) */
	public boolean isCellEditable(final int row, final int column) {
		boolean editable;
		switch (column) {
		case CI_SELECT:
			editable = true;
			break;
		default:
			editable = false;
			break;
		}
		return editable;
	}

	/* @see javax.swing.table.AbstractTableModel#getValueAt(int, int) */
	public Object getValueAt(final int row, final int column) {
		if (row >= 0 && row < _curZonesSelectionList.size()) {
			final ZoneSelection zoneSelection = _curZonesSelectionList
					.get(row);
			if (zoneSelection != null)
				return getCellValue(zoneSelection, column);
		}
		return null;
	}

	/* @see javax.swing.table.AbstractTableModel#getColumnCount() */
	public int getColumnCount() {
		return columnNames.length;
	}

	/* @see javax.swing.table.AbstractTableModel#getColumnName(int) */
	public String getColumnName(final int column) {
		return columnNames[column];
	}

	/* @see javax.swing.table.AbstractTableModel#getColumnClass(int) */
	public Class getColumnClass(final int columnIndex) {
		// The class is read from row 0, so with an empty table this returns null and the default
		// renderer is used until rows exist.
		final Object obj = getValueAt(0, columnIndex);
		if (obj != null) {
			return obj.getClass();
		}
		return null;
	}

	/* @see javax.swing.table.AbstractTableModel#getRowCount() */
	public int getRowCount() {
		return _curZonesSelectionList == null ? 0
				: _curZonesSelectionList.size();
	}

	private Object getCellValue(final ZoneSelection zoneSelection,
			final int column) {
		switch (column) {
		case CI_SELECT:
			return zoneSelection.isSelected();
		case CI_ZONE:
			return zoneSelection.getZone();
		}
		// Columns other than select and zone show an empty string rather than null.
		return "";
	}

	/**
	 * Retrieves the list of {@link ZoneSelection}s
	 * 
	 * @return the list of {@link ZoneSelection}s
	 */
	public List<ZoneSelection> getZonesSelections() {
		// Returns the live backing list, not a copy; changes made through it fire no table events.
		return _curZonesSelectionList;
	}

	/**
	 * Removes all {@link ZoneSelection}s from the table
	 */
	public void clear() {
		final int curRowCount = _curZonesSelectionList.size();
		if (curRowCount > 0) {
			// Deletion is fired with the old row count before the list is emptied, e.g. 3 rows
			// fire a delete of rows 0 to 2.
			fireTableRowsDeleted(0, curRowCount - 1);
		}
		_curZonesSelectionList.clear();
	}

	/**
	 * Sets the set of zones that will be found in the table.
	 * 
	 * @param zones
	 *            the list of zones
	 */
	public void setZones(final Set<String> zones) {
		// Rows are appended, not replaced; call clear() first or the old zones stay and the insert
		// range below will not match the new rows.
		for (String zone : zones) {
			_curZonesSelectionList.add(new ZoneSelection(zone));
		}
		// For an empty set this fires an insert of rows 0 to -1.
		fireTableRowsInserted(0, zones.size() - 1);
	}

}
