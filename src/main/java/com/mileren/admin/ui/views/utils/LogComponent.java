/*
 * Shows the tail of one service's log in a read-only pane, with a row count and regex filter in a
 * toolbar. setService stores the service and calls restart, which cancels the previous task,
 * checks the MONITOR_JVM permission, installs a fresh document and schedules a LogUpdateTask on
 * the shared scheduled pool. Apply and Enter in the filter field also call restart with the
 * current settings. The task keeps running until cancelTask, clear, showCustomView or the next
 * restart cancels it.
 */
package com.mileren.admin.ui.views.utils;

import com.mileren.admin.ui.AdminUIScheduledThreadPool;
import com.mileren.admin.ui.MainUI;
import com.mileren.admin.ui.util.LogUpdateTask;
import com.mileren.security.authorities.MonitorAuthority;
import com.mileren.security.service.SecuredService;
import com.torvelio.tools.spacebrowser.utils.FindTextComponent;
import com.torvelio.tools.spacebrowser.utils.JSpaceUIUtils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.SpinnerNumberModel;
import javax.swing.text.DefaultStyledDocument;

import net.jini.core.lookup.ServiceItem;

/**
 * Log pane of a service card in the hosts view: the last lines of the service's log, optionally
 * filtered by a regular expression, followed every two seconds by a {@link LogUpdateTask}.
 */
public class LogComponent extends JPanel {

    static final long serialVersionUID = -3471851208466226290L;

    /**
     * Milliseconds between the end of one update run and the start of the next, since the task is
     * scheduled with fixed delay.
     */
    private static final long UPDATE_INTERVAL = 2000;

    private final BasicTextPane _textPane = new BasicTextPane();
    /**
     * Defaults to 200 lines, allows 1 to 100000, and steps by 100.
     */
    private final JSpinner _rowsSpinner = new JSpinner(new SpinnerNumberModel(200, 1, 100000, 100));
    private final JTextField _patternField = new JTextField(15);
    /**
     * cancelTask reads it once into a local, so the null check and the cancel act on the same
     * task.
     */
    private volatile ScheduledFuture<?> _task;

    private ServiceItem _serviceItem;
    private String _serviceName;
    private String _gsaOwnerID;
    private long _pid;
    private boolean _isSecured;

    public LogComponent(MainUI mainUI) {
        super(new BorderLayout());
        setBorder(BorderFactory.createTitledBorder("Log"));

        _rowsSpinner.setMaximumSize(new Dimension(80, 23));
        _patternField.setMaximumSize(new Dimension(200, 23));
        _patternField.setToolTipText("Regular expression the shown lines must match");
        JButton applyButton = new JButton("Apply");
        // One listener for both the button and Enter in the filter field, so either rereads the
        // row count and pattern.
        ActionListener restartListener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                restart();
            }
        };
        applyButton.addActionListener(restartListener);
        _patternField.addActionListener(restartListener);

        JToolBar toolBar = new JToolBar();
        toolBar.setFloatable(false);
        toolBar.add(new JLabel("Last lines: "));
        toolBar.add(_rowsSpinner);
        toolBar.add(Box.createHorizontalStrut(8));
        toolBar.add(new JLabel("Filter: "));
        toolBar.add(_patternField);
        toolBar.add(applyButton);
        toolBar.add(Box.createHorizontalGlue());
        // The find box searches the same text pane that holds the log.
        toolBar.add(new FindTextComponent(mainUI, _textPane, false));

        add(toolBar, BorderLayout.NORTH);
        add(new JScrollPane(_textPane), BorderLayout.CENTER);
    }

    /**
     * Shows the log of the given service. gsaOwnerID, when set, makes the log come through the
     * GSA that started the service; a secured service needs the MONITOR_JVM privilege.
     */
    public void setService(ServiceItem serviceItem, String serviceName, String gsaOwnerID, long pid, boolean isSecuredService) {
        _serviceItem = serviceItem;
        _serviceName = serviceName;
        _gsaOwnerID = gsaOwnerID;
        _pid = pid;
        _isSecured = isSecuredService;
        restart();
    }

    /**
     * Cancels first, so at most one update task is held; with no service, such as after
     * showCustomView, nothing further happens.
     */
    private void restart() {
        cancelTask();
        if (_serviceItem == null)
            return;
        setBorder(BorderFactory.createTitledBorder("Log of " + _serviceName));
        // Services that do not implement SecuredService reach the permission check as null,
        // together with the secured flag given to setService.
        SecuredService securedService = _serviceItem.service instanceof SecuredService ? (SecuredService) _serviceItem.service : null;
        if (!JSpaceUIUtils.hasPermittedPermission(securedService, _serviceItem.serviceID, MonitorAuthority.MonitorPrivilege.MONITOR_JVM, _isSecured)) {
            showText("Viewing the log of " + _serviceName + " requires the MONITOR_JVM privilege.");
            return;
        }
        // A fresh document per run, so a task still finishing writes only into the old one
        DefaultStyledDocument document = new DefaultStyledDocument();
        _textPane.setStyledDocument(document);
        // Row count and pattern are read only here, so edits take effect on the next Apply, Enter
        // or setService.
        LogUpdateTask task = new LogUpdateTask(_textPane, document, ((Number) _rowsSpinner.getValue()).intValue(),
                _patternField.getText(), _serviceItem, _gsaOwnerID, _pid);
        // Initial delay 0 fills the pane at once; the future is kept so later calls can cancel it.
        _task = AdminUIScheduledThreadPool.getThreadPool().scheduleWithFixedDelay(task, 0, UPDATE_INTERVAL, TimeUnit.MILLISECONDS);
    }

    /**
     * For a lookup service that runs inside a GSM: its lines are part of the GSM's log.
     */
    public void showCustomView(String serviceName) {
        // Clearing the service stops Apply or Enter from restarting the log of the previous
        // service.
        _serviceItem = null;
        cancelTask();
        setBorder(BorderFactory.createTitledBorder("Log of " + serviceName));
        showText("This lookup service runs inside a GSM; its log lines are shown in the log of that GSM.");
    }

    public void cancelTask() {
        ScheduledFuture<?> task = _task;
        // cancel(false) lets a run in progress finish; it writes into the document it was given,
        // which the next restart or showText replaces.
        if (task != null)
            task.cancel(false);
        _task = null;
    }

    public void clear() {
        cancelTask();
        showText("");
    }

    private void showText(String text) {
        // A new document is installed before the text, so a task still finishing cannot write into
        // the message shown.
        _textPane.setStyledDocument(new DefaultStyledDocument());
        _textPane.setText(text);
    }
}
