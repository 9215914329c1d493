/*
 * Shows runtime class statistics for a whole cluster by reading each member space's runtime info
 * and merging it into one table. setCurrentClusterDefinition stores the replication groups and
 * cluster name, then calls refresh. refresh resolves the member proxies into RuntimeSpaceWrapper
 * objects and, on the admin UI thread pool, fetches each member's runtime info, notes the first
 * member that lists each class name, and appends all results together. refreshPropertiesTabPanel
 * uses that class-to-wrapper map to pick which member's admin describes a selected class. Delete
 * drops the class on all non-mirror cluster spaces, while clear acts only on the wrapped
 * statistics members.
 */
package com.torvelio.tools.spacebrowser;

import com.mileren.admin.ui.AdminUIThreadPool;
import com.mileren.admin.ui.grid.Repository;
import com.mileren.admin.ui.grid.UI;
import com.mileren.internal.client.spaceproxy.ISpaceProxy;
import com.mileren.internal.metadata.ITypeDesc;
import com.torvelio.core.IJSpace;
import com.torvelio.core.admin.IInternalRemoteJSpaceAdmin;
import com.torvelio.core.admin.SpaceConfig;
import com.torvelio.core.admin.SpaceRuntimeInfo;
import com.torvelio.core.admin.TemplateInfo;
import com.torvelio.kernel.JSpaceUtilities;
import com.torvelio.tools.cluster.EditCluster;
import com.torvelio.tools.cluster.view.ServiceManagerImpl;
import com.torvelio.tools.spacebrowser.utils.ClusterUIUtils;
import com.torvelio.tools.spacebrowser.utils.IndicationBox;

import java.rmi.RemoteException;
import java.rmi.UnmarshalException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import net.jini.core.lookup.ServiceID;
import net.jini.space.InternalSpaceException;

public class ClusterSpaceRuntimePanel extends SpaceRuntimePanel {
	

	static final long serialVersionUID = -3049996606896594972L;

	/**
	 * Member spaces used for statistics, rebuilt by setClusterSpaces on each refresh. It is null
	 * when no member could be resolved or wrapped, and refresh then starts no background task.
	 */
	private RuntimeSpaceWrapper[] _runtimeSpaceWrappersArray;
	

	/**
	 * Maps each class name to the wrapper of the first member, in array order, whose runtime info
	 * listed it. A new map replaces it at the start of each background refresh.
	 */
	private Map<String, RuntimeSpaceWrapper> _classNamesPerSpaceAdminMap;

	private final ServiceManagerImpl _serviceManagerImpl;
	/**
	 * Replication groups derived from the current cluster definition and passed to the
	 * ClusterUIUtils helpers that select member spaces.
	 */
	private List<List<String>> _allReplicationGroups = new ArrayList<List<String>>();	
	private String _curClusterName;
	
	/**
	 * When non-null, query navigation goes through this component instead of the space browser.
	 */
	private UI _uicomponent;

	public ClusterSpaceRuntimePanel(JFrame parentFrame, UI uicomponent, SpaceBrowser spaceBrowser,
			boolean isQueryExecutionEnabled, ServiceManagerImpl serviceManagerImpl) {
		super(parentFrame, spaceBrowser, isQueryExecutionEnabled);
		
		_serviceManagerImpl = serviceManagerImpl;
		_uicomponent = uicomponent;
		
		refreshPanel.setSelectedRefreshRate(5000);		
	}

	/**
	 * Switches the panel to another cluster by clearing old rows and class properties and
	 * rebuilding the replication groups. It enables Start if refreshing is stopped, then refreshes
	 * at once.
	 */
	public void setCurrentClusterDefinition(EditCluster editCluster){
		//clean remaining info from previous cluster
		clearRuntimeDialog();
		classPropertiesPanel.clear(false);
		
		_allReplicationGroups = ClusterUIUtils.createReplicationsGroupsList(editCluster);
		

		
		if (refreshPanel.isStop()){
			refreshPanel.setStartButtonEnabled(true);
		}
		
		// Must be set before refresh(), which passes the name to the member lookup.
		_curClusterName = editCluster.getClusterName();
		refresh();
	}
	
	@Override
	protected void createIndicationBox() {
		_indicationBox = new IndicationBox(
						"<HTML>Objects of one or more persistent LRU cluster spaces are not displayed. It can be changed by selecting <B>View > Display Persistent LRU Space Metrics</B> menu item</HTML>",1);		
	}
	

