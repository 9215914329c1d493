/*
 * Wraps one space proxy so it can serve as a user object in the browser tree and as a connection
 * source for the query view. Each instance takes the next value of a static counter as its id, so
 * ids increase from 0 in construction order and are never reused after nodes are removed. The
 * secured flag is read from the proxy once, at construction. A single database connection per node
 * is opened on first request and cached.
 */
package com.torvelio.tools.spacebrowser;

import com.mileren.admin.ui.grid.IConnectionProvider;
import com.torvelio.core.IJSpace;
import com.torvelio.core.admin.ContainerConfig;
import com.torvelio.core.client.JSpaceProxyWrapper;
import com.torvelio.jdbc.driver.GDriver;
import com.torvelio.kernel.JSpaceUtilities;
import com.torvelio.tools.spacebrowser.utils.JSpaceUIUtils;

import java.util.Properties;

import org.isqlviewer.sql.DatabaseConnection;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SpaceTreeNode extends JSpaceProxyWrapper implements IConnectionProvider {
    static final long serialVersionUID = 3261330753058102630L;

    private static int spaceCounter = 0;
    private int spaceID = 0; //identifier for this specific tree node
    private Integer spaceObjectID; //use to store JTree object
    /**
     * Same proxy object that was handed to the wrapper base class; used for the secured check and
     * for opening the connection.
     */
    private IJSpace _proxy;
    private DatabaseConnection _dbConnect;
    private boolean _isSecured;
    private final ContainerConfig _containerConfig;

    private static final Logger _logger = LoggerFactory.getLogger("com.mileren.admin.ui.spacebrowser");

    public SpaceTreeNode(IJSpace proxy, ContainerConfig containerConfig) {
        super(proxy);
        //counter-based id, so after an item is deleted or added
        //this one will remain unique
        spaceID = spaceCounter;
        _proxy = proxy;
        _containerConfig = containerConfig;
        spaceObjectID = new Integer(spaceID);
        spaceCounter++;

        // Read once; a later change on the proxy is not reflected by isSecured().
        _isSecured = _proxy.isSecured();
    }

    /**
     * Create one Connection for one Node
     */
    public synchronized DatabaseConnection getConnection() {
        if (_dbConnect == null)
            try {
                // The connection is created under the node's monitor, so concurrent callers share
                // one connection instead of each opening their own.
                Properties props = JSpaceUIUtils.createSecuredContextProperties();

                DatabaseConnection dbConnect = new DatabaseConnection(new GDriver(), props, _proxy);

                dbConnect.gsConnect();
                // Assigned only after gsConnect() succeeds, so a failed attempt leaves the field
                // null, returns null, and the next call tries again.
                _dbConnect = dbConnect;
            } catch (Exception ex) {
                if (_logger.isErrorEnabled())
                    _logger.error("Exception in method getConnection() of SpaceTreeNode class:" + JSpaceUtilities.LINE_SEPARATOR + ex.toString(), ex);
                SpaceBrowser.showException(ex.toString(), ex);
            }

        return _dbConnect;
    }

    public IJSpace getSpaceProxy() {
        // Returns the object held by the wrapper base class rather than the _proxy field.
        return (IJSpace) proxy();
    }

    public int getSpaceID() {
        return spaceID;
    }

    public Object getSpaceObjectID() {
        return spaceObjectID;
    }

    public boolean isSecured() {
        return this._isSecured;
    }

    public boolean isJmxEnabled() {
        return _containerConfig.isJMXEnabled();
    }
}
