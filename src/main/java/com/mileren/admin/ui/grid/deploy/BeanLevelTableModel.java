package com.mileren.admin.ui.grid.deploy;

import com.mileren.admin.ui.grid.deploy.utils.BeanLevelWrapper;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.DefaultTableModel;

/* 
 * Model for JTable that supports List of <code>BeanLevelWrapper</code> instances.
 */
class BeanLevelTableModel extends DefaultTableModel {

    /* (non-API) Wrappers list. */
    private List<BeanLevelWrapper> _wrappersList = new ArrayList<BeanLevelWrapper>(3);
	
    /* Default constructor. Sets a single unnamed column and 0 rows. */
    public BeanLevelTableModel() {
        // The model keeps its own wrapper list. The parent's row storage stays empty, and the row
        // and value methods below are overridden to use the list.
        super(new String[] { "" }, 0);
    }
    
    public void clear() {
    	int listSize = _wrappersList.size();
    	if (listSize != 0) {
        	// The list is replaced rather than cleared, so a list handed out earlier by
        	// getWrappersList keeps its contents.
        	_wrappersList = new ArrayList<BeanLevelWrapper>(3);
        	fireTableRowsDeleted(0, listSize - 1);    		
    	}
    }
	/* (non javadoc)
	 * @see javax.swing.table.DefaultTableModel#isCellEditable(int, int)
	 */
	public boolean isCellEditable(int row, int column) {
		// The "Context" row is read-only, which keeps the name it is built with.
		return !_wrappersList.get(row).isContext();
	}

    /**
     * Sets the beans wrapper list.
     * 
     * @param wrappersList
     *                 the beans list wrapper.
     */
    public void setWrappersList(List<BeanLevelWrapper> wrappersList) {
        _wrappersList = wrappersList;
        // With an empty list this fires rows 0 to -1.
        fireTableRowsInserted(0, _wrappersList.size() - 1);
    }

    /* (non javadoc)
     * @see javax.swing.table.TableModel#getValueAt(int, int)
     */
    public Object getValueAt(int row, int column) {
        if (row < _wrappersList.size()) {
            return _wrappersList.get(row).getBeanName();
        }
        return null;
    }

    /**
     * Add wrapper to table. This is just convenience method that does the same as add wrapper
     * to the list and after calls <code>fireTableRowsInserted</code> method.
     * 
     * @param wrapper
     *                 the special data bean wrapper to be added.
     */
    public void addWrapper(BeanLevelWrapper wrapper) {
        int count = _wrappersList.size();
        _wrappersList.add(wrapper);
        fireTableRowsInserted(count, count);
    }
    /**
     * Remove wrapper from table. This is just convenience method that does the same as 
     * removes wrapper from the list and after calls <code>fireTableRowsDeleted</code> method.
     * 
     * @param rowIndex
     *                 of the wrapper in the tables list.
     */
	public void removeWrapperAt(int rowIndex) {
		_wrappersList.remove(rowIndex);
        // The notice names rowIndex, so the table adjusts its selection and the following rows
        // are repainted from the list.
        fireTableRowsDeleted(rowIndex, rowIndex);		
	}

	/**
	 * Returns the BeanLevelWrapper instance at the specified row.
	 * @param rowIndex - index of BeanLevelWrapper in the BeanLevelWrapper row.
	 * @return - The wrapper at the specified row.
	 */	
	public BeanLevelWrapper getWrapperAt(int rowIndex) {
		// Out-of-range indices, including -1 for no selection, return null instead of throwing.
		if (rowIndex >= 0 && rowIndex < _wrappersList.size()) {
			return _wrappersList.get(rowIndex);
		}
		return null;
	}
	/**
	 * Gets table wrapper list.	 
	 * @return - table contents as wrapper list.
	 */
	public List<BeanLevelWrapper> getWrappersList() {
		return _wrappersList;
	}	
	/**
	 * Set wrapper instance at specified row of the table's model.
	 *
	 */
	public void setWrapperAt(BeanLevelWrapper wrapper, int row) {
		_wrappersList.set(row, wrapper);
	}

	/**
	 * Returns the number of columns in the model. Is set to 1.
	 * @return the number of columns in the model
	 */
	public int getColumnCount() {
		return 1;
	}

	/**
	 * Returns the Class instance for the specified column.
	 * @param columnIndex - colum index.
	 */	
	public Class getColumnClass(int columnIndex) {
		// The column class comes from row 0's value. Row 0 is normally "Context", so this is
		// String. It is null while the list is empty.
		final Object obj = getValueAt(0, columnIndex);
		if (obj != null) {
			return obj.getClass();
		}
		return null;
	}

	 /*  (non-Javadoc)
	  * @see javax.swing.table.TableModel#getRowCount()
	  */
	public int getRowCount() {
	    // getRowCount is null-guarded because DefaultTableModel's constructor calls it before the
	    // list field is initialised.
	    return _wrappersList == null ? 0 : _wrappersList.size();
	}

	/*(non-Javadoc)
	 * @see javax.swing.table.TableModel#setValueAt(java.lang.Object, int, int)
	 */
	public void setValueAt(Object aValue, int row, int column) {
		// The name is stored straight into the wrapper. A null value would throw.
		_wrappersList.get(row).setBeanName(aValue.toString());
		fireTableCellUpdated(row, column);
	}	
}
