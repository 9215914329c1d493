/*
 * Shows the objects that one transaction holds locks on. Read-only fields at the top give the
 * transaction's ID, status, type and lock count, and a table below has one row per locked object.
 * displayLockedObjects fills both and remembers the space proxy and transaction ID; clear empties
 * them but keeps the proxy. A double click on a row fetches that object from the remembered proxy
 * by its UID and opens it in an object inspector. The CI_ column indexes are shared by the panel,
 * which sets column widths, and by the inner table model, which supplies headers and cell values.
 */
package com.torvelio.tools.spacebrowser;

import com.torvelio.core.IJSpace;
import com.torvelio.core.client.TransactionInfo;
import com.torvelio.core.client.UnderTxnLockedObject;
import com.torvelio.kernel.JSpaceUtilities;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;

import org.pf.joi.Inspector;

/**
 * This panel displays the list of locked under transaction objects.
 */
public class LockedObjectsViewPanel extends JPanel {
	
	static final long serialVersionUID = -5550834202355548844L;
	
	/**
	 * Owner of the dialogs shown on lookup failures, and the frame whose cursor shows a wait state
	 * while an object is inspected.
	 */
	private JFrame _parentFrame;
	private JTable _objectsTable;
	
	private LockedObjectsTableModel _objectsTableModel;
	
	/**
	 * Set by displayLockedObjects. The proxy is what double-click lookups query, and the ID is
	 * what getSelectedTransactionID returns.
	 */
	private IJSpace _selSpaceProxy;
	private Object _selTransactionID;
	
	/**
	 * Column indexes used for the model's header names and cell values and for the preferred
	 * widths set in initUI.
	 */
	private static final int CI_UID 		= 0;
	private static final int CI_CLASS_NAME 	= 1;
	private static final int CI_OPERATION_TYPE = 2;
	private static final int CI_LOCK_TYPE	   = 3;
	
	private JTextField _transactionIDField = new JTextField();
	private JTextField _transactionTypeField = new JTextField();
	private JTextField _transactionStatusField = new JTextField();
	
	private JTextField _lockedObjectsAmountField = new JTextField();
	
	/**
	 * Object fetched by the latest double click. It is assigned more than once, so the Runnable
	 * below could not capture it as a final local; the field lets the Runnable read it.
	 */
	private Object obj;
	

	public LockedObjectsViewPanel(JFrame parentFrame) {
		_parentFrame = parentFrame;
		initUI();
	}
	
	private void initUI() {
		_objectsTableModel = new LockedObjectsTableModel();
		_objectsTable = new JTable(_objectsTableModel);
		
		JTableHeader header = _objectsTable.getTableHeader();
		header.setReorderingAllowed(false);
		
		// The JTable constructor has already built the four columns from the model; turning this
		// off now keeps them from being rebuilt, which would drop the widths set below.
		_objectsTable.setAutoCreateColumnsFromModel(false);
		_objectsTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// Dragging a column border takes or gives width only to the column next to it.
		_objectsTable.setAutoResizeMode(JTable.AUTO_RESIZE_NEXT_COLUMN);
		_objectsTable.setAutoscrolls(true);
		
		TableColumnModel tableColummModel = _objectsTable.getColumnModel();
		// These widths are preferred values relative to one another, with the class name column
		// widest.
		tableColummModel.getColumn(CI_OPERATION_TYPE).setPreferredWidth(100);
		tableColummModel.getColumn(CI_LOCK_TYPE).setPreferredWidth(100);
		tableColummModel.getColumn(CI_CLASS_NAME).setPreferredWidth(400);
		tableColummModel.getColumn(CI_UID).setPreferredWidth(200);
		
		JScrollPane tableScrollPane = new JScrollPane(_objectsTable);
		Box northBox = createLabelsNorthBox();
		
		setLayout(new BorderLayout());
		add(northBox, BorderLayout.NORTH);
		add(tableScrollPane, BorderLayout.CENTER);
		addMouseListenerToTable();
		
		setPreferredSize(new Dimension(500,80));
	}
	
