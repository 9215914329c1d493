package com.mileren.admin.ui.jtreetable;

import javax.swing.tree.TreeModel;

/**
 * TreeTableModel is the model used by a JTreeTable. It extends TreeModel to
 * add methods for getting inforamation about the set of columns each
 * node in the TreeTableModel may have. Each column, like a regular 
 * TableModel, may have a name and a type associated with it. Each node in
 * the TreeTableModel can return a value for each column and may be editable.
 * <p>
 * The <code>AbstractTreeTableModel</code> provides the heavy lifing of
 * an TreeTableModel. If you subclassing from <code>AbstractTreeTableModel</code>
 * all you need to do is provide the methods <code>getColumnCount</code>,
 * <code>getColumnName</code>, <code>getValueAt</code>, and one of the 
 * <code>getChild</code> methods from TreeModel. 
 *
 * @see javax.swing.JTable
 * @see JTreeTable
 * @see AbstractTreeTableModel
 */
public interface TreeTableModel extends TreeModel {
	/**
	 * Returns the number of columns in this object.
	 *
	 * @return Number of columns.
	 */
	public int getColumnCount();
	/**
	 * Returns the name of the column with the specified index.
	 *
	 * @param i Index of the column.
	 * @return Name of the column.
	 */
	public String getColumnName(int i);
	/**
	 * Returns the class type of the specified column index.
	 *
	 * @param i Column index to fetch the type.
	 * @return Class type of the specified column.
	 */
	public Class getColumnClass(int i);
	/**
	 * Returns the value of the specified column associated with the specified node.
	 *
	 * @param node Node object.
	 * @param i Index of the column.
	 * @return Value of the column.
	 */
	public Object getValueAt(Object node, int i);
	/**
	 * Sets the value of the specified column associated with the specified node.
	 *
	 * @param aVal Object value of the column.
	 * @param node Node to assign the value to.
	 * @param i Column.
	 */
	public void setValueAt(Object aVal, Object node, int i);
	/**
	 * Returns the boolean, indicating if the specified column of the specified 
	 * node is editable or not.
	 * 
	 * @param node The TreeNode.
	 * @param i The index of the column.
	 * @return True if the column is editable of the specified node.
	 */
	public boolean isCellEditable(Object node, int i);
}
