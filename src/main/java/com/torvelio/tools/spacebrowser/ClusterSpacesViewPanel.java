/*
 * Lists the spaces of one cluster, plus mirror spaces whose full name is registered as a member in
 * the cluster's service manager. Column names load once per class from the
 * SPACES_NETWORK_VIEW_COLUMNS property, with the interface defaults as fallback. setClusterName
 * stores the manager and name, applies the columns on its first call, and rebuilds the rows from
 * the space browser's list. spaceAdded applies the same membership rules to newly discovered
 * services.
 */
package com.torvelio.tools.spacebrowser;

import com.mileren.admin.ui.grid.Repository;
import com.torvelio.core.IJSpace;
import com.torvelio.core.admin.ContainerConfig;
import com.torvelio.core.admin.IJSpaceContainerAdmin;
import com.torvelio.core.admin.IRemoteJSpaceAdmin;
import com.torvelio.core.admin.SpaceConfig;
import com.torvelio.kernel.JSpaceUtilities;
import com.torvelio.tools.cluster.view.ServiceManagerImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.swing.JFrame;

import net.jini.core.lookup.ServiceID;
import net.jini.core.lookup.ServiceItem;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Displays cluster spaces
 */
public class ClusterSpacesViewPanel extends SpacesViewPanel {

	static final long serialVersionUID = 2162214033793356071L;
	
	/**
	 * Null until the first setClusterName, which uses that state as the cue to apply column names.
	 */
	private String _clusterName;
	private ServiceManagerImpl  _serviceManagerImpl;

	/** logger for this class **/
	private static final Logger LOGGER = LoggerFactory.getLogger("com.mileren.admin.ui");
	/**
	 * Shared by every instance and filled once by the static block.
	 */
	private static List<String> _spacesViewColumnNames;
	
	static
	{
		Properties properties = Repository.getInstance().getProperties();
		String clusterViewColumns = (String) properties.get("SPACES_NETWORK_VIEW_COLUMNS");
		_spacesViewColumnNames = new ArrayList<String>(5);
		
		if (clusterViewColumns != null) {
			// Splits on ';' and drops the delimiters and empty tokens. For example, "Name;Host"
			// yields [Name, Host], and the non-breaking-space column is then put in front, giving
			// three columns.
			StringTokenizer strTokenizer = new StringTokenizer(clusterViewColumns, ";", false);
			while(strTokenizer.hasMoreTokens()) {
				String columnName = strTokenizer.nextToken();
				_spacesViewColumnNames.add(columnName);
			}		
	
			// The leading non-breaking-space name is added only if the list does not already start
			// with it, so it is never duplicated.
			if (!_spacesViewColumnNames.isEmpty() && !(_spacesViewColumnNames.get(0).equals("\u00A0"))) {
				_spacesViewColumnNames.add(0, "\u00A0");
			}
		}
		
		// Applies when the property is missing or holds only separators.
		if (_spacesViewColumnNames.size() == 0)			
		{
			for (String columnName : ISpacesView.DEFAULT_COLUMN_NAMES)
			{
				_spacesViewColumnNames.add(columnName);
			}
		}
	}
	
	public ClusterSpacesViewPanel(JFrame parentFrame) {
		super(parentFrame);
	}

	public void setClusterName(String clusterName, ServiceManagerImpl serviceManagerImpl) {
		_serviceManagerImpl = serviceManagerImpl;
		
		if (_clusterName == null) {
			setColumnNames(_spacesViewColumnNames);
		}

		if ((_clusterName == null) || (!_clusterName.equals(clusterName))) {		
			_clusterName = clusterName;
		}

		// Rebuilds on every call, even when the cluster name is unchanged.
		refreshClusterSpaces();
	}

    public SpaceViewWrapper getWrapperAt(int row) {
        return _spacesViewTableModel.getWrapperAt(row);
    }

    /**
     * get spaces count
     */
    public int getSpacesCount() {
        return _spacesViewTableModel.getRowCount();
    }

