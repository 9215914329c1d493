package com.mileren.admin.ui.jtreetable;

import java.lang.reflect.Method;

import javax.swing.tree.TreeNode;

/**
 * Tree table model whose column values are read from the tree nodes through getter methods named
 * per column (and written through setter methods, where named). A node without the getter shows
 * an empty cell.
 */
public class DynamicTreeTableModel extends AbstractTreeTableModel {

	static final long serialVersionUID = -4453853624447289848L;

	private final String[] _columnNames;
	private final String[] _getterMethodNames;
	private final String[] _setterMethodNames;
	private final Class[] _columnTypes;

	/**
	 * The name, getter and type arrays are indexed by column and need one entry per column. The
	 * setter array may be null, or hold nulls for read-only columns.
	 */
	public DynamicTreeTableModel(TreeNode root, String[] columnNames, String[] getterMethodNames,
								 String[] setterMethodNames, Class[] columnTypes) {
		super(root);
		_columnNames = columnNames;
		_getterMethodNames = getterMethodNames;
		_setterMethodNames = setterMethodNames;
		_columnTypes = columnTypes;
	}

	public int getColumnCount() {
		return _columnNames.length;
	}

	public String getColumnName(int column) {
		return _columnNames[column];
	}

	@Override
	public Class getColumnClass(int column) {
		return _columnTypes[column];
	}

	public Object getValueAt(Object node, int column) {
		try {
			// A public no-argument getter is called. A missing method or any failure gives null,
			// an empty cell.
			return node.getClass().getMethod(_getterMethodNames[column]).invoke(node);
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	public boolean isCellEditable(Object node, int column) {
		// The tree column stays editable so clicks still reach the tree.
		return super.isCellEditable(node, column)
				|| (_setterMethodNames != null && _setterMethodNames[column] != null);
	}

	@Override
	public void setValueAt(Object value, Object node, int column) {
		if (_setterMethodNames == null || _setterMethodNames[column] == null)
			return;
		// The first public method with the setter's name and one parameter is used, and no other
		// overload is tried. A value of the wrong type is not set and fires no change. The node
		// must be a TreeNode.
		for (Method method : node.getClass().getMethods()) {
			if (method.getName().equals(_setterMethodNames[column]) && method.getParameterTypes().length == 1) {
				try {
					method.invoke(node, value);
					nodeChanged((TreeNode) node);
				} catch (Exception e) {
					// a value of the wrong type is not set
				}
				return;
			}
		}
	}
}