	/**
	 * Builds two rows of label and field pairs: ID and status on the first row, lock count and
	 * type on the second. The fields are read-only and are filled by displayLockedObjects.
	 */
	private Box createLabelsNorthBox() {
		_transactionIDField.setEditable(false);
		_lockedObjectsAmountField.setEditable(false);
		_transactionStatusField.setEditable(false);
		_transactionTypeField.setEditable(false);
		
		Dimension fieldSize = new Dimension(180, 21);
		_transactionIDField.setPreferredSize(fieldSize);
		_lockedObjectsAmountField.setPreferredSize(fieldSize);
		_transactionStatusField.setPreferredSize(fieldSize);
		_transactionTypeField.setPreferredSize(fieldSize);
		
		Box northBox = new Box(BoxLayout.Y_AXIS);
		
		JLabel transactionIdLabel = new JLabel("Transaction ID:");
		JLabel lockedObjectsAmountLabel = new JLabel("Locked Objects:");
		JLabel transactionTypeLabel = new JLabel("Type:");
		JLabel transactionStatusLabel = new JLabel("Status:");
		
		// Wider labels on the left of each row and narrower ones on the right give the two rows
		// matching widths so their fields line up.
		Dimension labelSize1 = new Dimension(105, 21);
		Dimension labelSize2 = new Dimension(45, 21);
		transactionIdLabel.setPreferredSize(labelSize1);
		lockedObjectsAmountLabel.setPreferredSize(labelSize1);
		transactionTypeLabel.setPreferredSize(labelSize2);
		transactionStatusLabel.setPreferredSize(labelSize2);
		
		Box firstHorizBox = new Box(BoxLayout.X_AXIS);
		Box secondHorizBox = new Box(BoxLayout.X_AXIS);
		
		firstHorizBox.add(Box.createHorizontalStrut(3));
		firstHorizBox.add(transactionIdLabel);
		firstHorizBox.add(Box.createHorizontalStrut(3));
		firstHorizBox.add(_transactionIDField);
		firstHorizBox.add(Box.createHorizontalStrut(10));
		firstHorizBox.add(transactionStatusLabel);
		firstHorizBox.add(Box.createHorizontalStrut(3));
		firstHorizBox.add(_transactionStatusField);
		firstHorizBox.add(Box.createHorizontalStrut(5));
		
		secondHorizBox.add(Box.createHorizontalStrut(3));
		secondHorizBox.add(lockedObjectsAmountLabel);
		secondHorizBox.add(Box.createHorizontalStrut(3));
		secondHorizBox.add(_lockedObjectsAmountField);
		secondHorizBox.add(Box.createHorizontalStrut(10));
		secondHorizBox.add(transactionTypeLabel);
		secondHorizBox.add(Box.createHorizontalStrut(3));
		secondHorizBox.add(_transactionTypeField);
		secondHorizBox.add(Box.createHorizontalStrut(5));
		
		northBox.add(Box.createVerticalStrut(4));
		northBox.add(firstHorizBox);
		northBox.add(Box.createVerticalStrut(4));
		northBox.add(secondHorizBox);
		northBox.add(Box.createVerticalStrut(4));
		return northBox;
	}
	
	/**
	 * Clears selection and table data.
	 */
	public void clear() {
		_transactionIDField.setText("");
		_transactionTypeField.setText("");
		_transactionStatusField.setText("");
		_lockedObjectsAmountField.setText("");
		// Forgetting the ID makes getSelectedTransactionID return null; the space proxy from the
		// last display is kept.
		_selTransactionID = null;
		_objectsTableModel.clear();
	}
	
