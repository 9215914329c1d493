/*
 * Swing panel for one selected agent service: a service details box on top, and a split pane below
 * with a table of the processes the agent manages above a log component. setGSA casts the service
 * item's proxy to GSA, hands the item to the details box and the log component, then clears and
 * refills the table. A thread started by the constructor wakes every second and reruns
 * updateRuntimeDetails while the flag set by setInvokeRefresh is true. Each table row is built
 * from the agent's process details, matched by agent id against a service map from Repository.
 * Rows are wrapped in GSAAgentWrapper, which GSAAgentsTableModel displays and sorts.
 */
package com.mileren.admin.ui.views.hosts;

import com.mileren.admin.ui.MainUI;
import com.mileren.admin.ui.grid.Repository;
import com.mileren.admin.ui.util.DiscoveryUtil;
import com.mileren.admin.ui.views.utils.BasicSortableTableModel;
import com.mileren.admin.ui.views.utils.BasicTable;
import com.mileren.admin.ui.views.utils.BasicWrapper;
import com.mileren.admin.ui.views.utils.LogComponent;
import com.mileren.grid.gsa.AgentProcessDetails;
import com.mileren.grid.gsa.AgentProcessesDetails;
import com.mileren.grid.gsa.GSA;
import com.mileren.grid.zone.GridZoneProvider;
import com.mileren.internal.jvm.JVMDetails;
import com.mileren.internal.jvm.JVMInfoProvider;
import com.mileren.internal.jvm.JVMStatistics;
import com.mileren.internal.utils.concurrent.GSThread;
import com.torvelio.kernel.JSpaceUtilities;
import com.torvelio.tools.spacebrowser.utils.JSpaceUIUtils;

import java.awt.BorderLayout;
import java.rmi.ConnectException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.JTableHeader;

