/*
 * Supplies the base connections panel with one entry per alive member of the selected cluster,
 * reading each member's connections over the JMX connection of that member's container.
 * setCurrentClusterName records the cluster and asks the base class to refresh. collectConnections
 * then builds the list from the current name.
 */
package com.torvelio.tools.spacebrowser;

import com.mileren.admin.ui.grid.Repository;
import com.torvelio.core.IJSpace;
import com.torvelio.core.admin.IJSpaceContainerAdmin;
import com.torvelio.tools.cluster.view.ServiceManagerImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * The client connections of all alive members of a cluster, each with its member.
 */
public class ClusterConnectionsPanel extends SpaceConnectionsPanel {

    static final long serialVersionUID = 1L;

    private final ServiceManagerImpl _serviceManager;
    private volatile String _clusterName;

    public ClusterConnectionsPanel(SpaceBrowser spaceBrowser, ServiceManagerImpl serviceManager) {
        super(spaceBrowser, true);
        _serviceManager = serviceManager;
    }

    public void setCurrentClusterName(String clusterName) {
        _clusterName = clusterName;
        refresh();
    }

    @Override
    protected List<SpaceConnections> collectConnections() {
        List<SpaceConnections> result = new ArrayList<SpaceConnections>();
        // Read once so one collection uses a single cluster name even if the name changes
        // meanwhile.
        String clusterName = _clusterName;
        if (clusterName == null)
            return result;
        ServiceManagerImpl.ClusterMember[] members;
        try {
            members = _serviceManager.getClusterMembers(clusterName, true);
        } catch (NullPointerException e) {
            // no member of the cluster was found yet
            return result;
        }
        for (ServiceManagerImpl.ClusterMember member : members) {
            try {
                IJSpace space = member.getRegularProxy();
                // The member's container is reached through its direct proxy, and the container's
                // MBean server connection is then used to read the connections.
                IJSpaceContainerAdmin containerAdmin = (IJSpaceContainerAdmin) space.getDirectProxy().getContainer();
                result.add(readConnections(member.getClusterMemberName(),
                        Repository.getMBeanServerConnection(containerAdmin), space.getName()));
            } catch (Exception e) {
                // An unreachable member still gets an entry carrying the error text, so the other
                // members are listed and the failure is visible.
                SpaceConnections failed = new SpaceConnections(member.getClusterMemberName());
                failed.failure = member.getClusterMemberName() + " cannot be reached: " + e;
                result.add(failed);
            }
        }
        return result;
    }
}
