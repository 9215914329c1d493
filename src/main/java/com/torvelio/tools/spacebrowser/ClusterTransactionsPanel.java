/*
 * Feeds the base transactions panel with rows from the non-mirror members of the selected cluster;
 * setting the cluster name triggers a refresh that calls collectTransactions.
 */
package com.torvelio.tools.spacebrowser;

import com.torvelio.tools.cluster.view.ServiceManagerImpl;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;

/**
 * The transactions open in the alive members of a cluster, each with the member it is open in.
 */
public class ClusterTransactionsPanel extends SpaceTransactionsPanel {

    static final long serialVersionUID = 1L;

    private final ServiceManagerImpl _serviceManager;
    private volatile String _clusterName;

    public ClusterTransactionsPanel(JFrame parentFrame, ServiceManagerImpl serviceManager) {
        super(parentFrame, true);
        _serviceManager = serviceManager;
    }

    public void setCurrentClusterName(String clusterName) {
        _clusterName = clusterName;
        refresh();
    }

    @Override
    protected List<TransactionRow> collectTransactions() {
        List<TransactionRow> rows = new ArrayList<TransactionRow>();
        // Read once so a concurrent cluster change cannot split one collection across two
        // clusters.
        String clusterName = _clusterName;
        if (clusterName == null)
            return rows;
        ServiceManagerImpl.ClusterMember[] members;
        try {
            members = _serviceManager.getClusterMembers(clusterName, false);
        } catch (NullPointerException e) {
            // no member of the cluster was found yet
            return rows;
        }
        for (ServiceManagerImpl.ClusterMember member : members) {
            try {
                // Mirror members are skipped, so no rows come from them.
                if (!member.isMirror())
                    addTransactions(rows, member.getClusterMemberName(), member.getRegularProxy());
            } catch (Exception e) {
                // A member that fails is logged at debug level and left out, and the rows already
                // gathered from other members are kept.
                if (_logger.isDebugEnabled())
                    _logger.debug(e.toString(), e);
            }
        }
        return rows;
    }
}
