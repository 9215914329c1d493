/*
 * Lists the instances of one deployment by walking its tree node and making one row per service
 * holder found, under a label comparing that row count with the planned instance count.
 * setPUInstancesDefinition stores the node and holder in volatile fields and queues a rebuild on
 * the event dispatch thread. A Swing Timer asks for another rebuild every second, but only while
 * refresh is on and the panel is showing. Each rebuild clears the table and reads the tree again,
 * so the rows follow changes in the tree.
 */
package com.mileren.admin.ui.grid.views;

import com.mileren.admin.ui.MainUI;
import com.mileren.admin.ui.grid.TreeWorker;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.table.DefaultTableModel;
import javax.swing.tree.DefaultMutableTreeNode;

import org.jini.rio.core.ServiceBeanInstance;

/**
 * The instances of a processing unit: where each runs and whether it is found in lookup. While
 * refresh is on, the list is read again from the tree every second.
 */
public class PUInstancesPanel extends JPanel {
    static final long serialVersionUID = 2069102577211770624L;

    private final MainUI _mainUI;
    private final JLabel _summaryLabel = new JLabel();
    /**
     * The anonymous subclass makes every cell read-only.
     */
    private final DefaultTableModel _model = new DefaultTableModel(
            new String[]{"Instance", "Host", "Grid Service Container", "State"}, 0) {
        static final long serialVersionUID = -1500659776359342012L;

        @Override
        public boolean isCellEditable(int row, int column) {
            return false;
        }
    };
    /**
     * These three fields are volatile because callers may set them on any thread while the timer
     * reads them on the event dispatch thread.
     */
    private volatile DefaultMutableTreeNode _opStringNode;
    private volatile TreeWorker.OpStringHolder _opStringHolder;
    private volatile boolean _isRefresh;

    public PUInstancesPanel(MainUI mainUI) {
        super(new BorderLayout());
        _mainUI = mainUI;
        _summaryLabel.setBorder(BorderFactory.createEmptyBorder(3, 3, 6, 3));
        add(_summaryLabel, BorderLayout.NORTH);
        add(new JScrollPane(new JTable(_model)), BorderLayout.CENTER);
        // A javax.swing.Timer fires its action on the event dispatch thread, so timed rebuilds run
        // on the same thread as the one queued by setPUInstancesDefinition.
        new Timer(1000, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // While the panel is hidden or refresh is off, the tick does nothing.
                if (_isRefresh && isShowing())
                    updateView();
            }
        }).start();
    }

    public void setInvokeRefresh(boolean refresh) {
        _isRefresh = refresh;
    }

    /**
     * Shows the instances under the deployment's node in the tree.
     */
    public void setPUInstancesDefinition(DefaultMutableTreeNode opStringNode, TreeWorker.OpStringHolder opStringHolder) {
        _opStringNode = opStringNode;
        _opStringHolder = opStringHolder;
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                updateView();
            }
        });
    }

    private void updateView() {
        // Each field is read once, so the rest of the rebuild works on one node and one holder
        // even if they are replaced meanwhile. Until both are set, nothing is shown.
        DefaultMutableTreeNode opStringNode = _opStringNode;
        TreeWorker.OpStringHolder holder = _opStringHolder;
        if (opStringNode == null || holder == null)
            return;
        _model.setRowCount(0);
        for (int i = 0; i < opStringNode.getChildCount(); i++) {
            // Only children that are PURootNode are searched; other children are skipped.
            if (!(opStringNode.getChildAt(i) instanceof TreeWorker.PURootNode))
                continue;
            // A preorder enumeration yields the child itself and all of its descendants at any
            // depth.
            Enumeration<?> nodes = ((DefaultMutableTreeNode) opStringNode.getChildAt(i)).preorderEnumeration();
            while (nodes.hasMoreElements()) {
                Object uo = ((DefaultMutableTreeNode) nodes.nextElement()).getUserObject();
                if (uo instanceof TreeWorker.ServiceHolder) {
                    TreeWorker.ServiceHolder sh = (TreeWorker.ServiceHolder) uo;
                    ServiceBeanInstance instance = sh.getInstance();
                    // If no container owner name is found (null), the cell is left empty.
                    String gscName = _mainUI.getGscOwnerName(sh.getServiceID());
                    // The State column shows Provisioned when the holder has no service item and
                    // Running when it has one.
                    _model.addRow(new Object[]{sh.getDescription(), instance.getHostAddress(),
                            gscName == null ? "" : gscName,
                            sh.getServiceItem() == null ? "Provisioned" : "Running"});
                }
            }
        }
        // Planned is summed over all service elements. For example, elements planning 2 and 3 give
        // 5, so four rows found would read 4 of 5 planned instances.
        int planned = 0;
        for (TreeWorker.ServiceElementHolder seh : holder.getServiceElementHolders())
            planned += seh.getServiceElement().getPlanned();
        // The label uses HTML so the holder's string form appears in bold.
        _summaryLabel.setText("<HTML>Processing Unit <B>" + holder + "</B>: " + _model.getRowCount() + " of "
                + planned + " planned instances</HTML>");
    }
}
