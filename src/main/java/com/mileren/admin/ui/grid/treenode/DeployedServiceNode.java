/*
 * Tree node for a deployed space service that builds a display name from the container and space
 * names and hands out a space proxy. It also opens a database connection over that proxy, on first
 * request, for IConnectionProvider callers. For the remote type, getSpaceProxy looks up the proxy
 * in Repository by description on every call, and a missing or changed proxy drops the cached
 * connection so that getConnection reconnects. Other types look up the proxy from MainUI by
 * service ID and cache it.
 */
package com.mileren.admin.ui.grid.treenode;

import com.mileren.admin.ui.MainUI;
import com.mileren.admin.ui.grid.IConnectionProvider;
import com.mileren.admin.ui.grid.Repository;
import com.mileren.admin.ui.grid.descriptor.SpaceServiceDescriptor;
import com.torvelio.core.IJSpace;
import com.torvelio.jdbc.driver.GDriver;
import com.torvelio.kernel.JSpaceUtilities;
import com.torvelio.tools.spacebrowser.SpaceBrowser;
import com.torvelio.tools.spacebrowser.utils.JSpaceUIUtils;

import java.util.Properties;

import javax.swing.tree.DefaultMutableTreeNode;

import net.jini.core.lookup.ServiceID;

import org.isqlviewer.sql.DatabaseConnection;
import org.jini.rio.core.provision.ServiceRecord;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeployedServiceNode extends BasicPUServiceNode implements IConnectionProvider {
    static final long serialVersionUID = -6859001391842340430L;

    private String _serviceName = "";

	private ServiceID _serviceID;

	private short _spaceMode;

	private IJSpace _proxy;

	private DatabaseConnection _dbConnect;

	private boolean _isClustered;
	
	public static final String TYPE_EMBEDDED = "embedded";
	public static final String TYPE_LOCALVIEW = "localview";
	public static final String TYPE_LOCALCACHE = "localcache";
    public static final String TYPE_REMOTE = "remote";   
	
    private static final Logger _logger = LoggerFactory.getLogger("com.mileren.admin.ui");
	
	public DeployedServiceNode(SpaceServiceDescriptor spaceServiceDescriptor) {
		super(spaceServiceDescriptor);
		_serviceID = spaceServiceDescriptor.getServiceID();
		if (_logger.isDebugEnabled())
		    _logger.debug(">> DeployedServiceNode added with service id=" + _serviceID);
		_spaceMode = 1;
		
		_isClustered = spaceServiceDescriptor.iSClustered();
		
		String containerName = spaceServiceDescriptor.getSpaceContainerName();
		// For example, space mySpace in container mySpace_container1 is shown as just mySpace,
		// while any other container name gives the full name built by createFullSpaceName.
		String svcName = spaceServiceDescriptor.getSpaceName();
		// a container named after the space is shown by the space name only
		if (containerName.startsWith(svcName + "_container"))
			_serviceName = svcName;
		else
			_serviceName = JSpaceUtilities.createFullSpaceName(containerName, svcName);
	}
	
	public ServiceID getServiceID() {
		return _serviceID;
	}
	
	public String toString() {
		// in case of LocalView, LocalCache or Remote add the service space name
		// within brackets
		if (_type.equals(TYPE_LOCALCACHE) || _type.equals(TYPE_LOCALVIEW)
				|| _type.equals(TYPE_REMOTE))
			return _id + " [" + _serviceName + "]";

		// Embedded and every other type show only the service name. _type must be non-null, since
		// equals is called on it.
		return (_serviceName);
	}
	
	public short getSpaceMode() {
		return _spaceMode;
	}
	
	public void setSpaceMode(short spaceMode) {
		_spaceMode = spaceMode;
	}
        
	public ServiceRecord getServiceRecord() {
		// The parent must be a DefaultMutableTreeNode whose user object is a ServiceRecord, or the
		// cast throws.
		return (ServiceRecord) ((DefaultMutableTreeNode) getParent()).getUserObject();
	}
	
	/**
	 * Returns the <code>DataBaseConnection</code> for the given space. If there is
     * already a connection for the same space, it returns the existing
     * one else creates new connection and returns it
	 */
	public synchronized DatabaseConnection getConnection() {
		if (_dbConnect == null) {
			try {
				// The proxy must be resolved first because the connection is built over it;
				// getSpaceProxy assigns _proxy itself. For a remote node, an existing _proxy is
				// reused here without a new lookup.
				if (_proxy == null) {
					getSpaceProxy();
				}
				Properties props = JSpaceUIUtils.createSecuredContextProperties();
				DatabaseConnection dbConnect = new DatabaseConnection(new GDriver(), props, _proxy);

				dbConnect.gsConnect();
				// The field is assigned only after gsConnect succeeds, so after a failure this
				// method returns null and the next call tries to connect again.
				_dbConnect = dbConnect;
			} catch (Exception ex) {
			    if (_logger.isErrorEnabled())
			        _logger.error("Exception in method getConnection() of SpaceTreeNode class:" + JSpaceUtilities.LINE_SEPARATOR + ex.toString(), ex);
				
				SpaceBrowser.showException(ex.toString(), ex);
			}
		}
		return _dbConnect;
	}
	
	/**
     * Returns the existing proxy to the requested space. If not yet created, then it is
     * created
	 */
	public IJSpace getSpaceProxy() {
		if (_type.equals(TYPE_REMOTE)) {
			IJSpace proxy = Repository.getInstance().getPrimarySpace(_description);
			// The cached connection is dropped when there was no old proxy, the lookup returned
			// none, or the two differ. An equal proxy keeps the current connection.
			if (_proxy == null || proxy == null || !_proxy.equals(proxy)) {
				if (_dbConnect != null) {
					try {
						_dbConnect.disconnect();
					} catch (IllegalStateException e) {
					}
					// The field is cleared even when disconnect throws IllegalStateException, so
					// getConnection always builds a fresh connection over the new proxy.
					_dbConnect = null;
				}
			}
			_proxy = proxy;
			return _proxy;
		}
		if (_proxy == null) {
			// A null lookup result is not cached as a success, so the next call tries the lookup
			// again.
			_proxy = MainUI.getSpace(_serviceID);
		}
		return _proxy;
	}
	
	public boolean isClustered() {
		return _isClustered;
	}
	
}
