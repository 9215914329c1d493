/*
 * Table model that keeps its rows in its own list of ZoneInstances instead of DefaultTableModel's
 * data vector. It overrides the row count, cell values, column names and editability to read that
 * list, and fires the matching row events itself when rows are added or removed. Column 0 holds
 * the zone and column 1 the amount, and every cell is editable. ZoneInstancesPanel drives it and
 * reads the list back.
 */
package com.mileren.admin.ui.grid.deploy.zone;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.swing.table.DefaultTableModel;

public class ZoneInstancesTableModel extends DefaultTableModel {
	
	static final long serialVersionUID = 6935642073765242305L;
	
	private final String CN_ZONES             = "Zone"       ;
	private final String CN_INSTANCES_NUMBER = "Amount" ;

	public static final int CI_ZONES             = 0;
	public static final int CI_INSTANCES_NUMBER = 1;
    
	/**
	 * Filled by initColumnNames, indexed by the CI_ constants, and its length sets the column
	 * count.
	 */
	protected String[] columnNames;
	   
    private final List<ZoneInstances> _curZoneInstancesList = new ArrayList<ZoneInstances>();
    
    public ZoneInstancesTableModel() {
        super();
        initColumnNames();
    }
    
    /**
     * The new row is appended, so its index is size - 1; adding a third row fires an insert for
     * row 2 only.
     */
    public void addZoneInstances(ZoneInstances zoneInstances) {
        _curZoneInstancesList.add(zoneInstances);
        int newListSize = _curZoneInstancesList.size();
        fireTableRowsInserted(newListSize - 1, newListSize - 1);
    }

	protected void initColumnNames() {
		columnNames = new String[2];

		columnNames[CI_ZONES            ] = CN_ZONES            ;
		columnNames[CI_INSTANCES_NUMBER ] = CN_INSTANCES_NUMBER ;
	}
    
    /**
     * Rows at or past the end of the list are ignored. The amount value is converted through
     * toString and Integer.parseInt: an empty string keeps the old amount, and non-numeric text
     * makes parseInt throw NumberFormatException.
     */
    public void setValueAt(Object aValue, int row, int column) {
        if (row >= _curZoneInstancesList.size())
            return;
        
        ZoneInstances zoneInstances = _curZoneInstancesList.get(row);
        switch (column) {
            case CI_ZONES   :{
				final String zone = (String) aValue;
				zoneInstances.setZone(zone);
				break;
            }
            case CI_INSTANCES_NUMBER: {
                String str = aValue.toString();
                if (str.length() > 0)
                    zoneInstances.setMaxInstancesNum( Integer.parseInt( str ) );
                break;
            }
        }
    }

    public boolean isCellEditable(int row, int column) {
        return true;
    }

    public Object getValueAt(int row, int column) {
        if (row >= 0 && row < _curZoneInstancesList.size()) {
            ZoneInstances zoneInstances = _curZoneInstancesList.get(row);
            if ( zoneInstances!= null )
                return getCellValue(zoneInstances, column);
        }
        return null;
    }
    
	public int getColumnCount() {
		return columnNames.length;
	}
    
	public String getColumnName(int column) {
		return columnNames[column];
	}
	
	/**
	 * The class comes from the first row's value: String for the zone column and Integer
	 * (autoboxed) for the amount column.
	 */
	public Class getColumnClass(int col) {
		Object obj = getValueAt(0, col);
		if (obj != null)
			return obj.getClass();
		return null;
	}

	/**
	 * The list field is assigned only after the superclass constructor returns, so the null check
	 * covers any call made during that constructor.
	 */
	public int getRowCount() {
		return (_curZoneInstancesList == null ? 0 : _curZoneInstancesList.size());
	}

    private Object getCellValue(ZoneInstances zoneInstances, int column) {
        switch (column) {
            case CI_ZONES   :
				return zoneInstances.getZone();
            case CI_INSTANCES_NUMBER  :
				return zoneInstances.getMaxInstancesNum();
        }
        return "";
    }

    /**
     * Returns the live list, so a caller that changes it bypasses the table events.
     */
    public List<ZoneInstances> getZoneInstances() {
        return _curZoneInstancesList;
    }

    /**
     * Removes from the highest index down, which assumes the indices are in ascending order, as
     * JTable.getSelectedRows returns them. Example: for rows {1, 3}, removing 1 first would shift
     * the old row 3 to index 2, so 3 is removed first.
     */
    public void removeZoneInstanceAt(int... rows) {
        for (int i = rows.length - 1; i >= 0; i--) {
            _curZoneInstancesList.remove(rows[i]);
        }
        
        // One data-changed event covers removed rows that need not be contiguous.
        fireTableDataChanged();
    }
    
    /**
     * Fires a single delete event for rows 0 to count - 1 and fires nothing when the list is
     * already empty.
     */
    public void clear() {
        int curRowCount = _curZoneInstancesList.size();
        if (curRowCount > 0) {
            fireTableRowsDeleted(0, curRowCount - 1);
        }
        
        _curZoneInstancesList.clear();
    }
	
	/**
	 * Walks backward so a removal never shifts a row that has not been visited yet, and each fired
	 * index matches the row just removed.
	 */
	public void removeZone(String zone) {
        int listSize = _curZoneInstancesList.size();
        for (int i = listSize - 1; i >= 0 ; i--) {
            ZoneInstances zoneInstances = _curZoneInstancesList.get(i);
            String zoneName = zoneInstances.getZone();
            if( zone.equals(zoneName) ) {
                _curZoneInstancesList.remove(i);
                fireTableRowsDeleted(i,i);
            }
        }
            
    }

	/**
	 * Removes zones previously used for zones instances specification if they are not in given
	 * set of zones.
	 * @param zonesSet
	 */
	public void setDisplayedZones(Set<String> zonesSet) {
        int listSize = _curZoneInstancesList.size();
        for (int i = listSize - 1; i >= 0; i--) {
            ZoneInstances zoneInstances = _curZoneInstancesList.get(i);
            String zoneName = zoneInstances.getZone();
            if( !zonesSet.contains(zoneName) ) {
                _curZoneInstancesList.remove(i);
                fireTableRowsDeleted(i,i);
            }
        }
	}

}