	@Override
	protected void refreshPropertiesTabPanel(int selectedRow) {
		// Column 0 holds the class name, which is the key into the class-to-wrapper map.
		String selectedClassName = (String) model.getValueAt(selectedRow, 0);
		// get the appropriate space wrapper from map using the selected class name
		RuntimeSpaceWrapper runtimeSpaceWrapper = _classNamesPerSpaceAdminMap.get(selectedClassName);
		// A class with no recorded member leaves the properties panel unchanged.
		if (runtimeSpaceWrapper == null){
			return;		
		}

		IInternalRemoteJSpaceAdmin spaceAdmin = runtimeSpaceWrapper.getSpaceAdmin();
		ITypeDesc basicTypeInfo = null;
		// A failed descriptor fetch is only logged, and the null basicTypeInfo is still passed to
		// both panels below.
		try {
			basicTypeInfo = spaceAdmin.getClassDescriptor(selectedClassName);
		} catch (RemoteException exc) {
			_logger.error(exc.toString(), exc);
		}

		// refresh template panel if visible
		if (classesPropsTab.getSelectedComponent().equals(templatesInfoPanel)) {
			try {
				List<TemplateInfo> templatesInfoList = spaceAdmin.getTemplatesInfo(selectedClassName);
				templatesInfoPanel.displayTemplates(selectedClassName, basicTypeInfo, templatesInfoList);
			} catch (RemoteException exc) {
				_logger.error(exc.toString(), exc);
			}
		}
		// The proxy and admin passed here both come from the same member wrapper.
		classPropertiesPanel.setBasicTypeInfo(selectedClassName, (ISpaceProxy) runtimeSpaceWrapper.getSpaceProxy(), spaceAdmin, basicTypeInfo);
	}

	@Override
	protected void queryRow() {
		try {
			int selRow = table.getSelectedRow();
			// For a row holding class Foo this gives "select uid,* from Foo".
			String querysSTR = "select uid,* from " + model.getValueAt(selRow, 0);

			// Selects the cluster's Query node and then opens the SQL panel with the query filled
			// in. Without a UI component, the space browser does both steps.
			if (_uicomponent != null) {
				// The service ID of the first wrapped member locates the cluster operation node in
				// the UI component.
				ServiceID spaceID = JSpaceUtilities.getSpaceServiceID(_runtimeSpaceWrappersArray[0].getSpaceProxy());
				_uicomponent.selectClusterOperationNode(spaceID, "Query", _curClusterName);
				_uicomponent.selectClusterSQLQueryPanel(_curClusterName, querysSTR);
			} else {
				m_spaceBrowser.selectClusterOperationNode(_curClusterName, "Query");
				m_spaceBrowser.selectClusterSQLQueryPanel(_curClusterName, querysSTR);
			}
		} catch (Exception e) {
			SpaceBrowser.showException("Query", e);
		}
	}

	@Override
	protected void deleteRow() {
		try {
			final String clazz = model.getValueAt(table.getSelectedRow(), 0)
					.toString();
			
			String question = "<HTML><B>Are you sure you want to delete <FONT color=\"blue\">"
					+ clazz
					+ "</FONT><BR>definition and all its instances from all cluster members of <FONT color=\"green\">"
					+ _curClusterName
					+ "</FONT> cluster?</B>" +
							"<FONT color=\"red\"><BR>Notice deleting a class definition will not trigger " +
											"any notification and therefore<BR>any connected LocalView and LocalCache " +
															"might get into inconsistent state.<BR>Consider using " +
																			"Clear instead.</FONT></HTML>";
			
			int pressed = JOptionPane.showConfirmDialog(_parentFrame, question,
					"Delete", JOptionPane.YES_NO_OPTION,
					JOptionPane.WARNING_MESSAGE);

			if (pressed == JOptionPane.YES_OPTION) {
				// Targets all cluster spaces except mirrors, taken from ClusterUIUtils rather than
				// the statistics wrappers. An exception from any member stops the loop and is
				// shown in a dialog, and members already processed keep the drop.
				IJSpace[] spaces = ClusterUIUtils.getAllClusterSpacesExceptMirror(_serviceManagerImpl, _curClusterName, _allReplicationGroups);
				for (IJSpace spaceProxy : spaces) {
					spaceProxy.dropClass(clazz);
				}
				
				// after we deleted the class, we should update the screen
				int selRow = table.getSelectedRow();
				if (selRow >= 0) {
					model.removeRow(selRow);
					classPropertiesPanel.clear(false);
					setControlEnabled(false);
				}
			}

		} catch (Exception e) {
			SpaceBrowser.showException("Deleting class", e);
		}
	}

