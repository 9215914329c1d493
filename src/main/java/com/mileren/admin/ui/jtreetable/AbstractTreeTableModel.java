package com.mileren.admin.ui.jtreetable;

import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

/**
 * Base of the tree table models: a DefaultTreeModel whose first column is the tree itself. The
 * tree column reports itself editable so that the JTreeTable can pass mouse clicks to the tree.
 */
public abstract class AbstractTreeTableModel extends DefaultTreeModel implements TreeTableModel {

	static final long serialVersionUID = 6264233306286532520L;

	public AbstractTreeTableModel(TreeNode root) {
		super(root);
	}

	/**
	 * Column 0 is the tree column.
	 */
	public Class getColumnClass(int column) {
		return column == 0 ? TreeTableModel.class : Object.class;
	}

	/**
	 * Only the tree column is editable, so the table hands clicks on it to its editor.
	 */
	public boolean isCellEditable(Object node, int column) {
		return getColumnClass(column) == TreeTableModel.class;
	}

	/**
	 * Values cannot be written through this model.
	 */
	public void setValueAt(Object aValue, Object node, int column) {
	}
}
