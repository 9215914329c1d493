/*
 * Sums operation counts from the members of one cluster into a single statistics graph. Each
 * refresh first rebuilds two ServiceID arrays: one from the spaces ClusterUIUtils picks for basic
 * counters, and one from all member proxies for notify and executor counters. Building them gets
 * each member's admin object through Repository and caches, per space, whether its statistics are
 * available. Refresh then requests the codes in _statisticsCodes from each enabled member, adds up
 * the read, write, update, take and change counts from the first array and the notify and execute
 * counts from the second, and passes the totals to updateGraph. The availability caches persist
 * across refreshes until removedSpace drops an entry.
 */
package com.torvelio.tools.spacebrowser.statistics.space_operations;

import com.mileren.admin.ui.grid.Repository;
import com.torvelio.core.IJSpace;
import com.torvelio.core.admin.IRemoteJSpaceAdmin;
import com.torvelio.core.admin.StatisticsAdmin;
import com.torvelio.core.filters.StatisticsContext;
import com.torvelio.kernel.JSpaceUtilities;
import com.torvelio.tools.cluster.EditCluster;
import com.torvelio.tools.cluster.view.ServiceManagerImpl;
import com.torvelio.tools.spacebrowser.utils.ClusterUIUtils;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JFrame;

import net.jini.core.lookup.ServiceID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ClusterSpaceStatisticPanel extends SpaceStatisticsPanel {

    static final long serialVersionUID = -9128054488011715877L;
    // cluster spaces for basic statistics
    private ServiceID[] basicStats;
    // cluster spaces for notify and executors statistics.
    private ServiceID[] notifyAndExecuteStats;

    private ServiceManagerImpl _serviceManager;

    private String _clusterName = null;

    /**
     * When false, refresh only runs if history graphs are enabled, and its negation is passed as
     * the last argument to updateGraph.
     */
    private boolean _isInvokeRefresh = true;

    /**
     * Caches each space's isStatisticsAvailable answer so the remote check runs once per space; a
     * cached false keeps that space skipped until removedSpace clears it.
     */
    private Map<ServiceID, Boolean> _basicStatisticsMap = new HashMap<ServiceID, Boolean>();

    private Map<ServiceID, Boolean> _notifyAndExecuteStatisticsMap = new HashMap<ServiceID, Boolean>();

    /**
     * The replication groups are computed once from the EditCluster, then passed to ClusterUIUtils
     * on every refresh to choose which spaces supply basic statistics.
     */
    private List<List<String>> _allReplicationGroups = new ArrayList<List<String>>();

    final private static Logger _logger = LoggerFactory.getLogger("com.mileren.admin.ui.spacebrowser");

    public ClusterSpaceStatisticPanel(JFrame parentFrame, ServiceManagerImpl serviceManger, EditCluster currEditCluster) {
        super(parentFrame, true);
        _clusterName = currEditCluster.getClusterName();
        _serviceManager = serviceManger;
        _allReplicationGroups = ClusterUIUtils.createReplicationsGroupsList(currEditCluster);
        // change default value of refreshPanel
        refreshPanel.setSelectedRefreshRate(3000);
    }

    /**
     * Rebuilds basicStats from the given spaces. A space is kept only if Repository returns a
     * StatisticsAdmin for it, and its availability is queried only when it is not yet cached. A
     * failure on one space is logged and that space is left out, so the rest still count.
     */
    private void setClusterSpacesForBasicStatistics(IJSpace[] clusterSpacesStats) {

        List<ServiceID> basicStatsList = new ArrayList<ServiceID>(clusterSpacesStats.length);
        for (IJSpace space : clusterSpacesStats) {
            try {
                Object object = Repository.addSpaceAdminObjectToMap(space);
                if (object instanceof StatisticsAdmin) {
                    ServiceID spaceID = JSpaceUtilities.getSpaceServiceID(space);
                    StatisticsAdmin statisticsAdmin = (StatisticsAdmin) object;

                    Boolean isStatisticsAvailable = _basicStatisticsMap.get(spaceID);
                    if (isStatisticsAvailable == null) {
                        boolean isStatAvailable = statisticsAdmin.isStatisticsAvailable();
                        _basicStatisticsMap.put(spaceID, isStatAvailable);
                    }
                    basicStatsList.add(spaceID);
                }
            } catch (Exception e) {
                if (_logger.isErrorEnabled()) {
                    _logger.error(e.toString(), e);
                }
            }
        }
        // The array is replaced as a whole; an empty input gives an empty array, and the summing
        // loop then adds nothing.
        basicStats = basicStatsList.toArray(new ServiceID[0]);
    }

    /**
     * Works like the basic variant but fills notifyAndExecuteStats and its own cache, and it
     * catches Throwable, so even an Error on one member is logged and that member skipped.
     */
    private void setClusterSpacesForNotifyAndExecuteStatistics(IJSpace[] clusterSpaceNotifyAndExecuteStats) {

        List<ServiceID> list = new ArrayList<ServiceID>(clusterSpaceNotifyAndExecuteStats.length);
        for (IJSpace space : clusterSpaceNotifyAndExecuteStats) {
            try {
                Object object = Repository.addSpaceAdminObjectToMap(space);
                if (object instanceof StatisticsAdmin) {
                    ServiceID spaceID = JSpaceUtilities.getSpaceServiceID(space);
                    StatisticsAdmin statisticsAdmin = (StatisticsAdmin) object;

                    Boolean isStatisticsAvailable = _notifyAndExecuteStatisticsMap.get(spaceID);
                    if (isStatisticsAvailable == null) {
                        boolean isStatAvailable = statisticsAdmin.isStatisticsAvailable();
                        _notifyAndExecuteStatisticsMap.put(spaceID, isStatAvailable);
                    }
                    list.add(spaceID);
                }
            } catch (java.lang.Throwable t) {
                if (_logger.isErrorEnabled()) {
                    _logger.error(t.toString(), t);
                }
            }
        }
        notifyAndExecuteStats = list.toArray(new ServiceID[0]);
    }

    /**
     * Starts periodic refreshes only when the refresh panel is stopped, so a running refresh is
     * not restarted.
     */
    public void startRefresh() {
        if (refreshPanel.isStop()) {
            refreshPanel.startStatusRuntime();
        }
    }

    public void refresh() {
        if (_logger.isTraceEnabled()) {
            _logger.trace("Cluster Statistics Panel refresh, _isInvokeRefresh=" + _isInvokeRefresh);
        }
        // skip unless refresh is invoked or history graphs are enabled
        if (!_isInvokeRefresh && !graphElements.isHistoryGraphsEnabled()) {
            return;
        }
        // update spaces used for basic statistics
        setClusterSpacesForBasicStatistics(ClusterUIUtils.getClusterSpacesForStatisticsCalculation(_serviceManager,
                _clusterName, _allReplicationGroups));
        if (_logger.isDebugEnabled()) {
            _logger.debug("Cluster Statistics 1");
        }
        // update ClusterStatisticsMap for NotifyAndExecute statistics
        setClusterSpacesForNotifyAndExecuteStatistics(_serviceManager.getClusterMemberProxies(_clusterName, false));
        if (_logger.isDebugEnabled()) {
            _logger.debug("Cluster Statistics 2");
        }

        // A new empty list replaces pieData on each refresh, and nothing is added to it here.
        pieData = new ArrayList<>();

        // Totals start at zero each time, so each graph point is the sum of the members'
        // getCurrentCount values for this refresh only, not a total carried across refreshes.
        long readValue = 0;
        long readMValue = 0;
        long writeValue = 0;
        long updateValue = 0;
        long takeValue = 0;
        long takeMValue = 0;
        long notifyRegistrationValue = 0;
        long notifySentValue = 0;
        long notifyAckValue = 0;
        long executorsValue = 0;
        long changeValue = 0;

        graphElements.updateBackgrounds();

        if (_logger.isDebugEnabled()) {
            _logger.debug("basicStats length=" + basicStats.length);
        }

        // calculate cluster statistics
        for (int j = 0; j < basicStats.length; j++) {
            try {
                // A missing or false availability entry skips the space; testing for null first
                // avoids unboxing a null Boolean.
                Boolean isEnabled = _basicStatisticsMap.get(basicStats[j]);
                if (!(isEnabled != null && isEnabled)) {
                    continue;
                }

                IRemoteJSpaceAdmin spaceAdmin = Repository.getSpaceAdmin(basicStats[j]);

                // A null admin skips the member for this refresh only.
                if (spaceAdmin == null) {
                    continue;
                }
                // One remote call per member fetches all the codes at once, and the cast expects
                // the admin to also be a StatisticsAdmin. A RemoteException drops only this
                // member's counts from the sums.
                Map<Integer, StatisticsContext> statisticsMap = ((StatisticsAdmin) spaceAdmin).getStatistics(_statisticsCodes);

                // read, write, update, take
                StatisticsContext readStat = statisticsMap.get(ISpaceStatistics.OC_BEFORE_READ);
                StatisticsContext readMStat = statisticsMap.get(ISpaceStatistics.OC_AFTER_READ_MULTIPLE);
                StatisticsContext writeStat = statisticsMap.get(ISpaceStatistics.OC_BEFORE_WRITE);
                StatisticsContext updateStat = statisticsMap.get(ISpaceStatistics.OC_BEFORE_UPDATE);
                StatisticsContext takeStat = statisticsMap.get(ISpaceStatistics.OC_BEFORE_TAKE);
                StatisticsContext takeMStat = statisticsMap.get(ISpaceStatistics.OC_AFTER_TAKE_MULTIPLE);
                StatisticsContext changeStat = statisticsMap.get(ISpaceStatistics.OC_AFTER_CHANGE);

                // A missing code leaves the running total unchanged; for example, members
                // reporting 10 and 5 reads plus a third with no OC_BEFORE_READ entry give a
                // readValue of 15.
                readValue = readStat == null ? readValue : readValue + readStat.getCurrentCount();
                readMValue = readMStat == null ? readMValue : readMValue + readMStat.getCurrentCount();
                writeValue = writeStat == null ? writeValue : writeValue + writeStat.getCurrentCount();
                updateValue = updateStat == null ? updateValue : updateValue + updateStat.getCurrentCount();
                takeValue = takeStat == null ? takeValue : takeValue + takeStat.getCurrentCount();
                takeMValue = takeMStat == null ? takeMValue : takeMValue + takeMStat.getCurrentCount();
                changeValue = changeStat == null ? changeValue : changeValue + changeStat.getCurrentCount();
                if (_logger.isDebugEnabled()) {
                    _logger.debug("baisc cluster stats calculation, readValue=" + readValue + ", readMValue="
                            + readMValue + ", writeValue=" + writeValue + ", updateValue=" + updateValue
                            + ", takeValue=" + takeValue + ", takeMValue=" + takeMValue + ", changeValue="
                            + changeValue);
                }
            } catch (RemoteException re) {
                if (_logger.isDebugEnabled()) {
                    _logger.debug("Failed to retrive statistics cluster member," + re.toString(), re);
                }
            }
        }// for

        // notify/executors
        for (int j = 0; j < notifyAndExecuteStats.length; j++) {
            try {
                // This loop uses the separately built notifyAndExecuteStats array and its own
                // cache, so a space may be counted here and not in the basic loop, or the other
                // way round.
                Boolean isEnabled = _notifyAndExecuteStatisticsMap.get(notifyAndExecuteStats[j]);
                if (!(isEnabled != null && isEnabled)) {
                    continue;
                }

                IRemoteJSpaceAdmin spaceAdmin = Repository.getSpaceAdmin(notifyAndExecuteStats[j]);
                if (spaceAdmin == null) {
                    continue;
                }
                Map<Integer, StatisticsContext> statisticsMap = ((StatisticsAdmin) spaceAdmin).getStatistics(_statisticsCodes);

                // notify, notifySent, notifyAck, executors
                StatisticsContext notifyRegistrationStat = statisticsMap.get(ISpaceStatistics.OC_BEFORE_NOTIFY);
                StatisticsContext notifySentStat = statisticsMap.get(ISpaceStatistics.OC_BEFORE_NOTIFY_TRIGGER);
                StatisticsContext notifyAcknowledgeStat = statisticsMap.get(ISpaceStatistics.OC_AFTER_NOTIFY_TRIGGER);
                StatisticsContext executorsStat = statisticsMap.get(ISpaceStatistics.OC_BEFORE_EXECUTE);

                notifyRegistrationValue = notifyRegistrationStat == null ? notifyRegistrationValue : notifyRegistrationValue
                        + notifyRegistrationStat.getCurrentCount();
                notifySentValue = notifySentStat == null ? notifySentValue : notifySentValue
                        + notifySentStat.getCurrentCount();
                notifyAckValue = notifyAcknowledgeStat == null ? notifyAckValue : notifyAckValue
                        + notifyAcknowledgeStat.getCurrentCount();
                executorsValue = executorsStat == null ? executorsValue : executorsValue
                        + executorsStat.getCurrentCount();

                if (_logger.isDebugEnabled()) {
                    _logger.debug("notify/execute cluster stats calculation, notifyRegistrationValue="
                            + notifyRegistrationValue + ", notifySentValue=" + notifySentValue + ", notifyAckValue="
                            + notifyAckValue + ", executorsValue=" + executorsValue);
                }
            } catch (RemoteException re) {
                if (_logger.isDebugEnabled()) {
                    _logger.debug("Failed to retrive statistics cluster member," + re.toString(), re);
                }
            }
        }// for

        // Multiple-read and multiple-take counts are folded into the read and take totals only
        // after both loops; for example, a takeValue of 7 and a takeMValue of 3 are graphed as 10
        // takes.
        takeValue += takeMValue;
        readValue += readMValue;

        if (_logger.isDebugEnabled()) {
            _logger.debug("Total cluster stats calculation:, readValue=" + readValue + ", readMValue=" + readMValue
                    + ", writeValue=" + writeValue + ", updateValue=" + updateValue + ", takeValue=" + takeValue
                    + ", takeMValue=" + takeMValue + ", notifyRegistrationValue=" + notifyRegistrationValue
                    + ", notifySentValue=" + notifySentValue + ", notifyAckValue=" + notifyAckValue
                    + ", executorsValue=" + executorsValue + ", changeValue=" + changeValue);

        }
        // Totals go out in the order read, write, update, take, notify registration, notify sent,
        // notify ack, executors and change, the same order as the TRACE_INDEX_* constants; the
        // last argument is true when refresh was not explicitly invoked.
        updateGraph(readValue, writeValue, updateValue, takeValue, notifyRegistrationValue, notifySentValue,
                notifyAckValue, executorsValue, changeValue,
                !_isInvokeRefresh);

        if (graphElements.tpRadio.isSelected()) {
            replaceGraph(true);
        } else {
            replaceGraph(false);
        }// else

    }//refresh()

    /**
     * Drops the space from both caches, so its availability is queried again if it shows up in a
     * later refresh.
     */
    public void removedSpace(ServiceID spaceId) {
        _basicStatisticsMap.remove(spaceId);
        _notifyAndExecuteStatisticsMap.remove(spaceId);
    }

    public void setInvokeRefresh(boolean _invokeRefresh) {
        this._isInvokeRefresh = _invokeRefresh;
    }
}
