/*
 * Base of the panels that show a processing unit instance's monitors. Its constructor starts a
 * thread that, every TIMEOUT milliseconds while refresh is on, reads the monitors of the current
 * PUServiceBean and passes them to the subclass through updateMonitors. setPUServiceBean also
 * reads them once, right away, on the caller's thread. The bean and the refresh flag are volatile
 * because the polling thread and callers share them.
 */
package com.mileren.admin.ui.grid.views;

import com.mileren.internal.utils.concurrent.GSThread;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.TableModel;

import org.openspaces.pu.container.servicegrid.PUMonitors;
import org.openspaces.pu.container.servicegrid.PUServiceBean;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base of the views that show the counters (monitors) of a processing unit instance's services;
 * while refresh is on they are read again every second.
 */
abstract class PUMonitorsPanel extends JPanel {
    static final long serialVersionUID = 6690862815407919584L;

    static final Logger LOGGER = LoggerFactory.getLogger("com.mileren.admin.ui");

    private static final long TIMEOUT = 1000;

    private volatile PUServiceBean _puServiceBean;
    private volatile boolean _isRefresh;

    PUMonitorsPanel(String refreshThreadName) {
        super(new BorderLayout());
        // The thread starts in the constructor, so polling begins as soon as the panel exists.
        new GSThread(refreshThreadName) {
            @Override
            public void run() {
                while (true) {
                    // When refresh is off, the loop still wakes every second but reads nothing.
                    if (_isRefresh)
                        refreshMonitors();
                    try {
                        Thread.sleep(TIMEOUT);
                    } catch (InterruptedException ie) {
                        // Interruption is the only way the loop ends.
                        return;
                    }
                }
            }
        }.start();
    }

    /**
     * Takes the monitors just read; called off the event dispatch thread.
     */
    abstract void updateMonitors(Object[] monitors);

    public void setInvokeRefresh(boolean refresh) {
        _isRefresh = refresh;
    }

    /**
     * Sets the instance whose monitors are shown and reads them at once.
     */
    void setPUServiceBean(PUServiceBean puServiceBean) {
        _puServiceBean = puServiceBean;
        // The immediate read fills the view without waiting for the next poll, even when refresh
        // is off.
        refreshMonitors();
    }

    private void refreshMonitors() {
        // The bean is read once, so the null check and the call use the same bean.
        PUServiceBean puServiceBean = _puServiceBean;
        if (puServiceBean == null)
            return;
        try {
            PUMonitors puMonitors = puServiceBean.getPUMonitors();
            // A null PUMonitors becomes an empty array, so updateMonitors never gets null from
            // here.
            updateMonitors(puMonitors == null ? new Object[0] : puMonitors.getMonitors());
        } catch (Exception e) {
            if (LOGGER.isDebugEnabled())
                LOGGER.debug("Reading the monitors of a processing unit instance", e);
        }
    }

    static JScrollPane createTablePane(String title, TableModel model) {
        JTable table = new JTable(model);
        // Column reordering is turned off, so columns stay in model order.
        table.getTableHeader().setReorderingAllowed(false);
        JScrollPane scrollPane = new JScrollPane(table);
        scrollPane.setBorder(BorderFactory.createTitledBorder(title));
        return scrollPane;
    }
}
