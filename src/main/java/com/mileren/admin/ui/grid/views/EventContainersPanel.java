/*
 * Shows three tables for polling, notify and async polling containers, built in that order so
 * their models sit at indexes 0, 1 and 2 of _models. setEventContainersHolder fills the rows from
 * the holder's descriptors. updateMonitors builds a map of monitor descriptors by container ID and
 * swaps it in, after which every table redraws its rows. Both hand their changes to the event
 * thread, where getValueAt joins each row's descriptor to its monitor by ID.
 */
package com.mileren.admin.ui.grid.views;

import com.mileren.admin.ui.grid.descriptor.AsyncPollingEventContainerDescriptor;
import com.mileren.admin.ui.grid.descriptor.EventContainerDescriptor;
import com.mileren.admin.ui.grid.descriptor.EventContainerServiceDescriptor;
import com.mileren.admin.ui.grid.descriptor.NotifyEventContainerDescriptor;
import com.mileren.admin.ui.grid.descriptor.PollingEventContainerDescriptor;
import com.mileren.admin.ui.grid.treenode.userobject.EventContainersHolder;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

import org.openspaces.pu.container.servicegrid.PUServiceBean;

/**
 * The event containers of a processing unit instance, one table per kind, with the status and the
 * processed and failed event counts read from the instance's monitors.
 */
public class EventContainersPanel extends PUMonitorsPanel {
    static final long serialVersionUID = -4424426779302707707L;

    /**
     * Starts empty, so rows show "n/a" for status and counts until the first updateMonitors; it is
     * replaced whole and never changed in place.
     */
    private Map<String, EventContainerServiceDescriptor> _monitors = Collections.emptyMap();
    /**
     * Filled in the constructor; setEventContainersHolder relies on the order polling, notify,
     * async polling.
     */
    private final List<ContainersTableModel> _models = new ArrayList<ContainersTableModel>(3);

    public EventContainersPanel() {
        super("Event-Containers-View-Refresh");
        Box box = new Box(BoxLayout.Y_AXIS);
        box.add(createTablePane("Polling Containers", addModel(new ContainersTableModel(
                "Concurrent Consumers", "Receive Timeout", "Receive Operation Handler", "Pass Array As Is") {
            // Values come in the same order as the column names passed above, since getValueAt
            // maps column 4 onward to this array by position.
            Object[] getDetails(EventContainerDescriptor descriptor) {
                PollingEventContainerDescriptor polling = (PollingEventContainerDescriptor) descriptor;
                return new Object[]{polling.getConcCustomers(), polling.getReceiveTimeout(),
                        polling.getReceiveOperationsHandler(), polling.isPassArrayAsIs()};
            }
        })));
        box.add(createTablePane("Notify Containers", addModel(new ContainersTableModel(
                "Operations", "Comm Type", "Batch Size", "Batch Time", "FIFO", "Take On Notify", "Pass Array As Is") {
            Object[] getDetails(EventContainerDescriptor descriptor) {
                NotifyEventContainerDescriptor notify = (NotifyEventContainerDescriptor) descriptor;
                return new Object[]{notify.getNotifyOperationsPresentation(), notify.getCommType(),
                        notify.getBatchSize(), notify.getBatchTime(), notify.isFifo(), notify.isTakeOnNotify(),
                        notify.isPassArrayAsIs()};
            }
        })));
        box.add(createTablePane("Async Polling Containers", addModel(new ContainersTableModel(
                "Concurrent Consumers", "Receive Timeout") {
            Object[] getDetails(EventContainerDescriptor descriptor) {
                AsyncPollingEventContainerDescriptor async = (AsyncPollingEventContainerDescriptor) descriptor;
                return new Object[]{async.getConcCustomers(), async.getReceiveTimeout()};
            }
        })));
        add(box, BorderLayout.CENTER);
    }

    /**
     * Returns its argument so that registration can sit inline in the createTablePane call.
     */
    private ContainersTableModel addModel(ContainersTableModel model) {
        _models.add(model);
        return model;
    }

    public void setEventContainersHolder(final EventContainersHolder holder, PUServiceBean puServiceBean) {
        // Model changes fire table events, so they run on the event thread.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                _models.get(0).setContainers(holder.getPollingEventContainerDecriptorsList());
                _models.get(1).setContainers(holder.getNotifyEventContainerDecriptorsList());
                _models.get(2).setContainers(holder.getAsyncPollingEventContainerDecriptorsList());
            }
        });
        setPUServiceBean(puServiceBean);
    }

    /**
     * Monitors that are not an event container's (no getProcessedEvents...) are skipped.
     */
    void updateMonitors(Object[] monitors) {
        // Built apart from the current map and published in one assignment, so the tables never
        // see a half-filled map; a repeated ID keeps the last monitor.
        final Map<String, EventContainerServiceDescriptor> byId = new HashMap<String, EventContainerServiceDescriptor>();
        for (Object monitor : monitors) {
            try {
                EventContainerServiceDescriptor descriptor = new EventContainerServiceDescriptor(monitor);
                byId.put(descriptor.getId(), descriptor);
            } catch (Exception e) {
                // not an event container's monitors
            }
        }
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                _monitors = byId;
                for (ContainersTableModel model : _models) {
                    // Empty tables are skipped, because for them the range would be 0 to -1.
                    if (model.getRowCount() > 0)
                        model.fireTableRowsUpdated(0, model.getRowCount() - 1);
                }
            }
        });
    }

    /**
     * ID, status, processed and failed counts, then the columns of the container kind.
     */
    abstract class ContainersTableModel extends AbstractTableModel {
        static final long serialVersionUID = 1416036393003567521L;
        private final String[] _detailColumns;
        private List<? extends EventContainerDescriptor> _containers = Collections.emptyList();

        ContainersTableModel(String... detailColumns) {
            _detailColumns = detailColumns;
        }

        abstract Object[] getDetails(EventContainerDescriptor descriptor);

        void setContainers(List<? extends EventContainerDescriptor> containers) {
            // Copied, so later changes to the holder's list do not alter the rows behind the
            // table's back.
            _containers = new ArrayList<EventContainerDescriptor>(containers);
            fireTableDataChanged();
        }

        public int getRowCount() {
            return _containers.size();
        }

        public int getColumnCount() {
            // Four fixed columns plus the kind's own, for example 4 + 7 = 11 for notify
            // containers.
            return 4 + _detailColumns.length;
        }

        @Override
        public String getColumnName(int column) {
            switch (column) {
                case 0: return "ID";
                case 1: return "Status";
                case 2: return "Processed";
                case 3: return "Failed";
                // For notify, column 6 gives _detailColumns[2], "Batch Size".
                default: return _detailColumns[column - 4];
            }
        }

        public Object getValueAt(int row, int column) {
            EventContainerDescriptor descriptor = _containers.get(row);
            // A container with no monitor under its ID shows "n/a" for its status and counts,
            // while its ID and details still come from the descriptor.
            EventContainerServiceDescriptor monitor = _monitors.get(descriptor.getId());
            switch (column) {
                case 0: return descriptor.getId();
                case 1: return monitor == null ? "n/a" : monitor.getStatus();
                case 2: return monitor == null ? "n/a" : monitor.getProcessedEvents();
                case 3: return monitor == null ? "n/a" : monitor.getFailedEvents();
                // getDetails builds the whole row's detail array for each cell read.
                default: return getDetails(descriptor)[column - 4];
            }
        }
    }
}
