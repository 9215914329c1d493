/*
 * Shows a host's service containers, their processing units and the services deployed under them
 * as rows of a tree-table, and supports drag-and-drop and autoscroll over those rows. addService,
 * removeService and reloadServices change the shared ServiceTreeTableModel and then call
 * updateTreeTableColumnWidth. That method walks every node below the root and sets column 0 to the
 * widest label width it measures. Selection and point queries read the last node of a TreePath and
 * branch on its node class. _curColumnWidth and treeNodeLengthsList are shared state between these
 * calls.
 */
package com.mileren.admin.ui.grid.gsc;

import com.mileren.admin.ui.grid.Repository;
import com.mileren.admin.ui.grid.treenode.BasicPUServiceNode;
import com.mileren.admin.ui.grid.treenode.DeployedServiceNode;
import com.mileren.admin.ui.grid.treenode.JeePUServiceNode;
import com.mileren.admin.ui.jtreetable.JTreeTable;

import java.awt.FontMetrics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.dnd.Autoscroll;
import java.awt.dnd.DropTarget;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.plaf.basic.BasicTreeUI;
import javax.swing.table.TableColumnModel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreePath;

import net.jini.core.lookup.ServiceID;
import net.jini.core.lookup.ServiceItem;
import net.jini.id.Uuid;

import org.jini.rio.core.provision.ServiceRecord;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Autoscroll lets a drag near the viewport edge scroll the table one row at a time, using the
 * 31-pixel margin as the trigger zone.
 */
public class ServiceTreeTable extends JTreeTable implements Autoscroll { 

	static final long serialVersionUID = -5594954541648495623L;
	/**
	 * The same model is passed to the superclass; every add, remove and reload goes through it, so
	 * the tree and this field stay in step.
	 */
	private final ServiceTreeTableModel _dataModel;
	private static final Logger _logger = LoggerFactory.getLogger("com.mileren.admin.ui");
	private final ServiceTreeCellRenderer _treeCellRenderer;
	/** Panel container */
	private final HostGSCsComponent _hostGSCsComponent;
	/**
	 * Captured once here; only column 0 is ever resized through it.
	 */
	private final TableColumnModel cm;
	/** Holds UI components to find maximum length */
	private final List<Integer> treeNodeLengthsList  = new ArrayList<Integer>();
	/** FontMetrics to calculate tree nodes size */
	private final FontMetrics _fontMetrics;

	/**
	 * The renderer must be set before the DefaultTreeCellRenderer casts below, which throw
	 * ClassCastException unless ServiceTreeCellRenderer is such a renderer.
	 */
	public ServiceTreeTable(final HostGSCsComponent hostGSCsComponent, final ServiceTreeTableModel dataModel) {
		super(dataModel);
		_dataModel = dataModel;
		_hostGSCsComponent = hostGSCsComponent;
		_treeCellRenderer = new ServiceTreeCellRenderer(dataModel);
		tree.setCellRenderer(_treeCellRenderer);
		setAutoCreateColumnsFromModel(true);
		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		//allow a bigger width for the first column in order to enable scrolling.
		setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		cm = getColumnModel();
		// Starting width only; the first updateTreeTableColumnWidth call replaces it with the
		// measured width.
		cm.getColumn(0).setPreferredWidth(320);

		// With the root hidden, its children appear as top-level rows and get expand handles.
		getTree().setRootVisible(false);
		getTree().setShowsRootHandles(true);
		((DefaultTreeCellRenderer)getTree().getCellRenderer()).setLeafIcon(null);
		((DefaultTreeCellRenderer)getTree().getCellRenderer()).setOpenIcon(null);
		((DefaultTreeCellRenderer)getTree().getCellRenderer()).setClosedIcon(null);

		// The transfer handler and the drop target both act through the same service relocator
		// from the GSC panel.
		setTransferHandler(ServiceTransferHandler.getInstance(_hostGSCsComponent.getGSCPanel().getServiceRelocator(), _hostGSCsComponent.getParentFrame()));

		setDropTarget(new DropTarget(this, new PanelDropTarget(_hostGSCsComponent.getParentFrame(), this, _hostGSCsComponent.getGSCPanel().getServiceRelocator())));

		setDragEnabled(true);

		// Metrics come from the table font at construction and are used by fillTreeNodeLengths to
		// measure labels in pixels.
		_fontMetrics = tree.getFontMetrics(getFont());
	}

