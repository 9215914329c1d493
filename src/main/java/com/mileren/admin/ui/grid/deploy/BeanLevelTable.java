package com.mileren.admin.ui.grid.deploy;

import com.mileren.admin.ui.grid.deploy.utils.BeanLevelWrapper;
import com.mileren.grid.gsc.ui.PropertiesTable;

import java.util.Iterator;
import java.util.Properties;
import java.util.Set;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.table.TableCellEditor;

/**
 * This bean list keeps the attached properties table in step with its selection. curSelRow tracks
 * the row whose properties are currently shown, and edits are saved to that row.
 */
class BeanLevelTable extends JTable {

	private BeanLevelTableModel _tableModel;
	private PropertiesTable _propertiesTable;
	private int curSelRow = -1;
	
	public BeanLevelTable(BeanLevelTableModel tableModel, 
					PropertiesTable propertiesTable) {
		super(tableModel);
		_tableModel = tableModel;
		_propertiesTable = propertiesTable;
		this.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		this.setAutoCreateColumnsFromModel(false);
		this.setAutoResizeMode(JTable.AUTO_RESIZE_NEXT_COLUMN);
		this.setAutoscrolls(true);		
	}

	public void setRowSelectionInterval(int index0, int index1) {
		super.setRowSelectionInterval(index0, index1);
		// Records the row whose properties are shown, so the next updateData saves edits to it.
		curSelRow = index1;			
	}
	
    /**
     * Called whenever the value of the selection changes.
     * For example, method takes care on updating properties table
     * in case the selection changed to another row. 
     * @param e  the event that characterizes the change.
     */
	public void valueChanged(ListSelectionEvent e) {
		// updateData must run while curSelRow still points at the old row. Only then is curSelRow
		// moved to the new selection.
		super.valueChanged(e);
		// This is null while JTable's own constructor runs, because selection events can fire
		// before the field is assigned.
		if (_propertiesTable != null) {
			/* Update properties value under previously selected row.
			 * It should be done before accepting another selection!!! */
			updateData();			
			// getWrapperAt returns null for -1 when nothing is selected, and the properties table
			// is then left as it is.
			final BeanLevelWrapper selBeanWrapper = _tableModel.getWrapperAt(this.getSelectedRow());
			if (selBeanWrapper != null) {
				_propertiesTable.setProperties(selBeanWrapper.getProperties());
			}
			curSelRow = this.getSelectedRow();				
		}		
	}
	/**
	 * Method forces properties table to stop cell editing,
	 * and the beans table to keep the new edited value of properties 
	 * in the related row wrapper for the selected beans table row. 
	 *
	 */
	public void updateData() {
		/* Stop editor if running.*/
        final TableCellEditor tableCellEditor = getCellEditor();
        if (tableCellEditor != null) {
                tableCellEditor.stopCellEditing();
        }
		/* Stop editor of props table if running. */
		_propertiesTable.stopCellEditing();
		// When curSelRow is -1 (no row shown yet) there is nothing to save.
		if (curSelRow >= 0) {
			final Object cellValue = getValueAt(curSelRow, 0);
			if (cellValue == null) {
				return;
			}
			final String newBeanLevelName = cellValue.toString();
			/* Update name and properties of the previously selected row. */
			BeanLevelWrapper beanLevelWrapper = _tableModel.getWrapperAt(curSelRow);
			beanLevelWrapper.setBeanName(newBeanLevelName);
			/* Create a copy of the properties set and remove all properties with blank keys. */
			final Properties props = _propertiesTable.getProperties();
			// The wrapper gets a copy, so later edits in the properties table do not change it in
			// place. Keys are read from the original table while entries are removed from the
			// copy, which avoids changing the set being iterated.
			final Properties clonedProperties = (Properties)props.clone();
			final Set keysSet = props.keySet();
			final Iterator iterator = keysSet.iterator();
			String key;
			while (iterator.hasNext()) {
				key = iterator.next().toString();
				// Keys that are empty or only whitespace are dropped. These are left over from the
				// "+" button or from rows the user never filled in.
				if (key.trim().length() == 0) {
					clonedProperties.remove(key);
				}
			}
			
			beanLevelWrapper.setProperties(clonedProperties);			
		}
	}
}
