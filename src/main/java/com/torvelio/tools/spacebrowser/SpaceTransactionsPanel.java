/*
 * Shows the transactions open in a space, with the objects the selected transaction locks shown
 * below them. setSpace stores the space and calls refresh. Once setInvokeRefresh(true) has been
 * called, refresh asks the space's admin for its transactions on the calling thread. It then swaps
 * the rows into TransactionsTableModel on the event thread and reselects the transaction whose
 * locks were on show. Selecting a row calls showLockedObjects, which asks the same admin for that
 * transaction's locks and passes them to LockedObjectsViewPanel.
 */
package com.torvelio.tools.spacebrowser;

import com.mileren.admin.ui.grid.Repository;
import com.torvelio.core.IJSpace;
import com.torvelio.core.admin.IRemoteJSpaceAdmin;
import com.torvelio.core.client.TransactionInfo;
import com.torvelio.core.client.UnderTxnLockedObject;
import com.torvelio.kernel.JSpaceUtilities;
import com.torvelio.tools.IRefreshable;
import com.torvelio.tools.spacebrowser.utils.InstancesInfoBox;
import com.torvelio.tools.spacebrowser.utils.RefreshPanel;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The transactions open in a space, polled while the panel's node is selected, with the objects
 * the selected transaction locks shown below them.
 */
public class SpaceTransactionsPanel extends JPanel implements IRefreshable {

    static final long serialVersionUID = 1L;

    protected static final Logger _logger = LoggerFactory.getLogger("com.mileren.admin.ui.spacebrowser");

    /** One transaction and the space it is open in. */
    protected static class TransactionRow {
        /**
         * Null when the member column is off.
         */
        final String memberName;
        final IJSpace space;
        /**
         * The admin the transaction was read from, kept so that its locked objects are asked of
         * the same admin.
         */
        final IRemoteJSpaceAdmin admin;
        final TransactionInfo info;

        protected TransactionRow(String memberName, IJSpace space, IRemoteJSpaceAdmin admin, TransactionInfo info) {
            this.memberName = memberName;
            this.space = space;
            this.admin = admin;
            this.info = info;
        }
    }

    private final boolean _isShowMember;
    private final TransactionsTableModel _model = new TransactionsTableModel();
    private final JTable _table = new JTable(_model);
    private final LockedObjectsViewPanel _lockedObjectsPanel;
    private final InstancesInfoBox _infoBox = new InstancesInfoBox("transaction");
    private volatile IJSpace _space;
    private volatile boolean _isInvokeRefresh;
    private volatile boolean _isRunning;

    public SpaceTransactionsPanel(JFrame parentFrame) {
        this(parentFrame, false);
    }