	public void resizeColumnWidth(int newWidth) {
		// Storing the width lets addService and the no-argument updateTreeTableColumnWidth reuse
		// it as the minimum width.
		_curColumnWidth = newWidth;
		cm.getColumn(0).setPreferredWidth(newWidth);
	}

	private final int margin = 31;

	/**
	 * Scrolls one row toward the edge nearest the pointer and does nothing when no tree row lies
	 * under p. The table's bounds.y is negative once it is scrolled. For example, with bounds.y =
	 * -200 and p.y = 220 the sum is 20, which is 31 or less, so the row above is revealed (never
	 * below row 0). Otherwise the row below is revealed, clamped at the last row.
	 */
	public void autoscroll(java.awt.Point p) {
		int realrow = tree.getRowForLocation(p.x, p.y);
		if (realrow >= 0) {
			Rectangle outer = getBounds();
			realrow = (p.y + outer.y <= margin ? (realrow < 1 ? 0 : realrow -1)
					: (realrow < this.getRowCount()-1 ? realrow+1: realrow));
			tree.scrollRowToVisible(realrow);
			Rectangle treeBounds = tree.getRowBounds(realrow);
			scrollRectToVisible(treeBounds);
		}
	}

	/**
	 * Each inset is the distance from the table edge to the visible parent area, plus margin. For
	 * example, outer.y = -200 and inner.y = 0 give a top inset of 231, so autoscroll starts within
	 * 31 pixels of the visible top.
	 */
	public Insets getAutoscrollInsets() {
		Rectangle outer = getBounds();
		Rectangle inner = getParent().getBounds();
		return new Insets(inner.y - outer.y + margin, inner.x - outer.x + margin,
				outer.height - inner.height - inner.y + outer.y+margin,
				outer.width - inner.width - inner.x + outer.x + margin);
	} 

	/**
	 * Tooltip text depends on the node class, and BasicPUServiceNode is tested first. The method
	 * returns null when the pointer is over no row.
	 */
	@Override
	public String getToolTipText(MouseEvent event) {
		String tip = null;
		Point p = event.getPoint();
		int rowIndex = rowAtPoint(p);
		if (rowIndex != -1) {
			Object obj = getNodeAt(rowIndex);
			if (obj != null) {
				if(obj instanceof BasicPUServiceNode){
					return ((BasicPUServiceNode) obj).getLongDescription();
				} else if(obj instanceof PUNode) {
					// The HTML wrapper makes Swing show the name and the service ID on two lines.
					return "<HTML>" + ((PUNode) obj).getPresentationName() + "<BR>" + ((PUNode) obj).getServiceRecord().getServiceID() + "</HTML>";
				} else if(obj instanceof GSCNode) {
					return ((GSCNode) obj).getServiceID();
				} else {
					// in any case just show the node text
					return obj.toString();
				}
			}
		}
		return tip;
	}

	/**
	 * Returns null for a row index with no path, such as one past the last visible row.
	 */
	public Object getNodeAt(int rowIndex) {
		final TreePath treePath = tree.getPathForRow(rowIndex);
		if (treePath == null) {
			return null;
		}
		return treePath.getLastPathComponent();
	}

