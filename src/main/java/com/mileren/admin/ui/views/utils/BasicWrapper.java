package com.mileren.admin.ui.views.utils;

/**
 * One row of a {@link BasicSortableTableModel}. equals identifies the row across refreshes;
 * compareRuntimeDetails tells whether its shown values changed.
 */
public abstract class BasicWrapper {

    /**
     * True when the other wrapper is the same row with unchanged values.
     */
    public abstract boolean compareRuntimeDetails(BasicWrapper other);
}
