/*
 * Shows a hosts tree on the left and, on the right, a card panel holding one detail view per kind
 * of tree node, plus a blank card, a utilization card and the monitoring panel supplied by the
 * caller. Service add and remove notifications are handed straight to the tree. A selection change
 * in the tree is passed to the main UI's tree-selection executor, which calls handleSelectedNode.
 * That method turns refreshing on only for the view matching the selected node, loads it with the
 * node's service details and shows its card.
 */
package com.mileren.admin.ui.views.hosts;

import com.mileren.admin.ui.AdminUIThreadPool;
import com.mileren.admin.ui.IServiceGridUIComponent;
import com.mileren.admin.ui.MainUI;
import com.mileren.admin.ui.ServiceNotificationListener;
import com.mileren.admin.ui.grid.gsc.GSCMonitorPanel;
import com.mileren.admin.ui.views.hosts.HostsTree.ESMTreeObject;
import com.mileren.admin.ui.views.hosts.HostsTree.GSATreeObject;
import com.mileren.admin.ui.views.hosts.HostsTree.GSCTreeObject;
import com.mileren.admin.ui.views.hosts.HostsTree.GSMTreeObject;
import com.mileren.admin.ui.views.hosts.HostsTree.HostTreeObject;
import com.mileren.admin.ui.views.hosts.HostsTree.LUSTreeObject;

import java.awt.BorderLayout;
import java.awt.CardLayout;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import net.jini.core.lookup.ServiceItem;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Acts as the "Hosts" tab (name and tooltip are both "Hosts") and exposes the tree's host count
 * and services-displayed state.
 */