    /**
     * @param isShowMember true adds a column naming the space each transaction is open in
     */
    protected SpaceTransactionsPanel(JFrame parentFrame, boolean isShowMember) {
        super(new BorderLayout());
        _isShowMember = isShowMember;
        // the table was built before the member column was known
        _model.fireTableStructureChanged();
        _lockedObjectsPanel = new LockedObjectsViewPanel(parentFrame);
        // Single selection, because the lower panel shows the locks of one transaction at a time.
        _table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        _table.getTableHeader().setReorderingAllowed(false);
        _table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                // Events fired while the selection is still adjusting are skipped, so locks are
                // fetched once per settled selection.
                if (!e.getValueIsAdjusting())
                    showLockedObjects();
            }
        });
        JPanel tablePanel = new JPanel(new BorderLayout());
        tablePanel.setBorder(BorderFactory.createTitledBorder("Transactions"));
        tablePanel.add(new JScrollPane(_table), BorderLayout.CENTER);
        tablePanel.add(_infoBox, BorderLayout.SOUTH);
        _lockedObjectsPanel.setBorder(BorderFactory.createTitledBorder("Locked Objects"));
        JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, tablePanel, _lockedObjectsPanel);
        splitPane.setDividerLocation(220);
        add(new RefreshPanel(this, true), BorderLayout.NORTH);
        add(splitPane, BorderLayout.CENTER);
    }

    /**
     * Shows the transactions of the given space.
     */
    public void setSpace(IJSpace space) {
        _space = space;
        // Locks shown for the previous space's transaction are cleared before the new space's
        // transactions arrive.
        _lockedObjectsPanel.clear();
        refresh();
    }

    /**
     * The transactions to show; a space that cannot be asked is skipped.
     */
    protected List<TransactionRow> collectTransactions() {
        List<TransactionRow> rows = new ArrayList<TransactionRow>();
        IJSpace space = _space;
        if (space != null)
            addTransactions(rows, null, space);
        return rows;
    }

    protected void addTransactions(List<TransactionRow> rows, String memberName, IJSpace space) {
        // Any failure, such as an unreachable space, is logged at debug level and adds no rows, so
        // the table simply lacks that space's transactions.
        try {
            IRemoteJSpaceAdmin admin = Repository.addSpaceAdminObjectToMap(space);
            for (TransactionInfo info : admin.getTransactionsInfo())
                rows.add(new TransactionRow(memberName, space, admin, info));
        } catch (Exception e) {
            if (_logger.isDebugEnabled())
                _logger.debug(e.toString(), e);
        }
    }

    private void showLockedObjects() {
        // The table has no row sorter, so the view row it reports is also the model row.
        int row = _table.getSelectedRow();
        final TransactionRow transaction = row < 0 ? null : _model.getRow(row);
        if (transaction == null) {
            _lockedObjectsPanel.clear();
            return;
        }
        try {
            // This remote call runs on the event thread, inside the selection listener.
            List<UnderTxnLockedObject> lockedObjects = transaction.admin.getLockedObjects(transaction.info.getTxnId());
            _lockedObjectsPanel.displayLockedObjects(transaction.space, lockedObjects, transaction.info);
        } catch (Exception e) {
            // On failure the lower panel is emptied and the error is shown to the user.
            _lockedObjectsPanel.clear();
            SpaceBrowser.showException("Locked objects of transaction " + transaction.info.getTxnId(), e);
        }
    }

    public void refresh() {
        if (!_isInvokeRefresh)
            return;
        final List<TransactionRow> rows = collectTransactions();
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // The transaction ID is taken from the locks panel before setRows, because setRows
                // fires a data-changed event that clears the table's selection.
                Object selectedTxnId = _lockedObjectsPanel.getSelectedTransactionID();
                _model.setRows(rows);
                _infoBox.setCount(rows.size());
                for (int i = 0; i < rows.size(); i++) {
                    // A match reselects the row, which makes the selection listener fetch that
                    // transaction's locks again. When nothing matches, for example after the
                    // transaction has ended or when no ID was selected, the lower panel is cleared
                    // below.
                    if (rows.get(i).info.getTxnId().equals(selectedTxnId))
                        _table.setRowSelectionInterval(i, i);
                }
                if (_table.getSelectedRow() < 0)
                    _lockedObjectsPanel.clear();
            }
        });
    }

    public boolean isRunning() {
        return _isRunning;
    }

    public void start() {
        _isRunning = true;
    }

    public void stop() {
        _isRunning = false;
    }

    public void setInvokeRefresh(boolean invokeRefresh) {
        _isInvokeRefresh = invokeRefresh;
    }

    private class TransactionsTableModel extends AbstractTableModel {
        static final long serialVersionUID = 1L;

        private List<TransactionRow> _rows = new ArrayList<TransactionRow>();

        void setRows(List<TransactionRow> rows) {
            _rows = rows;
            fireTableDataChanged();
        }

        TransactionRow getRow(int row) {
            // A row past the end, such as a stale index, gives null rather than throwing; callers
            // never pass a negative row.
            return row < _rows.size() ? _rows.get(row) : null;
        }

        public int getRowCount() {
            return _rows.size();
        }

        public int getColumnCount() {
            // The fourth column, "Space", exists only when the member column is on.
            return _isShowMember ? 4 : 3;
        }

        @Override
        public String getColumnName(int column) {
            // Indexed by column number, so the names must stay in the same order as the cases in
            // getValueAt.
            return new String[] { "Transaction ID", "Type", "Status", "Space" }[column];
        }

        public Object getValueAt(int row, int column) {
            TransactionRow transaction = getRow(row);
            if (transaction == null)
                return null;
            switch (column) {
                case 0:
                    return String.valueOf(transaction.info.getTxnId());
                case 1:
                    return JSpaceUtilities.getTransactionTypeName(transaction.info.getType());
                case 2:
                    return JSpaceUtilities.getTransactionStatusName(transaction.info.getStatus());
                // Column 3, reached only when the member column is on.
                default:
                    return transaction.memberName;
            }
        }
    }
}
