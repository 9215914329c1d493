/*
 * Keeps a Swing tree in step with the spaces and partitions reported by the admin API's lifecycle
 * events. Space nodes hang under an invisible root, and partition nodes hang under their space
 * node, but only for spaces with more than one partition. The handlers share two maps keyed by
 * space uid: spacesMap finds a space's node, and spacePartitionsMap holds one node per partition
 * id. spaceRemoved clears both entries and the node, while removing an instance only logs.
 */
package com.torvelio.tools.spacebrowser.benchmark.standalone.tree;

import java.util.HashMap;
import java.util.Map;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.openspaces.admin.space.Space;
import org.openspaces.admin.space.SpaceInstance;
import org.openspaces.admin.space.SpacePartition;
import org.openspaces.admin.space.Spaces;
import org.openspaces.admin.space.events.SpaceInstanceLifecycleEventListener;
import org.openspaces.admin.space.events.SpaceLifecycleEventListener;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BenchmarkSpacesTree 
	extends JTree 
	implements SpaceLifecycleEventListener, SpaceInstanceLifecycleEventListener
{
	static final long serialVersionUID = -4332741393740635338L;

	private static Logger LOGGER = LoggerFactory.getLogger("com.mileren.admin.ui"); 
	
	/**
	 * The model's root; since it is not shown, its children, the space nodes, appear as top-level
	 * rows.
	 */
	private MutableTreeNode hiddenRoot;
	
	private Map<String, MutableTreeNode> spacesMap = new HashMap<String, MutableTreeNode>();
	/**
	 * Maps space uid to partition id to node; a space has an inner map once any of its instances
	 * has been seen.
	 */
	private Map<String, Map<Integer, MutableTreeNode>> spacePartitionsMap = new HashMap<String, Map<Integer, MutableTreeNode>>();
	
	/**
	 * Computed once; this path must be expanded for the children of the hidden root to show.
	 */
	private TreePath rootTreePath;
	
	public BenchmarkSpacesTree(Spaces spaces)
	{
		super(new DefaultMutableTreeNode("Hidden Root"));
		
		this.setRootVisible(false);

		hiddenRoot = (MutableTreeNode) this.treeModel.getRoot();
		((DefaultTreeModel)this.treeModel).reload();

		this.setCellRenderer(new BenchmarkSpacesTreeRenderer());
		
		TreeNode[] pn = ((DefaultTreeModel) treeModel).getPathToRoot(hiddenRoot);
		rootTreePath = new TreePath(pn);
		
		// Registered last: the spaces already known are reported at once, into the root set above.
		spaces.addLifecycleListener(this);
	}

	private void expandRoot() {
		if (!this.isExpanded(rootTreePath))
		{
			this.expandPath(rootTreePath);
		}
	}

	@Override
	public void spaceAdded(Space space)
	{
		LOGGER.info("space added:" + space.getName());
		
		SpacePartition[] partitions = space.getPartitions();
		
		LOGGER.info("partitions amount:" + partitions.length);
		
		// allowsChildren is true only for multi-partition spaces, so only those get partition nodes.
		DefaultMutableTreeNode spaceTreeNode = 
			new DefaultMutableTreeNode(
				new BenchmarkTreeSpaceUserObject(space), partitions.length > 1);
		
		spacesMap.put(space.getUid(), spaceTreeNode);
		
		((DefaultTreeModel)this.treeModel).insertNodeInto(spaceTreeNode, hiddenRoot, hiddenRoot.getChildCount());
		
		expandRoot();		
	}
	
	@Override
	public void spaceRemoved(Space space)
	{
		LOGGER.info("space removed:" + space.getName());
		
		String spaceUid = space.getUid();
		
		// Partition nodes for this uid are dropped from spacePartitionsMap too, so if the space is
		// added again, its partitions are added under the new node.
		MutableTreeNode removedSpaceTreeNode = spacesMap.remove(spaceUid);
		spacePartitionsMap.remove(spaceUid);
		
		// Null when the uid was never added or has already been removed; in that case the model is
		// left alone.
		if (removedSpaceTreeNode != null)
		{
			((DefaultTreeModel)this.treeModel).removeNodeFromParent(removedSpaceTreeNode);
		}		
	}
	
	@Override
	public void spaceInstanceAdded(SpaceInstance spaceInstance)
	{
		Space space = spaceInstance.getSpace();
		String spaceUid = space.getUid();
		// May be null if the instance is reported before its space, or after the space was
		// removed.
		MutableTreeNode spaceTreeNode = spacesMap.get(spaceUid);
		
		SpacePartition partition = spaceInstance.getPartition();
		
		int partitionId = partition.getPartitionId();
		
		boolean isExpandSpaceTreeNode = false;
		
		LOGGER.info("spaceInstanceAdded:" + spaceInstance.getSpaceInstanceName()+ ", partitionId" + ((partition == null)? "N/A" : partition.getPartitionId()));
		
		Map<Integer, MutableTreeNode> partitionsTreeNodeMap = spacePartitionsMap.get(spaceUid);

		// The first instance of a space creates its map and marks the space node for expansion;
		// later instances do not, so a space the user collapsed stays collapsed.
		if (partitionsTreeNodeMap == null)
		{
			partitionsTreeNodeMap = new HashMap<Integer, MutableTreeNode>();				
			spacePartitionsMap.put(spaceUid, partitionsTreeNodeMap);
		
			isExpandSpaceTreeNode = true;				
		}
		
		// One node per partition id: for a space with partitions 1 and 2, each reported by two
		// instances, the four calls add only partition_1 and partition_2.
		if (partitionsTreeNodeMap.containsKey(partitionId) == false)
		{
			DefaultMutableTreeNode partitionTreeNode = 
				new DefaultMutableTreeNode(
					new BenchmarkTreePartitionUserObject(partition), false);
			
			// Recorded even when it is not inserted below, so a later instance of the same
			// partition will not insert it either.
			partitionsTreeNodeMap.put(partitionId, partitionTreeNode);
			
			if (spaceTreeNode != null && spaceTreeNode.getAllowsChildren())
			{
				((DefaultTreeModel)this.treeModel).insertNodeInto(partitionTreeNode, spaceTreeNode, spaceTreeNode.getChildCount());
			}								
		}
						
		if (isExpandSpaceTreeNode && spaceTreeNode != null)
		{
			TreePath spaceTreePath = new TreePath(((DefaultMutableTreeNode)spaceTreeNode).getPath());
			if (this.isExpanded(spaceTreePath) == false)
			{
				this.expandPath(spaceTreePath);
			}
		}		
	}
	
	@Override
	public void spaceInstanceRemoved(SpaceInstance spaceInstance) 
	{
		SpacePartition partition = spaceInstance.getPartition();
		LOGGER.info("spaceInstanceRemoved:" + spaceInstance.getSpaceInstanceName()+ ", partitionId" + ((partition == null)? "N/A" : partition.getPartitionId()));		
	}
}
