/*
 * Shows one deployment's details as a read-only form of eight text fields over a three-column
 * table of service elements. setPUConfiguration stores the holder and refreshes at once, and a
 * daemon timer refreshes every second while the panel is showing. updateView reads the holder and
 * the Repository singleton, writes the fields on the calling thread, and posts the table rebuild
 * to the event thread. The volatile holder is the only state shared between the selecting thread
 * and the timer thread, and updateView is synchronized so the two never fill the form at the same
 * time.
 */
package com.mileren.admin.ui.grid.views;

import com.mileren.admin.ui.MainUI;
import com.mileren.admin.ui.grid.Repository;
import com.mileren.admin.ui.grid.TreeWorker;
import com.mileren.internal.os.OSDetails;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.SystemColor;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

import net.jini.core.lookup.ServiceItem;

import org.jini.rio.core.OperationalString;

/**
 * The configuration and state of a deployed processing unit: its GSMs, where it was loaded from,
 * its service elements with planned and running instances, and its event counts. Shown while the
 * deployment is selected, and read again from the tree every second while on screen.
 */
public class PUConfigurationPanel extends JPanel {
    static final long serialVersionUID = 4361190839575386924L;

    /**
     * The label width is fixed at 170 so every field starts at the same x in its row.
     */
    private static final Dimension labelSize = new Dimension(170, 21);
    /**
     * Fields prefer 400 wide and may grow to 750, but their height stays 23, so the vertical box
     * never stretches a row.
     */
    private static final Dimension textFieldSize = new Dimension(400, 23);
    private static final Dimension maxTextFieldSize = new Dimension(750, 23);

    private final JTextField _nameTextField = createTextField();
    private final JTextField _statusTextField = createTextField();
    private final JTextField _gsmTextField = createTextField();
    private final JTextField _backupGSMsTextField = createTextField();
    private final JTextField _securedTextField = createTextField();
    private final JTextField _loadedFromTextField = createTextField();
    private final JTextField _slaEventsTextField = createTextField();
    private final JTextField _failureEventsTextField = createTextField();
    /**
     * Starts with zero rows, and each refresh replaces every row.
     */
    private final DefaultTableModel _elementsModel = new DefaultTableModel(
            new String[]{"Service Element", "Planned Instances", "Running Instances"}, 0) {
        static final long serialVersionUID = 5405049919286418817L;

        // Every cell is read-only, so a double-click shows the value and never starts an edit.
        @Override
        public boolean isCellEditable(int row, int column) {
            return false;
        }
    };
    /**
     * Null until the first setPUConfiguration, and updateView does nothing until then; volatile
     * because the timer thread reads it.
     */
    private volatile TreeWorker.OpStringHolder _opStringHolder;

    public PUConfigurationPanel(MainUI mainUI) {
        super(new BorderLayout());
        Box detailsBox = new Box(BoxLayout.Y_AXIS);
        detailsBox.setBorder(BorderFactory.createTitledBorder("Processing Unit"));
        detailsBox.add(createRow("Name:", _nameTextField));
        detailsBox.add(createRow("Status:", _statusTextField));
        detailsBox.add(createRow("Managing GSM:", _gsmTextField));
        detailsBox.add(createRow("Backup GSMs:", _backupGSMsTextField));
        detailsBox.add(createRow("Secured:", _securedTextField));
        detailsBox.add(createRow("Loaded From:", _loadedFromTextField));
        detailsBox.add(createRow("SLA Threshold Events:", _slaEventsTextField));
        detailsBox.add(createRow("Provision Failure Events:", _failureEventsTextField));
        add(detailsBox, BorderLayout.NORTH);
        JScrollPane elementsPane = new JScrollPane(new JTable(_elementsModel));
        elementsPane.setBorder(BorderFactory.createTitledBorder("Service Elements"));
        add(elementsPane, BorderLayout.CENTER);
        // the fields are written off the event thread, as the tree selection thread that lays this
        // panel out does: written on it, they deadlock with that layout over the AWT tree lock. The
        // table's rows are posted to the event thread, which paints them.
        new Timer("GS-PU-configuration-refresh", true).schedule(new TimerTask() {
            public void run() {
                // A hidden panel skips the refresh, so it makes no Repository lookups.
                if (isShowing())
                    updateView();
            }
        }, 1000, 1000);
    }

