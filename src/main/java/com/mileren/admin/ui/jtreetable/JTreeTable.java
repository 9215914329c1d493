package com.mileren.admin.ui.jtreetable;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.LookAndFeel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.TreePath;

/**
 * A table whose first column is a tree: each table row is a visible tree row, the tree column is
 * painted by one JTree and the other columns come from the {@link TreeTableModel}. Tree and table
 * share one selection.
 */
public class JTreeTable extends JTable {

	static final long serialVersionUID = -2103096960765325541L;

	/** The tree painting the first column; its rows are the table rows. */
	protected TreeTableCellRenderer tree;

	public JTreeTable(TreeTableModel treeTableModel) {
		super();
		// The tree must exist before the adapter, which reads rows from it and listens to it.
		tree = new TreeTableCellRenderer(treeTableModel);
		super.setModel(new TreeTableModelAdapter(treeTableModel, tree));

		// Tree and table share one selection: the table uses the list selection model that lives
		// inside the tree's selection model.
		SelectionModelWrapper selectionWrapper = new SelectionModelWrapper();
		tree.setSelectionModel(selectionWrapper);
		setSelectionModel(selectionWrapper.getListSelectionModel());

		setDefaultRenderer(TreeTableModel.class, tree);
		setDefaultEditor(TreeTableModel.class, new TreeTableCellEditor());
		setShowGrid(false);
		setIntercellSpacing(new Dimension(0, 0));
		// With no fixed tree row height, 18 is used. setRowHeight passes it on to the tree, so
		// tree rows and table rows line up.
		if (tree.getRowHeight() < 1)
			setRowHeight(18);
	}

	public JTree getTree() {
		return tree;
	}

	@Override
	public void updateUI() {
		super.updateUI();
		// JTable's constructor calls updateUI before the tree is assigned, hence the null check.
		if (tree != null) {
			tree.updateUI();
			// The editor is rebuilt after a look-and-feel change.
			setDefaultEditor(TreeTableModel.class, new TreeTableCellEditor());
		}
		// The table takes the tree's colours and font so both columns look alike.
		LookAndFeel.installColorsAndFont(this, "Tree.background", "Tree.foreground", "Tree.font");
	}

	/**
	 * The tree column is never reported as being edited, so its painting is left to the tree.
	 */
	@Override
	public int getEditingRow() {
		// While the tree column is being edited, no editing row is reported, so the table keeps
		// painting it with the renderer.
		return editingColumn >= 0 && getColumnClass(editingColumn) == TreeTableModel.class ? -1 : editingRow;
	}

	@Override
	public void setRowHeight(int rowHeight) {
		super.setRowHeight(rowHeight);
		// Each setter calls the other only when the heights differ, which stops the two calling
		// each other forever.
		if (tree != null && tree.getRowHeight() != rowHeight)
			tree.setRowHeight(getRowHeight());
	}

	/**
	 * The tree, as tall as the whole table, painted shifted so that only the row being rendered
	 * shows in the cell.
	 */
	public class TreeTableCellRenderer extends JTree implements TableCellRenderer {

		static final long serialVersionUID = 7005391470209364633L;

		protected int visibleRow;

		public TreeTableCellRenderer(TreeTableModel model) {
			super(model);
		}

		@Override
		public void updateUI() {
			super.updateUI();
			if (getCellRenderer() instanceof DefaultTreeCellRenderer) {
				DefaultTreeCellRenderer renderer = (DefaultTreeCellRenderer) getCellRenderer();
				renderer.setTextSelectionColor(UIManager.getColor("Table.selectionForeground"));
				renderer.setBackgroundSelectionColor(UIManager.getColor("Table.selectionBackground"));
			}
		}

		@Override
		public void setRowHeight(int rowHeight) {
			// Heights of zero or less are ignored, so every row keeps one fixed height shared with
			// the table.
			if (rowHeight > 0) {
				super.setRowHeight(rowHeight);
				if (JTreeTable.this.getRowHeight() != rowHeight)
					JTreeTable.this.setRowHeight(getRowHeight());
			}
		}

		@Override
		public void setBounds(int x, int y, int w, int h) {
			// The tree is laid out as tall as the whole table from y 0, so table and tree
			// coordinates match vertically.
			super.setBounds(x, 0, w, JTreeTable.this.getHeight());
		}

