package com.torvelio.tools.cluster.view;

import com.mileren.admin.ui.grid.UI;
import com.torvelio.core.cluster.ClusterMemberInfo;
import com.torvelio.tools.IRefreshable;
import com.torvelio.tools.cluster.EditCluster;
import com.torvelio.tools.cluster.GroupInfo;
import com.torvelio.tools.spacebrowser.SpaceBrowser;

import java.awt.CardLayout;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.JFrame;
import javax.swing.JPanel;

import net.jini.core.lookup.ServiceID;

/**
 * Keeps the clusters known to one tree, the space browser's or the deployments view's, and the
 * views that show them: the cluster panel (card CLUSTER_ROOT_VIEW) and the group replication panel
 * (card CLUSTER_MEMEBER_VIEW), plus the service manager that tracks the current cluster's members.
 */
public class ClusterViewDlg {

	private static final String CLUSTER_ROOT_VIEW = "CLUSTER_ROOT_VIEW";
	/**
	 * The card name keeps this spelling; it is only matched against itself in the card layout.
	 */
	private static final String CLUSTER_MEMBER_VIEW = "CLUSTER_MEMEBER_VIEW";

	private SpaceBrowser _browser;
	/** set only for the deployments view, which adds its cluster trees through it */
	private UI _uiComponent;

	/**
	 * Keyed by cluster name: a second cluster with the same name is ignored by addCluster.
	 */
	private final Map<String, EditCluster> _clusters = new ConcurrentHashMap<String, EditCluster>();
	private final Map<String, ClusterTree> _clusterTrees = new ConcurrentHashMap<String, ClusterTree>();
	/**
	 * Volatile, and read once into a local by readers, so one call sees a single cluster even if
	 * another thread switches it.
	 */
	private volatile EditCluster _curCluster;

	private final JPanel _clusterPanel = new JPanel(new CardLayout());
	private final ClusterPanel _clusterPanelComponent;
	private final GroupPanel _groupPanel = new GroupPanel();
	private final ServiceManagerImpl _serviceManager;

	/**
	 * @param browser the space browser whose tree shows the clusters; null for the deployments
	 *                view, which gets its browser later through setSpaceBrowser
	 */
	public ClusterViewDlg(JFrame parentFrame, SpaceBrowser browser) {
		_browser = browser;
		_clusterPanelComponent = new ClusterPanel(parentFrame);
		_clusterPanel.add(_clusterPanelComponent, CLUSTER_ROOT_VIEW);
		_clusterPanel.add(_groupPanel, CLUSTER_MEMBER_VIEW);
		// The thread name tells the space browser's instance from the deployments view's.
		_serviceManager = new ServiceManagerImpl(browser == null ? "UI-cluster-view-service-manager"
				: "UI-space-browser-cluster-service-manager", new IRefreshable[] { _groupPanel });
	}

	public void setSpaceBrowser(SpaceBrowser browser) {
		_browser = browser;
	}

	public SpaceBrowser getBrowser() {
		return _browser;
	}

	public void setUIComponent(UI uiComponent) {
		_uiComponent = uiComponent;
	}

	public ServiceManagerImpl getServiceManager() {
		return _serviceManager;
	}

	/**
	 * Builds the tree of a cluster not known yet and hands it to the view that shows it. The tree
	 * root holds the EditCluster, so selecting it in the view's tree shows the cluster.
	 */
	public void addCluster(EditCluster editCluster, String clusterName, boolean isSelectAddedClusterNode,
						   ServiceID spaceID, boolean isUnmanagedSpace) {
		// Only the first cluster of a given name is kept. For the space browser, nothing is
		// recorded here; setClusterView records the cluster later.
		if (containsCluster(clusterName))
			return;
		ClusterTree clusterTree = createClusterTree(editCluster, true);
		if (_uiComponent != null) {
			putCluster(editCluster, clusterTree);
			_uiComponent.addClusterTree(clusterTree.getTree(), clusterName, spaceID, isUnmanagedSpace);
		} else if (_browser != null) {
			_browser.addClusterTree(clusterTree, clusterTree.getRoot(), editCluster, isSelectAddedClusterNode);
		}
	}

	private ClusterTree createClusterTree(EditCluster editCluster, boolean isAddOperationsNode) {
		ClusterTree clusterTree = new ClusterTree(this, editCluster.getClusterName(), editCluster.getClusterGroups(),
				_browser, isAddOperationsNode);
		// The tree root carries the EditCluster; selecting the root shows this cluster.
		clusterTree.getRoot().setUserObject(editCluster);
		return clusterTree;
	}

	public void putCluster(EditCluster editCluster, ClusterTree clusterTree) {
		_clusters.put(editCluster.getClusterName(), editCluster);
		_clusterTrees.put(editCluster.getClusterName(), clusterTree);
	}

	public boolean containsCluster(String clusterName) {
		return _clusters.containsKey(clusterName);
	}

	public ClusterTree getClusterTree(String clusterName) {
		return _clusterTrees.get(clusterName);
	}

