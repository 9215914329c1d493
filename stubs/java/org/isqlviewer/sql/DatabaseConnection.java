/* Stand-in for the SQL workbench's connection holder (an outside tool no registry serves); written from its callers. */
package org.isqlviewer.sql;

import com.torvelio.core.IJSpace;
import com.torvelio.jdbc.driver.GDriver;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

/**
 * One JDBC connection to one space, opened through the space's driver with the given properties
 * (user and password when logged in).
 */
public class DatabaseConnection {
    private final GDriver driver;
    private final Properties info;
    private final IJSpace space;
    private Connection connection;

    public DatabaseConnection(GDriver driver, Properties info, IJSpace space) {
        this.driver = driver;
        this.info = info;
        this.space = space;
    }

    /** Opens the connection unless it is already open. */
    public synchronized void gsConnect() throws SQLException {
        if (connection == null || connection.isClosed()) {
            connection = driver.connect(space, info);
        }
    }

    /** Closes the connection; IllegalStateException if it is not open. */
    public synchronized void disconnect() {
        if (connection == null) {
            throw new IllegalStateException("Not connected");
        }
        try {
            connection.close();
        } catch (SQLException e) {
            throw new IllegalStateException(e.toString(), e);
        } finally {
            connection = null;
        }
    }

    public synchronized Connection getConnection() throws SQLException {
        gsConnect();
        return connection;
    }
}