	private void addMouseListenerToTable() {
		_objectsTable.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent event) {
				// Only double clicks act; single clicks just change the selection.
				if (event.getClickCount() == 2) {
					int clickedRow = _objectsTable.rowAtPoint(event.getPoint());
					UnderTxnLockedObject lockedObject = _objectsTableModel.getLockedObjectAt(clickedRow);
					if (lockedObject != null) {
						final Object uid = lockedObject.getUid();
						obj = null;
						try {
							// Runs on the event thread, so the window waits while the space is
							// queried; the UID is passed as its string form.
							obj = JSpaceUtilities.getObjectFromSpaceByUid(_selSpaceProxy, uid.toString());
						} catch (ClassNotFoundException nfe) {
							// The fetched object's class could not be loaded here; the message
							// names the class so the user can add it to the classpath.
							JOptionPane.showMessageDialog(_parentFrame, "The following class was not found. Please add it to the classpath:"
									+ JSpaceUtilities.LINE_SEPARATOR + nfe
									.getMessage(), "Class Not Found", JOptionPane.WARNING_MESSAGE);
							return;
						} catch (Exception e) {
							SpaceBrowser.showException(e.toString(), e);
							return;
						}
						// Null means no object with that UID is in the space now, for example
						// because it was already removed.
						if (obj == null) {
							JOptionPane.showMessageDialog(_parentFrame, "Unable to inspect object. It can not be found, probably was already been removed from the space.",
									"Object not found", JOptionPane.INFORMATION_MESSAGE);
							return;
						}
						
						final String className = obj.getClass().getName();
						// The inspector opens after the current click event has been handled. The
						// finally block restores the cursor even if inspect throws.
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								try {
									_parentFrame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
									Inspector.inspect(uid.toString(), obj, null, className);
								} finally {
									_parentFrame.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
								}
							}
						});
					}
				}
			}
		});
	}
	
	/**
	 * Replaces everything shown with the given transaction. selectedTransactionInfo must not be
	 * null because its ID is read at once. The list is handed to the model as is, not copied, and
	 * its size fills the lock count field.
	 */
	public void displayLockedObjects(IJSpace spaceProxy, List<UnderTxnLockedObject> lockedObjectList, TransactionInfo selectedTransactionInfo) {
		_selSpaceProxy = spaceProxy;
		_selTransactionID = selectedTransactionInfo.getTxnId();
		_transactionIDField.setText(selectedTransactionInfo.getTxnId().toString());
		_lockedObjectsAmountField.setText(String.valueOf(lockedObjectList.size()));
		int transactionStatus = selectedTransactionInfo.getStatus();
		int transactionType = selectedTransactionInfo.getType();
		
		// Status and type arrive as ints and are shown as the names JSpaceUtilities gives for
		// them.
		_transactionTypeField.setText(JSpaceUtilities.getTransactionTypeName(transactionType));
		_transactionStatusField.setText(JSpaceUtilities.getTransactionStatusName(transactionStatus));
		_objectsTableModel.setLockedObjectsList(lockedObjectList);
	}
	
	public Object getSelectedTransactionID() {
		return _selTransactionID;
	}
	
	/**
	 * Read-only model with four fixed columns, backed by a list of locked objects and computing
	 * cell text on demand from each object.
	 */
	private class LockedObjectsTableModel extends DefaultTableModel {
		private String[] columnNames;
		private List<UnderTxnLockedObject> _lockedObjectsList;
		
		private LockedObjectsTableModel() {
			_lockedObjectsList = new ArrayList<UnderTxnLockedObject>();
			columnNames = new String[4];
			columnNames[CI_UID] = "UID";
			columnNames[CI_CLASS_NAME] = "Class Name";
			
			columnNames[CI_OPERATION_TYPE] = "Operation Type";
			columnNames[CI_LOCK_TYPE] = "Lock Type";
		}
		
		/**
		 * An empty list fires no event; otherwise one delete event covers every old row, e.g. 3
		 * rows give rowsDeleted(0, 2).
		 */
		public void clear() {
			int listSize = _lockedObjectsList.size();
			if (listSize > 0) {
				_lockedObjectsList.clear();
				fireTableRowsDeleted(0, listSize - 1);
			}
		}
		
		public Object getValueAt(int row, int column) {
			UnderTxnLockedObject lockedObjectInfo = null;
			// Rows outside the list give null instead of throwing, which getColumnClass relies on
			// when the table is empty.
			if (row >= 0 && row < _lockedObjectsList.size()) {
				lockedObjectInfo = (UnderTxnLockedObject) _lockedObjectsList.get(row);
				if (lockedObjectInfo != null) {
					return getCellValue(lockedObjectInfo, column);
				}
			}
			return null;
		}
		
		public boolean isCellEditable(int row, int column) {
			return false;
		}
		
		public int getColumnCount() {
			return columnNames.length;
		}
		
		public String getColumnName(int column) {
			return columnNames[column];
		}
		
		/**
		 * Uses the first row's value, so the result is that value's class when rows exist and null
		 * when the table has none.
		 */
		public Class getColumnClass(int columnIndex) {
			Object obj = getValueAt(0, columnIndex);
			return obj != null ? obj.getClass() : null;
		}
		
		public int getRowCount() {
			return _lockedObjectsList == null ? 0 : _lockedObjectsList.size();
		}
		
		public List<UnderTxnLockedObject> getLockedObjectsList() {
			return _lockedObjectsList;
		}
		
		/**
		 * Unlike getValueAt there is no bounds check here, so List.get throws for a row outside
		 * the list.
		 */
		public UnderTxnLockedObject getLockedObjectAt(int row) {
			return (UnderTxnLockedObject)_lockedObjectsList.get(row);
		}
		
		public String getCellValue(UnderTxnLockedObject lockedObject, int column) {
			switch (column) {
				
				case CI_UID:
					// String.valueOf turns a null UID into the text "null" rather than failing.
					return String.valueOf((Object) lockedObject.getUid());
				
				case CI_CLASS_NAME:
					return String.valueOf(lockedObject.getClassName());
				
				case CI_OPERATION_TYPE:
					String txnOperationType = JSpaceUtilities.getTransactionLockOperationTypeName(lockedObject);
					return txnOperationType;
				
				case CI_LOCK_TYPE:
					String strLockType = JSpaceUtilities.getTransactionLockTypeName(lockedObject);
					return strLockType;
				
				// Reached only for an index past the four defined columns.
				default:
					return "";
			}
		}
		
		/**
		 * Stores the given list itself, not a copy. It fires a delete event for the old rows and
		 * then an insert event for the new ones. Example: 3 old rows and 5 new ones give
		 * rowsDeleted(0, 2) then rowsInserted(0, 4); an empty list on either side skips that
		 * event.
		 */
		public void setLockedObjectsList(List<UnderTxnLockedObject> lockedObjectsList) {
			int initialListSize1 = _lockedObjectsList.size();
			int initialListSize2 = lockedObjectsList.size();
			
			if (initialListSize1 > 0) {
				fireTableRowsDeleted(0, initialListSize1 - 1);
			}
			_lockedObjectsList = lockedObjectsList;
			if (initialListSize2 > 0) {
				fireTableRowsInserted(0, initialListSize2 - 1);
			}
			
		}
	}
	
}