import net.jini.core.lookup.ServiceID;
import net.jini.core.lookup.ServiceItem;
import net.jini.core.lookup.ServiceRegistrar;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GSAView extends JPanel {
    static final long serialVersionUID = 6528106697201524427L;

    private final ServiceDetailsBox _serviceDetailsBox;
    /**
     * Set together with _curGSAServiceItem in setGSA, and read both there and by the refresh
     * thread; updateRuntimeDetails needs setGSA to have run first.
     */
    private GSA _curGSA;
    private ServiceItem _curGSAServiceItem;

    private final BasicTable _gsaAgentsTable;
    private final GSAAgentsTableModel _gsaAgentsTableModel;

    /**
     * Read by RefreshThread on every pass; while false the thread keeps sleeping but skips
     * updates.
     */
    private boolean _isRefresh;

    /**
     * Sleep between refresh passes, in milliseconds (1000 ms).
     */
    private static final long TIMEOUT = 1 * 1000L;

    private static final Logger LOGGER = LoggerFactory.getLogger("com.mileren.admin.ui");

    //log view
    private final LogComponent _logComponent;

    private final JSplitPane _splitPane;

    /**
     * Lets setGSA place the divider only on the first selection, so later selections keep wherever
     * the user dragged it.
     */
    private boolean _isDividerLocationSet = false;


    /**
     * Builds the layout, then starts the refresh thread at once; the thread idles until
     * setInvokeRefresh(true) is called, and its loop never exits.
     */
    public GSAView(MainUI mainUI) {
        super(new BorderLayout());
        _serviceDetailsBox = new ServiceDetailsBox(mainUI, "GSA");
        _gsaAgentsTableModel = new GSAAgentsTableModel();
        _gsaAgentsTable = new BasicTable(_gsaAgentsTableModel);
        this.setTableProperties(_gsaAgentsTable);
        JScrollPane scrollPane = new JScrollPane(_gsaAgentsTable);
        scrollPane.setBorder(BorderFactory.createTitledBorder("Managed Services"));

        //create the log stuff
        _logComponent = new LogComponent(mainUI);

        //construct the splitPane
        _splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, scrollPane, _logComponent);

        this.add(_serviceDetailsBox, BorderLayout.NORTH);
        this.add(_splitPane, BorderLayout.CENTER);

        RefreshThread refreshThread = new RefreshThread("GSA-View-Refresh");
        refreshThread.start();
    }

    /**
     * Sets the table's properties.
     *
     * @param table The table object for updating its properties
     */
    private void setTableProperties(JTable table) {
        // Fixed column order and columns that are not rebuilt from the model; one row can be
        // selected at a time, and resizing a column only changes its right-hand neighbour.
        JTableHeader header = table.getTableHeader();
        header.setReorderingAllowed(false);
        table.setAutoCreateColumnsFromModel(false);
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.setAutoResizeMode(JTable.AUTO_RESIZE_NEXT_COLUMN);
        table.setAutoscrolls(true);
    }

    /**
     * Sets the refresh state.
     *
     * @param refresh The refresh state
     */
    public void setInvokeRefresh(boolean refresh) {
        // Only the flag, the details box and log cancellation are handled here; passing true does
        // not restart the log component's task.
        _isRefresh = refresh;
        _serviceDetailsBox.setInvokeRefresh(refresh);
        //cancel the log view refresh when refreshing stops
        if (!refresh) {
            _logComponent.cancelTask();
        }
    }

    /**
     * Sets the GSA service
     *
     * @param gsaServiceItem The GSA service item to set
     */
    public void setGSA(ServiceItem gsaServiceItem, String serviceName, String lookupGroups, String lookupLocators,
                       String zones, String gsaOwnerID, long pid, boolean isSecuredService) {

        // The cast runs before any field is set, so a service that is not a GSA throws
        // ClassCastException and leaves the previous selection in place.
        _curGSA = (GSA) gsaServiceItem.service;
        _curGSAServiceItem = gsaServiceItem;

        _serviceDetailsBox.setService(gsaServiceItem, serviceName, lookupGroups, lookupLocators, zones, null);
        _logComponent.setService(gsaServiceItem, serviceName, gsaOwnerID, pid, isSecuredService);

        this.updateView();
        if (!this._isDividerLocationSet) {
            // Proportional location: the table pane gets 30% of the split pane's height.
            this._splitPane.setDividerLocation(0.3);
            this._isDividerLocationSet = true;
        }
    }

    /**
     * Updates the entire view - static and runtime information.
     */
    private void updateView() {
        // Clearing first means that if updateRuntimeDetails fails, no rows from the previously
        // selected agent remain on screen.
        _gsaAgentsTableModel.clear();

        _serviceDetailsBox.updateView();
        this.updateRuntimeDetails();
    }

    /**
     * Updates the managed services table.
     */
    private void updateRuntimeDetails() {
        // Called from setGSA on the caller's thread and from RefreshThread. Any exception is
        // logged and skips setWrappersList, so the table keeps whatever it last showed.
        try {
            AgentProcessesDetails agentProcessesDetails = _curGSA.getDetails();
            AgentProcessDetails[] agentProcessDetailsArray = agentProcessesDetails.getProcessDetails();
            // Map from agent id to that agent's service item, for this GSA's service ID; may be
            // null.
            Map<Integer, ServiceItem> gsAgentsMap = Repository.getInstance().getGSAgents(this._curGSAServiceItem.serviceID);

            List<BasicWrapper> gsAgentsList = new ArrayList<BasicWrapper>(agentProcessDetailsArray.length);
            for (AgentProcessDetails agentProcessDetails : agentProcessDetailsArray) {
                int agentID = agentProcessDetails.getAgentId();
                String serviceType = agentProcessDetails.getServiceType();

                // Defaults shown when no map is available: pid -1 is rendered as "n/a" by the
                // table model, and uptime 0 sorts lowest.
                long pid = -1;
                String upTime = "n/a";
                String jvmVersion = "n/a";
                ServiceID agentServiceID = null; //may stay null
                long upTimeVal = 0;
                String zones = "";

                // With a map, a process whose agent id has no service item gets no row at all.
                // Without a map, every process gets a row filled with the defaults above.
                if (gsAgentsMap != null) {
                    ServiceItem agentServiceItem = gsAgentsMap.get(agentID);
                    if (agentServiceItem == null) {
                        continue;
                    }

                    Object service = agentServiceItem.service;
                    // Lookup-service proxies are replaced by the object DiscoveryUtil.getRegistrar
                    // returns before the zone and JVM checks; getUpTime does the same.
                    if (service instanceof ServiceRegistrar) {
                        service = DiscoveryUtil.getRegistrar((ServiceRegistrar) service);
                    }

                    if (service instanceof GridZoneProvider) {
                        zones = JSpaceUtilities.getZonesStringRepresentation(((GridZoneProvider) service).getZones());
                    }

                    JVMDetails jvmDetails = Repository.getInstance().getJVMDetails(agentServiceItem, true);
                    if (jvmDetails != null) {
                        pid = jvmDetails.getPid();
                        // Shown as "<vendor> <version>".
                        jvmVersion = jvmDetails.getVmVendor() + " " + jvmDetails.getVmVersion() ;
                    }

                    // getUpTime makes a remote call; a RemoteException here ends the whole pass
                    // through the catch below, not only this row.
                    upTimeVal = this.getUpTime(agentServiceItem);
                    upTime = JSpaceUIUtils.getFullTimeRepresentation(upTimeVal, false);
                    agentServiceID = agentServiceItem.serviceID;
                }

                // The name is built from the type before it is upper-cased on the next line.
                String agentName = JSpaceUtilities.createServiceName(serviceType, agentID, -1L);
                serviceType = serviceType.toUpperCase();

                GSAAgentWrapper gsaAgentWrapper = new GSAAgentWrapper(agentServiceID, agentName, serviceType,
                        jvmVersion, upTime, upTimeVal, pid, zones);
                gsAgentsList.add(gsaAgentWrapper);
            }
            _gsaAgentsTableModel.setWrappersList(gsAgentsList, true);
        } catch (ConnectException ce) {
            if (LOGGER.isWarnEnabled()) {
                LOGGER.warn(ce.toString(), ce);
            }
        } catch (Exception e) {
            if (LOGGER.isErrorEnabled()) {
                LOGGER.error(e.toString(), e);
            }
        }
    }


    /**
     * Casts the proxy, after registrar unwrapping, to JVMInfoProvider, and throws
     * ClassCastException if it is not one. Returns 0 when no statistics are available.
     */
    private long getUpTime(ServiceItem serviceItem) throws RemoteException {
        Object service = serviceItem.service;

        if (service instanceof ServiceRegistrar) {
            service = DiscoveryUtil.getRegistrar((ServiceRegistrar) service);
        }

        JVMInfoProvider jvmInfoProvider = (JVMInfoProvider) service;
        JVMStatistics jvmstatStatistics = jvmInfoProvider.getJVMStatistics();
        if (jvmstatStatistics == null) {
            return 0;
        }

        return jvmstatStatistics.getUptime();
    }

    /**
     * Resets the details box and the log component only; the agents table keeps its rows.
     */
    private void clear() {
        this._serviceDetailsBox.clear();
        _logComponent.clear();
    }

    /**
     * Refresh thread for this view.
     */
    private class RefreshThread extends GSThread {
        public RefreshThread(String name) {
            super(name);
        }

        public void run() {
            while (true) {
                if (_isRefresh) {
                    updateRuntimeDetails();
                }

                try {
                    Thread.sleep(TIMEOUT);
                } catch (InterruptedException ie) {
                    if (LOGGER.isErrorEnabled()) {
                        LOGGER.error(ie.toString(), ie);
                    }
                }
            }
        }
    }

    /**
     * Wrapper class for GS agents table.
     */
    private class GSAAgentWrapper extends BasicWrapper {
        private ServiceID _agentServiceID;
        private String _name;
        private String _type;
        private String _jvmVersion;
        private String _upTime;
        private long _upTimeVal;
        private long _pid;
        private String _zones;

        public GSAAgentWrapper(ServiceID agentServiceID, String name, String type, String jvmVersion, String upTime,
                               long upTimeLong, long pid, String zones) {

            _agentServiceID = agentServiceID;
            _name = name;
            _type = type;
            _jvmVersion = jvmVersion;
            _upTime = upTime;
            _upTimeVal = upTimeLong;
            _pid = pid;
            _zones = zones;
        }

        public String getName() {
            return _name;
        }

        public ServiceID getAgentServiceID() {
            return _agentServiceID;
        }

        public String getType() {
            return _type;
        }

        public String getJvmVersion() {
            return _jvmVersion;
        }

        public String getUpTime() {
            return _upTime;
        }

        public long getUpTimeVal() {
            return _upTimeVal;
        }

        public long getPid() {
            return _pid;
        }

        /**
         * True only for the same agent with an unchanged uptime value. Because of &&, the cast
         * runs only after equals has confirmed that both objects have the same class.
         */
        public boolean compareRuntimeDetails(BasicWrapper wrapper) {
            return this.equals(wrapper) && _upTimeVal == ((GSAAgentWrapper) wrapper).getUpTimeVal();
        }

        /**
         * Uses the same fields as equals. The long pid is folded into an int: pid -1 gives
         * 0xFFFFFFFF00000000 after the xor, which truncates to 0.
         */
        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + getOuterType().hashCode();
            result = prime * result + ((_agentServiceID == null) ? 0 : _agentServiceID.hashCode());
            result = prime * result + (int) (_pid ^ (_pid >>> 32));
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            // An exact class match, not instanceof, so a subclass instance never equals a
            // GSAAgentWrapper.
            if (getClass() != obj.getClass())
                return false;
            GSAAgentWrapper other = (GSAAgentWrapper) obj;
            if (!getOuterType().equals(other.getOuterType()))
                return false;
            if (_agentServiceID == null) {
                if (other._agentServiceID != null)
                    return false;
            } else if (!_agentServiceID.equals(other._agentServiceID))
                return false;
            if (_pid != other._pid)
                return false;
            return true;
        }

        public String getZones() {
            return _zones;
        }

        /**
         * Gives equals and hashCode access to the enclosing view, so wrappers from different views
         * never compare equal.
         */
        private GSAView getOuterType() {
            return GSAView.this;
        }
    }

    /**
     * Table model for GS agents table.
     */
    private class GSAAgentsTableModel extends BasicSortableTableModel {
        private static final String CN_NAME = "Name";
        private static final String CN_TYPE = "Type";
        private static final String CN_PID = "PID";
        private static final String CN_ZONES = "Zones";
        private static final String CN_JVM_VERSION = "JVM Version";
        private static final String CN_UPTIME = "Uptime";

        public static final int CI_NAME_ID = 0;
        public static final int CI_TYPE_ID = 1;
        public static final int CI_PID_ID = 2;
        public static final int CI_ZONES_ID = 3;
        public static final int CI_JVM_VERSION_ID = 4;
        public static final int CI_UPTIME_ID = 5;

        protected void initColumnNames() {
            // The array size must match the number of CI_ constants (indices 0 to 5).
            columnNames = new String[6];
            columnNames[CI_NAME_ID] = CN_NAME;
            columnNames[CI_TYPE_ID] = CN_TYPE;
            columnNames[CI_PID_ID] = CN_PID;
            columnNames[CI_ZONES_ID] = CN_ZONES;
            columnNames[CI_JVM_VERSION_ID] = CN_JVM_VERSION;
            columnNames[CI_UPTIME_ID] = CN_UPTIME;
        }

        public Object getCellValue(BasicWrapper basicWrapper, int column) {
            GSAAgentWrapper gsaAgentWrapper = (GSAAgentWrapper) basicWrapper;
            switch (column) {
                case CI_NAME_ID:
                    return gsaAgentWrapper.getName();
                case CI_TYPE_ID:
                    return gsaAgentWrapper.getType();
                case CI_PID_ID:
                    // A negative pid, such as the default -1, is shown as "n/a".
                    return gsaAgentWrapper.getPid() < 0 ? "n/a" : String.valueOf(gsaAgentWrapper.getPid());
                case CI_ZONES_ID:
                    return gsaAgentWrapper.getZones();
                case CI_JVM_VERSION_ID:
                    return gsaAgentWrapper.getJvmVersion();
                case CI_UPTIME_ID:
                    return gsaAgentWrapper.getUpTime();
                default:
                    return "";
            }
        }

        /**
         * Descending order swaps the operands instead of negating the result. Text columns compare
         * case-insensitively. Uptime sorts on the numeric upTimeVal, not the formatted string, so
         * a row at 7200000 comes after one at 600000 whatever its text says.
         */
        protected int compareWrappers(BasicWrapper wrapper1, BasicWrapper wrapper2, int colIndex, boolean ascending) {
            GSAAgentWrapper gsaAgentWrapper1 = (GSAAgentWrapper) wrapper1;
            GSAAgentWrapper gsaAgentWrapper2 = (GSAAgentWrapper) wrapper2;

            switch (colIndex) {
                case CI_NAME_ID: {
                    String name1 = gsaAgentWrapper1.getName();
                    String name2 = gsaAgentWrapper2.getName();
                    if (ascending) {
                        return name1.compareToIgnoreCase(name2);
                    } else {
                        return name2.compareToIgnoreCase(name1);
                    }
                }

                case CI_TYPE_ID: {
                    String type1 = gsaAgentWrapper1.getType();
                    String type2 = gsaAgentWrapper2.getType();
                    if (ascending) {
                        return type1.compareToIgnoreCase(type2);
                    } else {
                        return type2.compareToIgnoreCase(type1);
                    }
                }
                case CI_PID_ID: {
                    long pid1 = gsaAgentWrapper1.getPid();
                    long pid2 = gsaAgentWrapper2.getPid();
                    if (ascending) {
                        // For example, pid1=5 and pid2=9 give -1 here and 1 in the descending
                        // branch; default pids of -1 sort before real ones when ascending.
                        return pid1 < pid2 ? -1 : pid1 == pid2 ? 0 : 1;
                    } else {
                        return pid2 < pid1 ? -1 : pid2 == pid1 ? 0 : 1;
                    }
                }
                case CI_ZONES_ID: {
                    String zones1 = gsaAgentWrapper1.getZones();
                    String zones2 = gsaAgentWrapper2.getZones();
                    if (ascending) {
                        return zones1.compareToIgnoreCase(zones2);
                    } else {
                        return zones2.compareToIgnoreCase(zones1);
                    }
                }

                case CI_JVM_VERSION_ID: {
                    String jvmVersion1 = gsaAgentWrapper1.getJvmVersion();
                    String jvmVersion2 = gsaAgentWrapper2.getJvmVersion();
                    if (ascending) {
                        return jvmVersion1.compareToIgnoreCase(jvmVersion2);
                    } else {
                        return jvmVersion2.compareToIgnoreCase(jvmVersion1);
                    }
                }

                case CI_UPTIME_ID: {
                    long upTime1 = gsaAgentWrapper1.getUpTimeVal();
                    long upTime2 = gsaAgentWrapper2.getUpTimeVal();
                    if (ascending) {
                        return upTime1 < upTime2 ? -1 : upTime1 == upTime2 ? 0 : 1;
                    } else {
                        return upTime2 < upTime1 ? -1 : upTime2 == upTime1 ? 0 : 1;
                    }
                }

                // An unknown column treats all rows as equal.
                default: {
                    return 0;
                }
            }
        }
    }
}