	@Override
	protected void clearRow() {
		try {
			final String clazz = model.getValueAt(table.getSelectedRow(), 0).toString();
			
			String clusteredSpaceQuestion = "All " + clazz
			+ " instances will be\n" + "removed from all cluster members of \""
			+ _curClusterName + "\" cluster.\n"
			+ "Are you sure you want to clean this class from cluster?";

			int returnVal = JOptionPane.showConfirmDialog(_parentFrame,
					clusteredSpaceQuestion, "Clean", JOptionPane.YES_NO_OPTION,
					JOptionPane.WARNING_MESSAGE);
			
			if (returnVal == JOptionPane.YES_OPTION) {
				// Iterates only the members wrapped by the last refresh, not the full member list
				// that delete uses. A failure on one member skips the rest and shows a dialog.
				for (int i=0;i<_runtimeSpaceWrappersArray.length;i++) {
					IJSpace spaceProxy = _runtimeSpaceWrappersArray[i].getSpaceProxy();
					clearSpace(spaceProxy, clazz);
				}
			}

			
		} catch (Exception e) {
			SpaceBrowser.showException("Cleaning class", e);
		}
	}

	private void setClusterSpaces(IJSpace[] spaceProxiesArray) {
		// Null or empty input clears the array, so refresh skips its background task.
		if (spaceProxiesArray == null || spaceProxiesArray.length == 0) {
			_runtimeSpaceWrappersArray = null;
			return;
		}
		
		List<RuntimeSpaceWrapper> wrappers = new ArrayList<RuntimeSpaceWrapper>();
		IJSpace space;
		
		// Each member has its own try, so a failure on one member only leaves that member out.
		for (int i = 0; i < spaceProxiesArray.length; i++) {
			try {
				space = spaceProxiesArray[i];
				// Registers the admin and config in the Repository maps as a side effect of
				// reading them.
				IInternalRemoteJSpaceAdmin spaceAdmin = (IInternalRemoteJSpaceAdmin) Repository.addSpaceAdminObjectToMap(space);
				SpaceConfig spaceConfig = Repository.addSpaceConfigToMap(spaceAdmin);
				// Set when the member is persistent and its cache policy string equals
				// String.valueOf(0). refresh skips members with this flag unless the browser
				// option to retrieve them is on.
				boolean isPersistentLRUSpace = spaceConfig.isPersistent() &&
				            spaceConfig.getCachePolicy().equals(String.valueOf(0));
				wrappers.add(new RuntimeSpaceWrapper(space,spaceAdmin,isPersistentLRUSpace));
				
				// the secured operations state is taken from the first space
				if (i == 0) {
					// If member 0 threw earlier in this block, no member updates the secured state
					// on this pass.
					ServiceID serviceID = JSpaceUtilities.getSpaceServiceID(space);
					
					updateSecuredOperationsState(space, serviceID);
				}
	
			} catch (Exception e) {
				if (_logger.isErrorEnabled()) {
					_logger.error(e.toString(), e);
				}			
			}
		}
		// An empty list becomes null, so readers see either null or at least one wrapper.
		_runtimeSpaceWrappersArray = wrappers.isEmpty() ? null : wrappers.toArray(new RuntimeSpaceWrapper[wrappers.size()]);
	}
	
	
	@Override
	public void refresh() {
		// While refresh invocation is off, only the row count in the info box is updated.
		if (!_isInvokeRefresh)
		{
			_infoBox.setCount(model.getRowCount());
			return;
		}	
		
		
		// The member list is resolved again on every call and replaces the previous wrappers.
		setClusterSpaces(ClusterUIUtils.getClusterSpacesForStatisticsCalculation(_serviceManagerImpl, _curClusterName, _allReplicationGroups));

		// A task starts only when there are members and no earlier task is still running.
		// Overlapping refreshes are dropped, not queued.
		if (( (_runtimeSpaceWrappersArray != null) 
							&& (refreshThreadTask == null || refreshThreadTask.isDone()))) {

			refreshThreadTask = AdminUIThreadPool.getThreadPool().submit(new Runnable() {

				@Override
				public void run() {
					try {
						_indicationBox.setVisible(false);						
						boolean isIndicationPanelVisible = false;
						SpaceRuntimeInfo spaceRuntimeInfo = null;

						_classNamesPerSpaceAdminMap = new HashMap<String, RuntimeSpaceWrapper>();

						for (int i = 0; i < _runtimeSpaceWrappersArray.length; i++) {
							// Skipped members are not queried, and skipping one makes the
							// indication box visible at the end.
							if (_runtimeSpaceWrappersArray[i].isPersistentLRUSpace() 
												&& !m_spaceBrowser.isRetrieveRuntimeForPersistentLRUSpace()){
								isIndicationPanelVisible = true;
							} else {
								IInternalRemoteJSpaceAdmin spaceAdmin = _runtimeSpaceWrappersArray[i].getSpaceAdmin();
								SpaceRuntimeInfo runtimeInfo = spaceAdmin.getRuntimeInfo();	
	
								int classesAmount = runtimeInfo.m_ClassNames.size();
	
								for (int classesIndex = 0; classesIndex < classesAmount; classesIndex++) {
									String className = (String) runtimeInfo.m_ClassNames.get(classesIndex);
									
									// Keeps the first member in array order. For example, if
									// members 0 and 2 both list Foo, Foo maps to member 0.
									if (!_classNamesPerSpaceAdminMap.containsKey(className)) {
										_classNamesPerSpaceAdminMap.put(className,
												_runtimeSpaceWrappersArray[i]);
									}
								}								
								
								// The accumulator starts as null and is replaced by each append's
								// result.
								spaceRuntimeInfo = runtimeInfo.appendSpaceRuntimeInfo(spaceRuntimeInfo);
							}
						}
						// Null means every member was skipped, so the table and properties are
						// cleared and controls disabled.
						if (spaceRuntimeInfo != null) {
							updateRuntimeTable(spaceRuntimeInfo);
						} else {
							clearRuntimeDialog();
							classPropertiesPanel.clear(true);
							setControlEnabled(false);
						}
						if (!_indicationBox.isVisible() && isIndicationPanelVisible)
							_indicationBox.setVisible(true);
											
					} catch (UnmarshalException ex) {
						// Each caught failure ends the whole pass. Later members are not read,
						// updateRuntimeTable is not called, and only the unmarshal case shows a
						// dialog while the others report in the status line.
						stopStatusRuntime();		
						if (m_spaceBrowser != null) {
							m_spaceBrowser.conTree.repaint();
							SpaceBrowser.showException("getting runtime information", ex);
						}
					} catch (RemoteException ex) {
						stopStatusRuntime();
						if (m_spaceBrowser != null) {
							m_spaceBrowser.conTree.repaint();
							m_spaceBrowser.showStatus("Lost connection with space.");
						}
					} catch (InternalSpaceException ex) {
						stopStatusRuntime();
						if (m_spaceBrowser != null) {
							m_spaceBrowser.showStatus("InternalSpaceError: " + ex.getMessage());
							if (_logger.isDebugEnabled()) {
								_logger.debug(ex.toString(), ex);
							}
						}
					}

					if (_logger.isTraceEnabled()) {
						long time5 = System.currentTimeMillis();
						_logger.trace("> TIME6:" + time5);
					}
					// Also runs after any of the caught failures above.
					_infoBox.setCount(model.getRowCount());// update count of
																// rows
				}
			});
		}
	}

	/**
	 * Immutable pairing of a member's proxy and admin with the flag computed in setClusterSpaces.
	 * The two-argument constructor leaves the flag false.
	 */
	public class RuntimeSpaceWrapper {
		private final IJSpace _spaceProxy;
		private final IInternalRemoteJSpaceAdmin _spaceAdmin;
		private final boolean _isPersistentLRUSpace;
		
		public RuntimeSpaceWrapper(IJSpace spaceProxy, IInternalRemoteJSpaceAdmin spaceAdmin){
			this(spaceProxy, spaceAdmin, false);
		}

		public RuntimeSpaceWrapper(IJSpace spaceProxy, IInternalRemoteJSpaceAdmin spaceAdmin, boolean isPersistentLRUSpace){
			_spaceProxy = spaceProxy;
			_spaceAdmin = spaceAdmin;
			_isPersistentLRUSpace =isPersistentLRUSpace;
		}
		
		public boolean isPersistentLRUSpace(){
			return _isPersistentLRUSpace;
		}

		public IInternalRemoteJSpaceAdmin getSpaceAdmin() {
			return _spaceAdmin;
		}
		
		public IJSpace getSpaceProxy() {
			return _spaceProxy;
		}
	}
}
