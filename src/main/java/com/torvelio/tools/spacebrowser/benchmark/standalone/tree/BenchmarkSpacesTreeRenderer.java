/*
 * Draws benchmark rows with an icon chosen by node type and the node's name as text; rows whose
 * user object is anything else keep the default look. The two icons are loaded once, when the
 * renderer is built.
 */
package com.torvelio.tools.spacebrowser.benchmark.standalone.tree;

import com.torvelio.tools.spacebrowser.utils.IconsRepository;
import com.torvelio.tools.spacebrowser.utils.JSpaceUIUtils;

import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

public class BenchmarkSpacesTreeRenderer extends DefaultTreeCellRenderer{

	static final long serialVersionUID = 1172828436338459613L;

	final ImageIcon groupIcon;
	final ImageIcon spaceIcon;
	
	public BenchmarkSpacesTreeRenderer()
	{
		super();
		
		JSpaceUIUtils.getResources("tree.icons");
		
		groupIcon = new ImageIcon(getClass().getResource("/image/cluster-wizard/cluster_groups.gif"));
		spaceIcon = IconsRepository.getInstance().getIcon(50);
	}

	@Override
	public Component getTreeCellRendererComponent(final JTree tree, final Object value, final boolean sel, final boolean expanded, final boolean leaf, final int row, final boolean hasFocus) {
		
		// Sets colors, selection state and the default text and icon; the lines below then
		// override the icon and text on this same reused component.
		super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
		
		ImageIcon icon;
		
		// Assumes every node is a DefaultMutableTreeNode; any other node type throws
		// ClassCastException.
		final DefaultMutableTreeNode node = (DefaultMutableTreeNode)value;
		
		Object userObject = node.getUserObject();
		
		if (userObject instanceof BenchmarkTreeUserObject)
		{
			BenchmarkTreeUserObject benchmarkTreeUserObject = (BenchmarkTreeUserObject)userObject;
			
			icon = getIcon(benchmarkTreeUserObject);
			
			this.setIcon(icon);
			
			this.setText(benchmarkTreeUserObject.getName());
		}
		
		return this;
	}

	/**
	 * Space nodes get spaceIcon and partition nodes get groupIcon; any other type yields null,
	 * which shows no icon.
	 */
	private ImageIcon getIcon(final BenchmarkTreeUserObject benchmarkUserObject)
	{
		ImageIcon icon = null;
		
		final BenchmarkTreeNodeType type = benchmarkUserObject.getType();
		
		switch (type) {
		case SPACE:
			icon = spaceIcon; 
			break;
		case PARTITION:
			icon = groupIcon;
			break;
		default:
			break;
		}
		return icon;
	}
}
