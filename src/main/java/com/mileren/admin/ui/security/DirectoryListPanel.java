/*
 * Generic list panel: subclasses supply item names, column values, loading and the four actions
 * through the abstract hooks, and this class keeps the item list, its table model and the buttons
 * in step. The _items list is the only store the table model reads, by row index, so every change
 * to it is followed by fireTableDataChanged. refresh replaces the whole list from load(), while
 * put and the Delete action change single entries by name. Button enabling follows the table's
 * selection, and a successful delete closes the directory manager before the row is removed.
 */
package com.mileren.admin.ui.security;

import com.mileren.security.directory.DirectoryManager;
import com.mileren.security.directory.UserDataAccessException;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A table of the directory's users or roles, sorted by name, with New, Edit, Duplicate and Delete. Edit and
 * Duplicate act on the selected row; a double click edits it.
 */
abstract class DirectoryListPanel<T> extends JPanel implements ActionListener {

	static final long serialVersionUID = 3390412386601513307L;

	final static Logger LOGGER = LoggerFactory.getLogger("com.mileren.admin.ui");

	protected final ManageSecurityFrame _parentManageSecurityFrame;

	private final DirectoryManager _directoryManager;

	private final String _kind;

	private final String[] _columns;

	/**
	 * Backs the table: row i of the table is element i of this list, so getSelected maps a
	 * selected row straight to an item.
	 */
	private final List<T> _items = new ArrayList<T>();

	/**
	 * A read-only view of _items: the column count and headers come from the constructor's
	 * columns, and the cell values come from getValue.
	 */
	private final AbstractTableModel _tableModel = new AbstractTableModel() {

		static final long serialVersionUID = -4384337004405312425L;

		public int getRowCount() {
			return _items.size();
		}

		public int getColumnCount() {
			return _columns.length;
		}

		public String getColumnName(int column) {
			return _columns[column];
		}

		public Object getValueAt(int row, int column) {
			return getValue(_items.get(row), column);
		}
	};

	private final JTable _table;

	private final JButton _newButton = new JButton("New...");

	private final JButton _editButton = new JButton("Edit...");

	private final JButton _duplicateButton = new JButton("Duplicate...");

	private final JButton _deleteButton = new JButton("Delete");

	DirectoryListPanel(ManageSecurityFrame parentFrame, DirectoryManager directoryManager, String kind,
			String... columns) {
		super(new BorderLayout());
		_parentManageSecurityFrame = parentFrame;
		_directoryManager = directoryManager;
		_kind = kind;
		_columns = columns;
		// Built only after _columns is assigned, because JTable asks the model for its column
		// count while creating the columns.
		_table = new JTable(_tableModel);
		// Single selection keeps getSelected to one item, which Edit, Duplicate and Delete act on.
		_table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		_table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				updateButtons();
			}
		});
		_table.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				// The null check skips the edit when no row is selected.
				if (e.getClickCount() == 2 && getSelected() != null)
					edit(getSelected());
			}
		});

		Box buttonsBox = new Box(BoxLayout.X_AXIS);
		buttonsBox.add(Box.createHorizontalGlue());
		for (JButton button : new JButton[] { _newButton, _editButton, _duplicateButton, _deleteButton }) {
			button.addActionListener(this);
			buttonsBox.add(button);
			buttonsBox.add(Box.createHorizontalStrut(15));
		}
		buttonsBox.add(Box.createHorizontalGlue());
		buttonsBox.setBorder(BorderFactory.createEmptyBorder(5, 0, 5, 0));

		add(new JScrollPane(_table), BorderLayout.CENTER);
		add(buttonsBox, BorderLayout.SOUTH);
		// Edit, Duplicate and Delete start disabled, since the new table has no selection.
		updateButtons();
	}

	/**
	 * The name identifies an item: put and the Delete action remove by it, and put sorts by it.
	 */
	protected abstract String getName(T item);

	/**
	 * column is an index into the constructor's columns, starting at 0.
	 */
	protected abstract Object getValue(T item, int column);

	protected abstract List<T> load() throws UserDataAccessException;

	protected abstract void newItem();

	protected abstract void edit(T item);

	protected abstract void duplicate(T item);

	protected abstract void delete(T item) throws UserDataAccessException;

	/**
	 * Reads the list again. If that fails (as with no manager), the failure is logged and the list stays empty.
	 */
	protected void refresh() {
		// Cleared first, so a failing load leaves an empty table rather than stale rows. Loaded
		// items keep load()'s order; only put sorts the list.
		_items.clear();
		try {
			_items.addAll(load());
		}
		catch (Exception e) {
			if (LOGGER.isErrorEnabled())
				LOGGER.error(e.toString(), e);
		}
		// Fired even after a failure, so the table shows the cleared list.
		_tableModel.fireTableDataChanged();
	}

	/**
	 * Adds the item, replacing the one of the same name.
	 */
	protected void put(T item) {
		// Any item with the same name is removed first, so a modified item replaces its old row
		// instead of adding a second one.
		remove(getName(item));
		_items.add(item);
		// Sorts the whole list by String.compareTo of names, which is case-sensitive: "Zed" sorts
		// before "adam" because uppercase letters come first.
		Collections.sort(_items, new Comparator<T>() {
			public int compare(T item1, T item2) {
				return getName(item1).compareTo(getName(item2));
			}
		});
		_tableModel.fireTableDataChanged();
	}

	/**
	 * Removes every item with the given name, not just the first, through the iterator so that the
	 * list is not changed under a running loop.
	 */
	private void remove(String name) {
		for (Iterator<T> iterator = _items.iterator(); iterator.hasNext();) {
			if (getName(iterator.next()).equals(name))
				iterator.remove();
		}
	}

	private T getSelected() {
		int row = _table.getSelectedRow();
		// -1 means no selection. The row is used directly as a list index, since the table has no
		// sorter or filter.
		return row < 0 ? null : _items.get(row);
	}

	private void updateButtons() {
		boolean isSelected = getSelected() != null;
		_editButton.setEnabled(isSelected);
		_duplicateButton.setEnabled(isSelected);
		_deleteButton.setEnabled(isSelected);
	}

	/**
	 * Edit and Duplicate are reached only with a selection because their buttons are disabled
	 * otherwise; New ignores the selection. Delete first asks, for example, "Delete role [admin]?"
	 * and does nothing unless Yes is chosen.
	 */
	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();
		T selected = getSelected();
		if (source.equals(_newButton))
			newItem();
		else if (source.equals(_editButton))
			edit(selected);
		else if (source.equals(_duplicateButton))
			duplicate(selected);
		else if (source.equals(_deleteButton) && JOptionPane.showConfirmDialog(this,
				"Delete " + _kind + " [" + getName(selected) + "]?", "Delete", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
			// As in the editors, the directory manager is closed after each successful write.
			try {
				// The manager is closed only after delete returns; if delete throws, nothing is
				// closed and the row stays. A UserDataAccessException is shown to the user, any
				// other failure is only logged.
				delete(selected);
				_directoryManager.close();
				// Removed by name rather than by row, and only after the write succeeded, so the
				// table matches the directory.
				remove(getName(selected));
				_tableModel.fireTableDataChanged();
			}
			catch (UserDataAccessException exc) {
				JOptionPane.showMessageDialog(this, exc.getMessage(), "Delete", JOptionPane.WARNING_MESSAGE);
			}
			catch (Exception exc) {
				if (LOGGER.isErrorEnabled())
					LOGGER.error(exc.toString(), exc);
			}
		}
	}
}