	/**
	 * A null record is ignored. Any exception from the repository or the model is logged and not
	 * thrown on.
	 */
	public void addService(final ServiceRecord record, 
			final ServiceItem gscServiceItem) {
		if (record == null) {
			return;
		}
		Uuid uuid = record.getServiceID();
		// Converts the record's Uuid into a ServiceID from the same two 64-bit halves, so the
		// repository and the model key on the same value.
		ServiceID serviceID = new ServiceID(uuid.getMostSignificantBits(), uuid.getLeastSignificantBits());
		Repository.addServiceBeanConfig(serviceID, record.getServiceElement().getServiceBeanConfig());
		try {
			final ServiceItem item = Repository.getInstance().getServiceItem(serviceID);
			// The model returns null when it did not add the node; in that case the width and
			// expansion steps are skipped.
			final DefaultMutableTreeNode puNode = _dataModel.addService(serviceID, record, gscServiceItem);
			// check if adding succeeded
			if (puNode != null) {
				if (item != null) {
					// Deployed-service child nodes are attached only if the repository already has
					// a ServiceItem for this ID.
					HostGSCsComponent.addDeployedServicesNodes(item, puNode, false);
				}
				// The width is recomputed with _curColumnWidth as its floor, so adding a node can
				// widen column 0 but not narrow it.
				updateTreeTableColumnWidth(_curColumnWidth);
				TreePath treePath = new TreePath(puNode.getPath());
				// Collapsing before expanding leaves the path expanded with its newly added
				// children laid out.
				getTree().collapsePath(treePath);
				getTree().expandPath(treePath);
			}
		} catch(Exception e) {
			if (_logger.isErrorEnabled()) 
				_logger.error(e.toString(), e);
		}
	}

	/**
	 * The lock keeps concurrent callers from mixing entries in the shared list. The list is sorted
	 * only to read its largest entry. With no nodes the maximum stays 0 and curCompWidth is used.
	 * For example, labels measuring 139 and 260 with curCompWidth 300 give a width of 300.
	 */
	protected void updateTreeTableColumnWidth(int curCompWidth) {
		synchronized (treeNodeLengthsList) {
			treeNodeLengthsList.clear();
			fillTreeNodeLengths((DefaultMutableTreeNode) ((DefaultMutableTreeNode) _dataModel.getRoot()), 0);
			Collections.sort(treeNodeLengthsList);
			int maxLength = 0;
			if (treeNodeLengthsList.size() > 0)  {
				maxLength = treeNodeLengthsList.get(treeNodeLengthsList.size()-1);
			}
			resizeColumnWidth(Math.max(curCompWidth, maxLength));
		}
	}

	/**
	 * Recursion covers every descendant of the node it is given, but not that node itself. Each
	 * entry is the label's pixel width plus (depth + 1) times (left child indent + 32). For
	 * example, with an indent of 7, a 100-pixel label at the top level gives 139, and one level
	 * deeper it gives 178. The cast throws unless the tree's UI is a BasicTreeUI.
	 */
	private void fillTreeNodeLengths(DefaultMutableTreeNode treeNode, int row)  {
		int childCount = treeNode.getChildCount();
		for (int index = 0; index < childCount; index++) {
			DefaultMutableTreeNode childTreeNode = (DefaultMutableTreeNode) treeNode.getChildAt(index);
			BasicTreeUI basicTreeUI = (BasicTreeUI) tree.getUI();
			treeNodeLengthsList.add(Integer.valueOf(
					_fontMetrics.stringWidth(childTreeNode.toString())
					+ ((row + 1) * (basicTreeUI.getLeftChildIndent() + 32))));
			fillTreeNodeLengths(childTreeNode, row + 1);
		}
	}

	/**
	 * 
	 * @param removedServiceID
	 * @return TRUE if service has been removed, FALSE otherwise
	 */
	public boolean removeService(final ServiceID removedServiceID) {
		// Unlike addService, this uses the host component's current width minus 3 as the floor, so
		// column 0 can shrink after a removal.
		if (removedServiceID == null) {
			return false;
		}
		final boolean ret =  _dataModel.removeService(removedServiceID);
		updateTreeTableColumnWidth(_hostGSCsComponent.getCurSize().width - 3);
		return ret;
	}

