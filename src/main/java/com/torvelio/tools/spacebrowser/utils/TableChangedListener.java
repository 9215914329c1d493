package com.torvelio.tools.spacebrowser.utils;

/**
 * An interface to be implemented by classes interested in 
 * changes to the number of rows displayed in a table.
 */
public interface TableChangedListener {
    /**
     * Called when the number of displayed rows has changed, to notify of
     * the fact. 
     * @param rows - The new number of rows.
     */
    void rowsNumChanged(int rows);

}