public class HostsViewPanel extends JPanel implements IServiceGridUIComponent,
		ServiceNotificationListener,
		TreeSelectionListener
		{

	static final long serialVersionUID = 5572381214184727448L;

	/**
	 * Tree wrapper, built with this panel as its second argument; the JTree, path helpers and
	 * service notifications are all reached through it.
	 */
	private HostsTree _hostsTreePanel;

	private JPanel _centerContainer;

	/**
	 * Switches the right-hand container between cards by name; handleSelectedNode only ever
	 * selects cards through the VIEW_ constants.
	 */
	private CardLayout _cardLayout = new CardLayout();
	private JTree _hostsTree;

	private GSCView _gscView;
	private GSMView _gsmView;
	private GSAView _gsaView;
	private LUSView _lusView;
	private ESMView _esmView;
	private HostView _hostView;
	
	private HostsUtilizationView _hostsUtilizationView;
	
	private GSCMonitorPanel _gscMonitorPanel;
	private MainUI _mainUI;

	/**
	 * Card keys: each must equal the name used when the card was added in initCardViews, or show()
	 * will not find the card.
	 */
	private static final String VIEW_BLANK = "Blank";
	private static final String VIEW_UTILIZATION = "Utilization";
	private static final String VIEW_GSM = "GSMView";
	private static final String VIEW_GSC = "GSCView";
	private static final String VIEW_GSA = "GSAView";
	private static final String VIEW_LUS = "LUSView";
	private static final String VIEW_ESM = "ESMView";
	private static final String VIEW_HOST = "HostView";
	
	private static final String VIEW_MONITORING = "Monitoring";

	private static Logger LOGGER = LoggerFactory.getLogger("com.mileren.admin.ui");


	public HostsViewPanel(MainUI mainUI, GSCMonitorPanel gscMonitorPanel) {
		super();
		setBorder(null);
		_mainUI = mainUI;
		_gscMonitorPanel = gscMonitorPanel;

		_hostsTreePanel = new HostsTree(mainUI, this);

		_centerContainer = new JPanel(_cardLayout);

		setLayout(new BorderLayout());

		_hostsTree = _hostsTreePanel.getTree();
		
		_hostsUtilizationView = new HostsUtilizationView(_hostsTreePanel);
		
		JScrollPane jScrollPane = new JScrollPane(_hostsTree);
		jScrollPane.setBorder(null);
		// The tree scrolls on the left, the card container fills the right, and the divider starts
		// 200 pixels from the left edge.
		JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, jScrollPane, _centerContainer);
		splitPane.setBorder(null);
		splitPane.setDividerLocation(200);
		add(splitPane, BorderLayout.CENTER);

		// The listener is registered before the cards exist, so the cards must be added before any
		// selection is made.
		_hostsTree.addTreeSelectionListener(this);

		initCardViews(mainUI);
		
		// Runs last, after the listener and every card are in place, so any selection event it
		// causes finds the views ready.
		_hostsTreePanel.selectRoot();
	}

	/**
	 * Creates one detail view per service kind and registers each as a card; the blank card is
	 * added first, so CardLayout shows it until a selection picks another.
	 */
	private void initCardViews(MainUI mainUI) {
		_gscView = new GSCView(mainUI);
		_hostView = new HostView(mainUI);
		_gsaView = new GSAView(mainUI);
		_gsmView = new GSMView(mainUI);
		_lusView = new LUSView(mainUI);
		_esmView = new ESMView(mainUI);

		_centerContainer.add(new JPanel(), VIEW_BLANK);
		_centerContainer.add(_hostsUtilizationView, VIEW_UTILIZATION);
		_centerContainer.add(_gscView, VIEW_GSC);
		_centerContainer.add(_gsaView, VIEW_GSA);
		_centerContainer.add(_gsmView, VIEW_GSM);
		_centerContainer.add(_esmView, VIEW_ESM);
		_centerContainer.add(_lusView, VIEW_LUS);
		_centerContainer.add(_hostView, VIEW_HOST);
		
		_centerContainer.add(_gscMonitorPanel, VIEW_MONITORING);
	}

	public int getHostsCount() {
		return _hostsTreePanel.getHostsCount();
	}

	public boolean isServicesDisplayed() {
		return _hostsTreePanel.isServicesDisplayed();
	}

	public synchronized void serviceAdded(ServiceItem serviceItem) {
		_hostsTreePanel.serviceAdded(serviceItem);
	}

	public void serviceRemoved(ServiceItem serviceItem) {
		_hostsTreePanel.serviceRemoved(serviceItem);
	}

	public void serviceChanged(ServiceItem item) {
	}

	public void closeServices() {
	}

	public String getComponentName() {
		return "Hosts";
	}

	public String getComponentToolTip() {
		return "Hosts";
	}

	public JMenu[] getMenus() {
		return null;
	}

	public JLabel getStatusBar() {
		return null;
	}

	public JButton[] getToolBarButtons() {
		return null;
	}

	public void resetInternalWindows() {
	}

	/**
	 * The node is null when the selection is cleared, and handleSelectedNode turns that into the
	 * blank card; it is passed both as the first argument to submit and to the task itself; false
	 * because the tree already holds this selection.
	 */
	public void valueChanged(TreeSelectionEvent e) {
		final DefaultMutableTreeNode node = (DefaultMutableTreeNode) _hostsTree.getLastSelectedPathComponent();
		_mainUI.getTreeSelectionsExecutor().submit(node, new Runnable() {
			public void run() {
				handleSelectedNode(node, false);
			}
		});
	}

	/**
	 * When selectNode is true, the node is first selected and scrolled into view in the tree, then
	 * the matching card is filled and shown.
	 */
	protected void handleSelectedNode(DefaultMutableTreeNode selNode, boolean selectNode) {
		// No selection: show the blank card and stop refreshing in every view, including
		// utilization.
		if(selNode== null) {
			_cardLayout.show(_centerContainer, VIEW_BLANK);

			_gsmView.setInvokeRefresh(false);
			_gscView.setInvokeRefresh(false);
			_gsaView.setInvokeRefresh(false);
			_lusView.setInvokeRefresh(false);
			_esmView.setInvokeRefresh(false);
			_hostView.setInvokeRefresh(false);
			_hostsUtilizationView.setInvokeRefresh(false);
			return;
		}
		if(selectNode) {
			// Builds the full root-to-node path, because both scrolling and selection need a
			// TreePath rather than a single node.
			TreeNode[] pn = _hostsTreePanel.getPathToRoot(selNode);
			TreePath selPath = new TreePath(pn);
			_hostsTreePanel.scrollPathToVisible(selPath);
			_hostsTreePanel.setSelectionPath(selPath);
		}
		Object userObject = selNode.getUserObject();
		// Each view refreshes only while the selected node holds its own tree-object type; the
		// utilization view refreshes only for the shared utilization node.
		_gsmView.setInvokeRefresh(userObject instanceof GSMTreeObject);
		_gscView.setInvokeRefresh(userObject instanceof GSCTreeObject);
		_gsaView.setInvokeRefresh(userObject instanceof GSATreeObject);
		_lusView.setInvokeRefresh(userObject instanceof LUSTreeObject);
		_esmView.setInvokeRefresh(userObject instanceof ESMTreeObject);
		_hostView.setInvokeRefresh(userObject instanceof HostTreeObject);
		_hostsUtilizationView.setInvokeRefresh(HostsTree._utilizationNode.equals(selNode));

		// Used only by the service branches; the root and utilization nodes are handled first, so
		// they never reach a parent toString call.
		TreeNode parentTreeNode = selNode.getParent();

		if (selNode.equals(HostsTree._utilizationNode)) {
			// The detail update runs on the admin thread pool and its failures are only logged, so
			// the utilization card is shown at once without waiting for it.
			AdminUIThreadPool.getThreadPool().submit(new Runnable() {
				public void run() {
					try {
						_hostsUtilizationView.updateRuntimeDetails();
					} catch (Exception e) {
						if (LOGGER.isErrorEnabled())
							LOGGER.error(e.toString(), e);
					}
				}
			});

			_cardLayout.show(_centerContainer, VIEW_UTILIZATION);
		} else if (selNode.equals(HostsTree._rootNode)) {
			_cardLayout.show(_centerContainer, VIEW_MONITORING);
		} else if (userObject instanceof HostsTree.HostTreeObject) {
			_hostView.setHostTreeRoot(selNode);
			_cardLayout.show(_centerContainer, VIEW_HOST);
		} else if (userObject instanceof HostsTree.GSMTreeObject) {
			GSMTreeObject gsmTreeObject = (GSMTreeObject)userObject;

			ServiceItem gsmServiceItem = gsmTreeObject.getServiceItem();

			String lookupGroups = gsmTreeObject.getLookupGroups();
			String lookupLocators = gsmTreeObject.getLookupLocators();
			String zones = gsmTreeObject.getZones();

			long pid = gsmTreeObject.getPid();
			boolean isSecured = gsmTreeObject.isSecured();

			String gsaOwnerServiceID = gsmTreeObject.getGSAOwnerServiceID();

			// The display name joins the parent node and this node with a colon, e.g. parent
			// "hostA" and node "gsm-1" give "hostA:gsm-1".
			_gsmView.setGSM(gsmServiceItem, 
					parentTreeNode.toString() + ":" + userObject.toString(), 
					lookupGroups, lookupLocators, zones, gsaOwnerServiceID, pid, isSecured);
			_cardLayout.show(_centerContainer, VIEW_GSM);

		} else if (userObject instanceof HostsTree.GSCTreeObject) {
			GSCTreeObject gscTreeObject = (GSCTreeObject)userObject;

			ServiceItem gscServiceItem = gscTreeObject.getServiceItem();

			String lookupGroups = gscTreeObject.getLookupGroups();
			String lookupLocators = gscTreeObject.getLookupLocators();
			String zones = gscTreeObject.getZones();

			long pid = gscTreeObject.getPid();
			boolean isSecured = gscTreeObject.isSecured();

			String gsaOwnerServiceID = gscTreeObject.getGSAOwnerServiceID();

			_gscView.setGSC(gscServiceItem, 
					parentTreeNode.toString() + ":" + userObject.toString(), 
					lookupGroups, lookupLocators, zones, gsaOwnerServiceID, pid, isSecured);
			_cardLayout.show(_centerContainer, VIEW_GSC);

		} else if (userObject instanceof HostsTree.ESMTreeObject) {
			ESMTreeObject esmTreeObject = (ESMTreeObject)userObject;

			ServiceItem esmServiceItem = esmTreeObject.getServiceItem();

			String lookupGroups = esmTreeObject.getLookupGroups();
			String lookupLocators = esmTreeObject.getLookupLocators();
			String zones = esmTreeObject.getZones();

			long pid = esmTreeObject.getPid();
			boolean isSecured = esmTreeObject.isSecured();

			String gsaOwnerServiceID = esmTreeObject.getGSAOwnerServiceID();

			_esmView.setESM(esmServiceItem, 
					parentTreeNode.toString() + ":" + userObject.toString(), 
					lookupGroups, lookupLocators, zones, gsaOwnerServiceID, pid, isSecured);
			_cardLayout.show(_centerContainer, VIEW_ESM);
		} else if (userObject instanceof HostsTree.GSATreeObject) {
			GSATreeObject gsaTreeObject = (GSATreeObject)userObject;

			ServiceItem gsaServiceItem = gsaTreeObject.getServiceItem();

			String lookupGroups = gsaTreeObject.getLookupGroups();
			String lookupLocators = gsaTreeObject.getLookupLocators();
			String zones = gsaTreeObject.getZones();

			long pid = gsaTreeObject.getPid();
			boolean isSecured = gsaTreeObject.isSecured();

			// This branch passes null where the other branches pass the object's GSA owner service
			// ID.
			_gsaView.setGSA(gsaServiceItem, 
					parentTreeNode.toString() + ":" + userObject.toString(), 
					lookupGroups, lookupLocators, zones, null, pid, isSecured);
			_cardLayout.show(_centerContainer, VIEW_GSA);
		} else if (userObject instanceof HostsTree.LUSTreeObject) {
			LUSTreeObject lusTreeObject = (LUSTreeObject)userObject;

			ServiceItem serviceRegistrarItem = lusTreeObject.getServiceItem();

			String lookupGroups = lusTreeObject.getLookupGroups();
			String lookupLocators = lusTreeObject.getLookupLocators();
			String zones = lusTreeObject.getZones();

			long pid = lusTreeObject.getPid();
			boolean isSecured = lusTreeObject.isSecured();

			String gsaOwnerServiceID = lusTreeObject.getGSAOwnerServiceID();

			// This branch also passes the owning GSM tree object, which LUSView uses to choose how
			// its log is shown.
			_lusView.setLUS(serviceRegistrarItem, 
					parentTreeNode.toString() + ":" + userObject.toString(), 
					lookupGroups, lookupLocators, zones, gsaOwnerServiceID, pid, 
					isSecured, lusTreeObject.getGsmOwnerTreeObject());
			_cardLayout.show(_centerContainer, VIEW_LUS);

		} else {
			_cardLayout.show(_centerContainer, VIEW_BLANK);
		}
	}
}
