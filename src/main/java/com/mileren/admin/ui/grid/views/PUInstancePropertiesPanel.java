/*
 * Shows five stacked, read-only tables: embedded spaces, remote spaces, web applications, event
 * container counts and remote services of one processing unit instance. setPUInstanceProperties
 * queues a single task on the event dispatch thread, and that task clears each table and refills
 * it, so a call from any thread shows only its own data. The two space lists and the web
 * application list are iterated without a null check, so they must not be null. The two holders
 * may be null, and then their tables stay empty.
 */
package com.mileren.admin.ui.grid.views;

import com.mileren.admin.ui.grid.descriptor.JEEPUServiceDescriptor;
import com.mileren.admin.ui.grid.descriptor.SpaceServiceDescriptor;
import com.mileren.admin.ui.grid.treenode.userobject.EventContainersHolder;
import com.mileren.admin.ui.grid.treenode.userobject.RemoteServicesHolder;

import java.awt.BorderLayout;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

import org.openspaces.remoting.RemotingServiceDetails;

/**
 * What a processing unit instance runs: its embedded and remote spaces, web applications, event
 * containers and remote services.
 */
public class PUInstancePropertiesPanel extends JPanel {
    static final long serialVersionUID = -8802398733416939580L;

    /**
     * Embedded and remote spaces share the same four columns, so setSpaces can fill either model.
     */
    private final DefaultTableModel _embeddedSpacesModel = createModel("Space", "Container", "URL", "Clustered");
    private final DefaultTableModel _remoteSpacesModel = createModel("Space", "Container", "URL", "Clustered");
    private final DefaultTableModel _webApplicationsModel = createModel("URL", "Host", "Port", "Context Path", "Mode");
    private final DefaultTableModel _eventContainersModel = createModel("Event Container Type", "Count");
    private final DefaultTableModel _remoteServicesModel = createModel("Bean ID", "Class Name");

    public PUInstancePropertiesPanel() {
        super(new BorderLayout());
        // A vertical Box stacks the five titled table panes top to bottom in the order they are
        // added.
        Box box = new Box(BoxLayout.Y_AXIS);
        box.add(createTablePane("Embedded Spaces", _embeddedSpacesModel));
        box.add(createTablePane("Remote Spaces", _remoteSpacesModel));
        box.add(createTablePane("Web Applications", _webApplicationsModel));
        box.add(createTablePane("Event Containers", _eventContainersModel));
        box.add(createTablePane("Remote Services", _remoteServicesModel));
        add(box, BorderLayout.CENTER);
    }

    private static DefaultTableModel createModel(String... columnNames) {
        // Each model starts with zero rows, and this subclass makes every cell read-only, so the
        // user cannot change any shown value.
        return new DefaultTableModel(columnNames, 0) {
            static final long serialVersionUID = 3337451213606046457L;

            @Override
            public boolean isCellEditable(int row, int column) {
                return false;
            }
        };
    }

    private static JScrollPane createTablePane(String title, DefaultTableModel model) {
        // The table sits in a scroll pane so that its header shows and long lists scroll inside
        // the titled border.
        JScrollPane scrollPane = new JScrollPane(new JTable(model));
        scrollPane.setBorder(BorderFactory.createTitledBorder(title));
        return scrollPane;
    }

    /**
     * Either holder may be null when the instance has no such services.
     */
    public void setPUInstanceProperties(final EventContainersHolder eventContainersHolder,
                                        final RemoteServicesHolder remoteServicesHolder,
                                        final List<JEEPUServiceDescriptor> jeeServiceDescriptors,
                                        final List<SpaceServiceDescriptor> embeddedSpaces,
                                        final List<SpaceServiceDescriptor> remoteSpaces) {
        // Every model change runs later on the event dispatch thread, not before this method
        // returns. The runnable holds the caller's lists themselves, so it reads their contents as
        // they are when it runs.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                setSpaces(_embeddedSpacesModel, embeddedSpaces);
                setSpaces(_remoteSpacesModel, remoteSpaces);
                // Old rows are removed before new ones are added, or rows from earlier calls would
                // pile up.
                _webApplicationsModel.setRowCount(0);
                for (JEEPUServiceDescriptor jee : jeeServiceDescriptors) {
                    _webApplicationsModel.addRow(new Object[]{jee.getURL(), jee.getHost(), jee.getPort(),
                            jee.getContextPath(), jee.getMode()});
                }
                _eventContainersModel.setRowCount(0);
                // With a holder there are always exactly three rows, one per container kind, even
                // when a count is zero; without one the table stays empty.
                if (eventContainersHolder != null) {
                    _eventContainersModel.addRow(new Object[]{"Polling", eventContainersHolder.getPollingContainersAmount()});
                    _eventContainersModel.addRow(new Object[]{"Notify", eventContainersHolder.getNotifyContainersAmount()});
                    _eventContainersModel.addRow(new Object[]{"Async Polling", eventContainersHolder.getAsyncPollingContainersAmount()});
                }
                _remoteServicesModel.setRowCount(0);
                // Both the holder and its service list are checked, and either being null leaves
                // the table empty.
                if (remoteServicesHolder != null && remoteServicesHolder.getRemoteServices() != null) {
                    for (RemotingServiceDetails.RemoteService service : remoteServicesHolder.getRemoteServices())
                        _remoteServicesModel.addRow(new Object[]{service.getBeanId(), service.getClassName()});
                }
            }
        });
    }

    /**
     * Clears the model, then adds one row per descriptor in list order; an empty list leaves the
     * table empty.
     */
    private static void setSpaces(DefaultTableModel model, List<SpaceServiceDescriptor> spaces) {
        model.setRowCount(0);
        for (SpaceServiceDescriptor space : spaces) {
            model.addRow(new Object[]{space.getSpaceName(), space.getSpaceContainerName(), space.getUrl(),
                    space.iSClustered()});
        }
    }
}