    private static JTextField createTextField() {
        JTextField textField = new JTextField();
        textField.setPreferredSize(textFieldSize);
        textField.setMaximumSize(maxTextFieldSize);
        textField.setEditable(false);
        textField.setBackground(SystemColor.control);
        return textField;
    }

    /**
     * The trailing glue takes any spare width so label and field stay left-aligned, and the outer
     * vertical box adds a 3-pixel gap below each row.
     */
    private static Box createRow(String text, JTextField textField) {
        JLabel label = new JLabel(text);
        label.setPreferredSize(labelSize);
        label.setMaximumSize(labelSize);
        Box box = new Box(BoxLayout.X_AXIS);
        box.add(Box.createHorizontalStrut(3));
        box.add(label);
        box.add(textField);
        box.add(Box.createHorizontalGlue());
        Box row = new Box(BoxLayout.Y_AXIS);
        row.add(box);
        row.add(Box.createVerticalStrut(3));
        return row;
    }

    /**
     * Refreshes at once on the caller's thread, so a new selection shows without waiting up to a
     * second for the timer.
     */
    public void setPUConfiguration(TreeWorker.OpStringHolder opStringHolder) {
        _opStringHolder = opStringHolder;
        updateView();
    }

    private synchronized void updateView() {
        // Read once into a local so a concurrent setPUConfiguration cannot switch holders partway
        // through, and the posted table task uses this same holder.
        final TreeWorker.OpStringHolder holder = _opStringHolder;
        if (holder == null)
            return;
        OperationalString opString = holder.getOpString(false);
        String name = opString.getName();
        _nameTextField.setText(name);
        _statusTextField.setText(holder.isUndeploying() ? "Undeploying" : "Deployed");
        // Falls back to the raw service ID text when there is no ID, no service item or no OS
        // details; with details it reads host name, a slash, then host address.
        ServiceItem gsmItem = holder.getMonitorServiceID() == null ? null :
                Repository.getInstance().getServiceItem(holder.getMonitorServiceID());
        OSDetails osDetails = gsmItem == null ? null : Repository.getInstance().getOSDetails(gsmItem, false);
        _gsmTextField.setText(osDetails == null ? String.valueOf(holder.getMonitorServiceID()) :
                osDetails.getHostName() + "/" + osDetails.getHostAddress());
        // The managing GSM is not a backup: 3 managers give 2, and a count of 0 is clamped to 0,
        // not -1.
        _backupGSMsTextField.setText(String.valueOf(Math.max(0, holder.getManagersCount() - 1)));
        _securedTextField.setText(String.valueOf(holder.isSecured()));
        URL loadedFrom = opString.loadedFrom();
        _loadedFromTextField.setText(loadedFrom == null ? "n/a" : loadedFrom.toExternalForm());
        _slaEventsTextField.setText(String.valueOf(Repository.getInstance().getNumSLAThresholdEvents(name)));
        _failureEventsTextField.setText(String.valueOf(Repository.getInstance().getNumProvisionFailureEvents(name)));
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // Clearing first keeps repeated refreshes from appending duplicate rows.
                _elementsModel.setRowCount(0);
                for (TreeWorker.ServiceElementHolder seh : holder.getServiceElementHolders()) {
                    // The running count is the number of service holders when this task runs,
                    // which can differ from when updateView posted it.
                    _elementsModel.addRow(new Object[]{seh.getServiceElement().getName(),
                            seh.getServiceElement().getPlanned(), seh.getServiceHolders().size()});
                }
            }
        });
    }
}
