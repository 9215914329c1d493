/*
 * A one-column tree-table model named "Col 1" whose root node, labelled "JTreeTable", reports no
 * children; every cell value and child lookup returns that root.
 */
package com.mileren.admin.ui.jtreetable;

import javax.swing.tree.DefaultMutableTreeNode;

class DummyTreeTableModel extends AbstractTreeTableModel {
	public DummyTreeTableModel() {
		super(new DefaultMutableTreeNode("JTreeTable"));
	}

	public int getColumnCount() {
		return 1;
	}

	public String getColumnName(int column) {
		return "Col 1";
	}

	public Object getValueAt(Object node, int column) {
		return root;
	}

	public Object getChild(Object parent, int index) {
		return root;
	}

	public int getChildCount(Object parent) {
		return 0;
	}
}