		@Override
		public void paint(Graphics g) {
			// Shifts the tree up by the rows above this one: row 3 at height 18 moves up 54
			// pixels, into the cell.
			g.translate(0, -visibleRow * getRowHeight());
			super.paint(g);
		}

		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
													   boolean hasFocus, int row, int column) {
			setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
			// Remembered for paint, which draws only this row.
			visibleRow = row;
			return this;
		}
	}

	/**
	 * Never edits: a mouse press on the tree column is handed to the tree, so its handles expand
	 * and collapse rows.
	 */
	public class TreeTableCellEditor extends AbstractCellEditor implements TableCellEditor {

		static final long serialVersionUID = -5519155546581262442L;

		public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int r, int c) {
			return tree;
		}

		public Object getCellEditorValue() {
			return null;
		}

		@Override
		public boolean isCellEditable(EventObject e) {
			// A press in the tree column is re-sent to the tree with x made relative to that
			// column. Returning false means editing never starts.
			if (e instanceof MouseEvent) {
				MouseEvent me = (MouseEvent) e;
				for (int column = getColumnCount() - 1; column >= 0; column--) {
					if (getColumnClass(column) == TreeTableModel.class) {
						MouseEvent newME = new MouseEvent(tree, me.getID(), me.getWhen(), me.getModifiersEx(),
								me.getX() - getCellRect(0, column, true).x, me.getY(), me.getClickCount(),
								me.isPopupTrigger(), me.getButton());
						tree.dispatchEvent(newME);
						break;
					}
				}
			}
			return false;
		}
	}

	/**
	 * Tree selection model whose list selection model is the table's: a table selection selects
	 * the tree paths of the same rows.
	 */
	class SelectionModelWrapper extends DefaultTreeSelectionModel {

		static final long serialVersionUID = 3012860787478398958L;

		/**
		 * Set while one selection is being copied into the other, so the listener it triggers does
		 * not copy back.
		 */
		private boolean _updatingListSelectionModel;

		SelectionModelWrapper() {
			getListSelectionModel().addListSelectionListener(new ListSelectionListener() {
				public void valueChanged(ListSelectionEvent e) {
					updateSelectedPathsFromSelectedRows();
				}
			});
		}

		javax.swing.ListSelectionModel getListSelectionModel() {
			return listSelectionModel;
		}

		@Override
		public void resetRowSelection() {
			// The base class would refill the list selection from the tree paths; this is skipped
			// while a copy is running.
			if (!_updatingListSelectionModel) {
				_updatingListSelectionModel = true;
				try {
					super.resetRowSelection();
				} finally {
					_updatingListSelectionModel = false;
				}
			}
		}

		private void updateSelectedPathsFromSelectedRows() {
			if (_updatingListSelectionModel)
				return;
			_updatingListSelectionModel = true;
			try {
				// Both bounds are -1 when nothing is selected; the tree selection is then just
				// cleared.
				int min = listSelectionModel.getMinSelectionIndex();
				int max = listSelectionModel.getMaxSelectionIndex();
				clearSelection();
				for (int row = min; min != -1 && row <= max; row++) {
					// Only selected rows that map to a visible tree path are added.
					TreePath path = listSelectionModel.isSelectedIndex(row) ? tree.getPathForRow(row) : null;
					if (path != null)
						addSelectionPath(path);
				}
			} finally {
				_updatingListSelectionModel = false;
			}
		}
	}

	/**
	 * Table model view of the tree: one row per visible tree row, refreshed when the tree expands,
	 * collapses or its model changes.
	 */
	static class TreeTableModelAdapter extends AbstractTableModel {

		static final long serialVersionUID = -1286420567359779924L;

		private final JTree _tree;
		private final TreeTableModel _treeTableModel;

		TreeTableModelAdapter(TreeTableModel treeTableModel, JTree tree) {
			_tree = tree;
			_treeTableModel = treeTableModel;
			tree.addTreeExpansionListener(new TreeExpansionListener() {
				public void treeExpanded(TreeExpansionEvent event) {
					// Expanding or collapsing changes which rows exist, so the whole table is
					// refreshed.
					fireTableDataChanged();
				}

				public void treeCollapsed(TreeExpansionEvent event) {
					fireTableDataChanged();
				}
			});
			// Fired later, after the tree has processed the same model event
			treeTableModel.addTreeModelListener(new TreeModelListener() {
				public void treeNodesChanged(TreeModelEvent e) {
					delayedFireTableDataChanged();
				}

				public void treeNodesInserted(TreeModelEvent e) {
					delayedFireTableDataChanged();
				}

				public void treeNodesRemoved(TreeModelEvent e) {
					delayedFireTableDataChanged();
				}

				public void treeStructureChanged(TreeModelEvent e) {
					delayedFireTableDataChanged();
				}
			});
		}

		public int getColumnCount() {
			return _treeTableModel.getColumnCount();
		}

		@Override
		public String getColumnName(int column) {
			return _treeTableModel.getColumnName(column);
		}

		@Override
		public Class getColumnClass(int column) {
			return _treeTableModel.getColumnClass(column);
		}

		/**
		 * One table row per visible tree row.
		 */
		public int getRowCount() {
			return _tree.getRowCount();
		}

		private Object nodeForRow(int row) {
			TreePath treePath = _tree.getPathForRow(row);
			// A row outside the tree gives a null node.
			return treePath == null ? null : treePath.getLastPathComponent();
		}

		public Object getValueAt(int row, int column) {
			return _treeTableModel.getValueAt(nodeForRow(row), column);
		}

		@Override
		public boolean isCellEditable(int row, int column) {
			return _treeTableModel.isCellEditable(nodeForRow(row), column);
		}

		@Override
		public void setValueAt(Object value, int row, int column) {
			_treeTableModel.setValueAt(value, nodeForRow(row), column);
		}

		private void delayedFireTableDataChanged() {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					fireTableDataChanged();
				}
			});
		}
	}
}