    /**
	 * refresh spaces in cluster
	 */
	public void refreshClusterSpaces() {

		// Rows are cleared first, so the table reflects only the browser's current list.
		clear();
		List<SpaceViewWrapper> allSpacesList = SpaceBrowser.getInstance().getAllSpaces();

		for (SpaceViewWrapper spaceViewWrapper : allSpacesList) {
			// if this is a clustered space
			if (spaceViewWrapper.isClustered()) {
				// Clustered spaces match by the cluster name in their config, and a null
				// _clusterName never matches.
				String clusterName = spaceViewWrapper.getSpaceConfig().getClusterInfo().getClusterName();

				if (clusterName.equals(_clusterName)) {
					addSpace(spaceViewWrapper);
				}
			}
			// check if this is a Mirror
			else {
				// A non-clustered space is kept only if mirror service is enabled and its
				// container-plus-space full name is a member in the service manager.
				if (spaceViewWrapper.getSpaceConfig().isMirrorServiceEnabled()) {
					String containerName = spaceViewWrapper.getContainerName();
					String spaceName = spaceViewWrapper.getSpaceName();
					String clusterMemberName = JSpaceUtilities.createFullSpaceName(containerName, spaceName);

					if (_serviceManagerImpl.getClusterMember(clusterMemberName) != null) {
						addSpace(spaceViewWrapper);
					}
				}
			}			
		}
	}

	
	private void addSpace(SpaceViewWrapper spaceViewWrapper) {
			IJSpace space = spaceViewWrapper.getSpaceProxy();
			IRemoteJSpaceAdmin spaceAdmin = spaceViewWrapper.getSpaceAdmin();
			
	        ServiceID spaceID = spaceViewWrapper.getServiceID();
			SpaceConfig spaceConfig = spaceViewWrapper.getSpaceConfig();
			ContainerConfig containerConfig  = spaceViewWrapper.getContainerConfig();
			boolean isSecuredSpace = spaceViewWrapper.isSecuredSpace();
			addSpace(space, spaceAdmin, spaceID, spaceConfig, containerConfig, isSecuredSpace);
	}

	@Override
	public void removeSpace(ServiceID spaceID) {
		super.removeSpace(spaceID);
	}

	public void spaceAdded(ServiceItem item) {

		// A service with this cluster name is added directly. One with no cluster name is checked
		// as a mirror candidate, and one from any other cluster is ignored.
		String clusterName = JSpaceUtilities.retriveClusterName(item.attributeSets);
		if (_clusterName != null && _clusterName.equals(clusterName)){
			IJSpace space 			= (IJSpace) item.service;
			IJSpaceContainerAdmin containerAdmin    = (IJSpaceContainerAdmin) space.getDirectProxy().getContainer();
			
			// Any failure while registering or reading configs is logged, and the space is
			// skipped.
			try {
			    ContainerConfig containerConfig = Repository.addContainerToMap(containerAdmin);
			    IRemoteJSpaceAdmin spaceAdmin = Repository.addSpaceAdminObjectToMap(space);
			    SpaceConfig spaceConfig = Repository.addSpaceConfigToMap(spaceAdmin);				
				addSpace(space, spaceAdmin, item.serviceID, spaceConfig, containerConfig, space.isSecured());
			}
			catch(Exception exc)
			{
				if (LOGGER.isErrorEnabled()){
					LOGGER.error(exc.toString(), exc);
				}
			}
		}
		//spaces without a cluster name are added when they are
		//mirror services belonging to this cluster
		else if (clusterName == null){
			IJSpace space = (IJSpace) item.service;
			try {
				IRemoteJSpaceAdmin spaceAdmin = Repository.addSpaceAdminObjectToMap(space);
				// A null admin skips the space.
				if (spaceAdmin != null){
					SpaceConfig spaceConfig = Repository.addSpaceConfigToMap(spaceAdmin);
					if (spaceConfig.isMirrorServiceEnabled()){
						// Here the admin's name serves as the container part of the full member
						// name.
						String containerName = spaceAdmin.getName();
						String spaceName = space.getName();
						String clusterMemberName = JSpaceUtilities.createFullSpaceName(containerName, spaceName);
						// Skips mirror candidates when no service manager is stored yet, that is,
						// before setClusterName has run.
						if (_serviceManagerImpl != null 
								&& _serviceManagerImpl.getClusterMember(clusterMemberName) != null){
							IJSpaceContainerAdmin containerAdmin    = (IJSpaceContainerAdmin) space.getDirectProxy().getContainer();
						    ContainerConfig containerConfig = Repository.addContainerToMap(containerAdmin);
							addSpace(space, spaceAdmin, item.serviceID, spaceConfig, containerConfig,
							         space.isSecured());		
						}
					}
				}				
			} catch (Exception exc) {
				if (LOGGER.isErrorEnabled()){
					LOGGER.error(exc.toString(), exc);
				}
				
			}
		}

	}
}