	/**
	 * Reconciles the tree with the records the model reports. It first maps each processing-unit
	 * ID found under the container nodes to its node. It then adds records whose ID is unmapped,
	 * or whose node has no children yet. Finally it removes nodes whose ID was not reported. Every
	 * container child is cast to PUNode. If two nodes share an ID, the later one replaces the
	 * earlier in the map.
	 */
	public void reloadServices() {
		final ServiceTreeTableModel.ServiceRecordWrapper[] existingRecordWrappers = _dataModel.getServiceRecords(true);
		final Set<ServiceID> existingPUServiceIds = new HashSet<ServiceID>(existingRecordWrappers.length);
		final Collection<GSCNode> gsNodes = _dataModel.getGSCNodes();
		final Iterator<GSCNode> iterator = gsNodes.iterator();
		final Map<ServiceID, PUNode> puNodesMap = new HashMap<ServiceID, PUNode>();

		while (iterator.hasNext()) {
			final GSCNode gscNode = iterator.next();
			final int puCount =gscNode.getChildCount();
			for (int index = 0; index < puCount; index++) {
				PUNode puNode = (PUNode)gscNode.getChildAt(index);
				Uuid puServiceID = puNode.getServiceRecord().getServiceID();
				ServiceID puID = new ServiceID(puServiceID.getMostSignificantBits(), puServiceID.getLeastSignificantBits());
				puNodesMap.put(puID, puNode);
			}
		}

		for (ServiceTreeTableModel.ServiceRecordWrapper serviceRecordWrapper : existingRecordWrappers) {
			final ServiceItem gscServicetem = serviceRecordWrapper.getGscItem();
			final ServiceRecord[] serviceRecords = serviceRecordWrapper.getServiceRecords();
			for (ServiceRecord existingServiceRecord : serviceRecords) {
				final Uuid existingID = existingServiceRecord.getServiceID();
				final ServiceID existingPuId = new ServiceID(existingID.getMostSignificantBits(), existingID.getLeastSignificantBits());
				existingPUServiceIds.add(existingPuId);
				// The second test repeats containsKey, so only the child count decides that
				// branch.
				if (!puNodesMap.containsKey(existingPuId)) {
					// service was added
					addService(existingServiceRecord, gscServicetem);
				} else if (puNodesMap.containsKey(existingPuId)  && puNodesMap.get(existingPuId).getChildCount() == 0) {
					// PU node exists but has no service instances yet
					addService(existingServiceRecord, gscServicetem);
				}
			}
		}

		// This runs after the add loop, so existingPUServiceIds holds every reported ID before any
		// removal is decided.
		for (final Map.Entry<ServiceID, PUNode> entry : puNodesMap.entrySet()) {
			if (!existingPUServiceIds.contains(entry.getKey())) {
				// service was removed
				removePUNode(entry.getValue(), entry.getKey());
			}

		}
	}

	/**
	 * Model data for the ID is cleared before the node is detached from its parent, and the width
	 * is then recomputed from the host component's width.
	 */
	private void removePUNode(PUNode puNode, ServiceID puServiceID) {
		_dataModel.clear(puServiceID);
		puNode.removeFromParent();
		updateTreeTableColumnWidth(_hostGSCsComponent.getCurSize().width - 3);
	}

	//	 ******* structure of the tree methods  *******
	// The getXXXAt methods look up the node at a given point.

	public ServiceRecord getServiceRecordAt(Point p) { 
		// If the point is on no row, the path is null and so is the result.
		final TreePath treePath = getTree().getPathForRow(rowAtPoint(p));			
		return getServiceRecordForPath(treePath);
	}

