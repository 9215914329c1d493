package com.mileren.admin.ui.grid;

import org.isqlviewer.sql.DatabaseConnection;

/**
 * A tree node or wrapper that supplies the query connection of its space.
 */
public interface IConnectionProvider {

    /**
     * May return null when no connection could be made, as SpaceNode does.
     */
    public DatabaseConnection getConnection();
}