	public void removeCluster(String clusterName) {
		EditCluster removed = _clusters.remove(clusterName);
		_clusterTrees.remove(clusterName);
		// Compared by identity. The panels are cleared only when the removed cluster is the one
		// shown.
		if (removed != null && removed == _curCluster) {
			_curCluster = null;
			_groupPanel.setGroupInfo(null);
			_clusterPanelComponent.clearCurGroupInfo();
		}
	}

	/**
	 * Records the service ID of a mirror member, in every cluster that names it.
	 */
	public void setSpaceID(ServiceID spaceID, String memberName) {
		// Searches all clusters, since one mirror may be named by several of them.
		for (EditCluster editCluster : _clusters.values())
			setMemberSpaceID(editCluster, spaceID, memberName);
	}

	/**
	 * Records the service ID of a member of the given cluster.
	 */
	public void setSpaceID(String clusterName, ServiceID spaceID, String memberName) {
		EditCluster editCluster = _clusters.get(clusterName);
		if (editCluster != null)
			setMemberSpaceID(editCluster, spaceID, memberName);
	}

	private static void setMemberSpaceID(EditCluster editCluster, ServiceID spaceID, String memberName) {
		for (ClusterMemberInfo member : editCluster.getClusterMembers()) {
			// Every member with that name is updated. The member objects are shared with the
			// groups, so group views see the ID.
			if (member.memberName.equals(memberName))
				member.setSpaceID(spaceID);
		}
	}

	public void removeSpace(ServiceID spaceID) {
		if (spaceID != null)
			_clusterPanelComponent.removeSpace(spaceID);
	}

	public void refreshClusterSpaces() {
		_clusterPanelComponent.refreshClusterSpaces();
	}

	/**
	 * Makes the given cluster the current one: the service manager tracks its members and the
	 * cluster panel shows it.
	 *
	 * @param isUpdateClusterPanel       true refills the cluster panel
	 * @param isClusterMemberSelected    true shows the group card, false the cluster card
	 * @param isServiceManagerThreadPaused true keeps the service manager from pinging at once
	 * @param isAddOperationsNode        whether a tree built here gets the Operations node
	 */
	public void setClusterView(EditCluster editCluster, boolean isUpdateClusterPanel, boolean isClusterMemberSelected,
							   boolean isServiceManagerThreadPaused, boolean isAddOperationsNode) {
		String clusterName = editCluster.getClusterName();
		// Builds and records the tree for a cluster first reached here rather than through
		// addCluster.
		if (getClusterTree(clusterName) == null)
			putCluster(editCluster, createClusterTree(editCluster, isAddOperationsNode));
		// Identity check: the group selection survives a refresh of the same cluster and is
		// cleared on a switch.
		if (_curCluster != editCluster)
			_clusterPanelComponent.clearCurGroupInfo();
		_curCluster = editCluster;
		ClusterMemberInfo[] members = editCluster.getClusterMembers();
		_serviceManager.setClusterTreeReference(getClusterTree(clusterName));
		_serviceManager.setCurrentClusterMembers(members, isServiceManagerThreadPaused);

		if (isUpdateClusterPanel) {
			// Each replication group has one primary; the rest of its members are backups, and
			// members outside any replication group are primaries without backups.
			int backups = 0;
			for (GroupInfo group : editCluster.getClusterGroups()) {
				if (group.repInfo != null)
					backups += group.groupMembers.length - 1;
			}
			int nonMirrors = 0;
			for (ClusterMemberInfo member : members) {
				if (!member.isMirror())
					nonMirrors++;
			}
			_clusterPanelComponent.setClusterPanel(this, editCluster.getClusterGroups(), members,
					nonMirrors - backups, backups);
		}
		((CardLayout) _clusterPanel.getLayout()).show(_clusterPanel,
				isClusterMemberSelected ? CLUSTER_MEMBER_VIEW : CLUSTER_ROOT_VIEW);
	}

	public String getClusterName() {
		EditCluster curCluster = _curCluster;
		return curCluster == null ? null : curCluster.getClusterName();
	}

	/**
	 * The card panel holding the cluster panel and the group panel.
	 */
	public JPanel getClusterPanel() {
		return _clusterPanel;
	}

	public ClusterPanel getClusterPanelComponent() {
		return _clusterPanelComponent;
	}

	public GroupPanel getGroupPanel() {
		return _groupPanel;
	}

	public void setGroupInfo(GroupInfo groupInfo) {
		_groupPanel.setGroupInfo(groupInfo);
	}

	/**
	 * Starts refreshing the replication view for the shown node and wakes the service manager.
	 */
	public void startGraphTread(String nodeName) {
		_groupPanel.start();
		_serviceManager.awakeThread();
	}

	/**
	 * Selects the node of the given group or member in the current cluster's tree.
	 */
	public void setClusterTreeNode(String nodeName) {
		// Only the current cluster's tree is searched; with no current cluster, nothing is
		// selected.
		ClusterTree clusterTree = getClusterName() == null ? null : getClusterTree(getClusterName());
		if (clusterTree != null)
			clusterTree.setSelectedNode(nodeName);
	}

	public boolean isExistMember(String memberName) {
		EditCluster curCluster = _curCluster;
		if (curCluster != null) {
			for (ClusterMemberInfo member : curCluster.getClusterMembers()) {
				if (member.memberName.equals(memberName))
					return true;
			}
		}
		return false;
	}
}