	public Object getSelectedUserObject(Point p) {
		final TreePath treePath = getTree().getPathForRow(rowAtPoint(p));
		if (treePath == null) {
			return null;
		}
		final DefaultMutableTreeNode selTreeNode = (DefaultMutableTreeNode)treePath.getLastPathComponent();
		return selTreeNode == null ? null : selTreeNode.getUserObject(); 
	}

	public DefaultMutableTreeNode getSelectedTreeNode(Point p) {
		final TreePath treePath = getTree().getPathForRow(rowAtPoint(p));
		return treePath == null ? null: (DefaultMutableTreeNode)treePath.getLastPathComponent();
	}

	/**
	 * Points outside the table's rows leave the selection unchanged.
	 */
	public void selectRow(Point p) {
		final int row = rowAtPoint(p);
		if (row >=0 && row < getRowCount()) {
			setRowSelectionInterval(row, row);
		}
	}

	// The getXXX methods return information about the current selection.

	public ServiceRecord getSelectedServiceRecord() {
		final TreePath selTreePath = getTree().getSelectionPath();
		return getServiceRecordForPath(selTreePath);
	}

	public ServiceTreeTableModel.GSCHolder getSelectedGSCHolder() { 
		final TreePath selTreePath = getTree().getSelectionPath();
		return getSelectedGSCHolder(selTreePath);
	}

	/**
	 * Climbs from the selected node through its ancestors to the nearest GSCNode and returns that
	 * node's holder. It returns null if there is no such ancestor.
	 */
	private ServiceTreeTableModel.GSCHolder getSelectedGSCHolder(TreePath treePath) {
		if (treePath == null) {
			return null;
		}
		ServiceTreeTableModel.GSCHolder gscHolder = null;
		DefaultMutableTreeNode selTreeNode = 
			(DefaultMutableTreeNode)treePath.getLastPathComponent();

		while (selTreeNode != null && 
				!(selTreeNode instanceof GSCNode)) {
			selTreeNode = (DefaultMutableTreeNode)
			selTreeNode.getParent();
		}

		if (selTreeNode != null) {
			gscHolder = (ServiceTreeTableModel.GSCHolder)
			selTreeNode.getUserObject();
		}
		return gscHolder;
	}

	public boolean isPUSelected() {
		final TreePath selTreePath = getTree().getSelectionPath();
		if (selTreePath == null) {
			return false;
		}

		final DefaultMutableTreeNode selTreeNode = (DefaultMutableTreeNode)selTreePath.getLastPathComponent();

		return selTreeNode instanceof PUNode;
	}

	public boolean isSpaceSelected() {
		final TreePath selTreePath = getTree().getSelectionPath();
		if (selTreePath == null) {
			return false;
		}

		final DefaultMutableTreeNode selTreeNode = (DefaultMutableTreeNode)selTreePath.getLastPathComponent();
		return selTreeNode instanceof DeployedServiceNode;
	}

	public boolean isJ2eePUSelected() {
		final TreePath selTreePath = getTree().getSelectionPath();
		if (selTreePath == null) {
			return false;
		}

		final DefaultMutableTreeNode selTreeNode = (DefaultMutableTreeNode)selTreePath.getLastPathComponent();
		return selTreeNode instanceof JeePUServiceNode;
	}

	/**
	 * Only DeployedServiceNode and PUNode carry a record; any other node, or a null path, gives
	 * null.
	 */
	private ServiceRecord getServiceRecordForPath(TreePath treePath) {
		if (treePath == null) {
			return null;
		}
		ServiceRecord selServiceRecord = null;
		DefaultMutableTreeNode selTreeNode = (DefaultMutableTreeNode)treePath.getLastPathComponent();
		if (selTreeNode instanceof DeployedServiceNode) {
			selServiceRecord = ((DeployedServiceNode)selTreeNode).getServiceRecord();
		} else if (selTreeNode instanceof PUNode) {
			selServiceRecord = ((PUNode)selTreeNode).getServiceRecord();
		}

		return selServiceRecord;
	}

