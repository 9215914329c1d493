/*
 * Shows the remote services of a processing unit instance with their invoked and failed counts.
 * setRemoteServicesHolder builds a new list of wrappers from the holder and swaps it in on the
 * event dispatch thread. It then hands the bean to the base class, which reads the monitors at
 * once and again on each poll. updateMonitors maps the monitors by bean id off the event dispatch
 * thread, then copies the counts into the matching wrappers on it. _services is swapped and
 * iterated inside event dispatch thread tasks.
 */
package com.mileren.admin.ui.grid.views;

import com.mileren.admin.ui.grid.descriptor.RemoteServiceWrapper;
import com.mileren.admin.ui.grid.descriptor.RemotingServiceMonitorsDescriptor;
import com.mileren.admin.ui.grid.treenode.userobject.RemoteServicesHolder;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

import org.openspaces.pu.container.servicegrid.PUServiceBean;
import org.openspaces.remoting.RemotingServiceDetails;

/**
 * The remote services a processing unit instance exports, with their invocation counts read from
 * the instance's monitors.
 */
public class RemoteServicesPanel extends PUMonitorsPanel {
    static final long serialVersionUID = 3806302717893924536L;

    private static final String[] COLUMNS = {"Bean ID", "Class Name", "Invoked", "Failed"};

    /**
     * The field is not final because setRemoteServicesHolder replaces the whole list instead of
     * editing it.
     */
    private List<RemoteServiceWrapper> _services = new ArrayList<RemoteServiceWrapper>();
    private final AbstractTableModel _model = new AbstractTableModel() {
        static final long serialVersionUID = -3286946113880858427L;

        public int getRowCount() {
            return _services.size();
        }

        public int getColumnCount() {
            return COLUMNS.length;
        }

        @Override
        public String getColumnName(int column) {
            return COLUMNS[column];
        }

        public Object getValueAt(int row, int column) {
            RemoteServiceWrapper service = _services.get(row);
            // Column 3, and any higher index, falls to the default branch and shows the failed
            // count.
            switch (column) {
                case 0: return service.getBeanId();
                case 1: return service.getClassName();
                case 2: return service.getInvoked();
                default: return service.getFailed();
            }
        }
    };

    public RemoteServicesPanel() {
        super("Remote-Services-View-Refresh");
        add(createTablePane("Remote Services", _model), BorderLayout.CENTER);
    }

    /**
     * The holder is dereferenced without a check, so it must not be null; a null service list
     * gives an empty table.
     */
    public void setRemoteServicesHolder(RemoteServicesHolder holder, PUServiceBean puServiceBean) {
        final List<RemoteServiceWrapper> services = new ArrayList<RemoteServiceWrapper>();
        if (holder.getRemoteServices() != null) {
            for (RemotingServiceDetails.RemoteService remoteService : holder.getRemoteServices())
                services.add(new RemoteServiceWrapper(remoteService.getBeanId(), remoteService.getClassName()));
        }
        // The list is built on the caller's thread and swapped on the event dispatch thread. A
        // full data-changed event is needed because the row count may change.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                _services = services;
                _model.fireTableDataChanged();
            }
        });
        // This is called after the swap is queued, so the update queued by the immediate monitor
        // read runs after the swap and fills the new wrappers.
        setPUServiceBean(puServiceBean);
    }

    /**
     * Monitors that are not a remote service's (no getBeanId...) are skipped.
     */
    void updateMonitors(Object[] monitors) {
        // The map is built off the event dispatch thread. If two monitors share a bean id, the
        // later one wins.
        final Map<String, RemotingServiceMonitorsDescriptor> byBeanId = new HashMap<String, RemotingServiceMonitorsDescriptor>();
        for (Object monitor : monitors) {
            try {
                // The descriptor constructor throws for monitors that do not belong to a remote
                // service, and the catch skips them.
                RemotingServiceMonitorsDescriptor descriptor = new RemotingServiceMonitorsDescriptor(monitor);
                byBeanId.put(descriptor.getId(), descriptor);
            } catch (Exception e) {
                // not a remote service's monitors
            }
        }
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                for (RemoteServiceWrapper service : _services) {
                    // A service with no matching monitor keeps its current counts.
                    RemotingServiceMonitorsDescriptor descriptor = byBeanId.get(service.getBeanId());
                    if (descriptor != null) {
                        service.setInvoked(descriptor.getProcessed());
                        service.setFailed(descriptor.getFailed());
                    }
                }
                // An empty list would give the invalid range 0 to -1, so it is skipped. Three
                // services repaint rows 0 to 2.
                if (!_services.isEmpty())
                    _model.fireTableRowsUpdated(0, _services.size() - 1);
            }
        });
    }
}