	/**
	 * Its user object is the ServiceRecord. Both names are copied at construction. toString is
	 * used as the tree label and is what fillTreeNodeLengths measures.
	 */
	public static class PUNode extends DefaultMutableTreeNode {
		private final String _presentationName;
		private final String _operationalStringName;

		public PUNode(ServiceRecord serviceRecord) {
			super(serviceRecord);
			_presentationName = serviceRecord.getPresentationName();
			_operationalStringName = serviceRecord.getServiceElement().getOperationalStringName();
			if (_logger.isDebugEnabled()) 
				_logger.debug("~~~~~~ PUNode constructor, " + toString() + ", service ID:" + serviceRecord.getServiceID());
		}

		@Override
		public String toString() {
			return getPresentationName();  
		}

		public String getPresentationName() {
			return _presentationName;
		} 

		public String getOperationalStringName() {
			return _operationalStringName;
		} 

		public ServiceRecord getServiceRecord() {
			return (ServiceRecord)getUserObject();
		}
	}

	/**
	 * Its user object must be a ServiceTreeTableModel.GSCHolder, because toString and getServiceID
	 * cast to it.
	 */
	public static class GSCNode extends DefaultMutableTreeNode {
		GSCNode(final ServiceTreeTableModel.GSCHolder gscHolder) {
			super(gscHolder);
		}

		@Override
		public String toString() {
			return ((ServiceTreeTableModel.GSCHolder)getUserObject()).getPresentationName(true);
		}

		public String getServiceID() {
			return ((ServiceTreeTableModel.GSCHolder)getUserObject()).getServiceItem().serviceID.toString();
		}
	}

	/**
	 * A URL is returned only when the selected node is a JeePUServiceNode; otherwise the result is
	 * null.
	 */
	public String getSelectedURL() {
		final TreePath selTreePath = getTree().getSelectionPath();
		if (selTreePath == null) {
			return null;
		}

		final DefaultMutableTreeNode selTreeNode = (DefaultMutableTreeNode)selTreePath.getLastPathComponent();
		String result = null;
		if(selTreeNode instanceof JeePUServiceNode) {
			result = ((JeePUServiceNode)selTreeNode).getUrl();
		}
		return result;
	}

	public boolean isGSCSelected() {
		final TreePath selTreePath = getTree().getSelectionPath();
		if (selTreePath == null) {
			return false;
		}
		final DefaultMutableTreeNode selTreeNode = (DefaultMutableTreeNode)selTreePath.getLastPathComponent();
		return selTreeNode instanceof GSCNode;
	}

	public boolean isGSServiceSelected() {
		final TreePath selTreePath = getTree().getSelectionPath();
		if (selTreePath == null) {
			return false;
		}
		final DefaultMutableTreeNode selTreeNode = (DefaultMutableTreeNode)selTreePath.getLastPathComponent();
		// Decided by the node's user object type, not its node class.
		return selTreeNode.getUserObject() instanceof ServiceTreeTableModel.ServiceUserObject;
	}

	/**
	 * The cast throws ClassCastException unless isGSServiceSelected would return true for the same
	 * selection.
	 */
	public ServiceTreeTableModel.ServiceUserObject getSelectedService() {
		final TreePath selTreePath = getTree().getSelectionPath();
		if (selTreePath == null) {
			return null;
		}
		final DefaultMutableTreeNode selTreeNode = (DefaultMutableTreeNode)selTreePath.getLastPathComponent();
		return (ServiceTreeTableModel.ServiceUserObject)selTreeNode.getUserObject(); 
	}


	/**
	 * Starts at 0 until resizeColumnWidth runs. Until then, recomputes that use it as the floor
	 * rely on measured label widths alone.
	 */
	private int _curColumnWidth;
	public void updateTreeTableColumnWidth() {
		updateTreeTableColumnWidth(_curColumnWidth);
	}
}
