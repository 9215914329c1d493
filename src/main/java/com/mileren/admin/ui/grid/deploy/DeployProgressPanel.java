/*
 * Shows live deployment progress for an operational string as a Swing tree table plus a total
 * progress bar, and receives provisioning outcomes as a remote ServiceProvisionListener.
 * Construction builds one row per service element, including those of nested operational strings,
 * with one "In process" child per planned instance, and sums those planned counts into the
 * progress bar's maximum. The remote succeeded and failed callbacks hand their work to the Swing
 * event thread. There each outcome replaces a placeholder child, updates the element's counters
 * and the shared totalDeployed count, and refreshes the model and bar. Callers get the exported
 * proxy through getServiceProvisionListener before provisioning and release it with
 * ungetServiceProvisionListener afterwards.
 */
package com.mileren.admin.ui.grid.deploy;

import com.mileren.admin.ui.grid.Repository;
import com.mileren.admin.ui.grid.deploy.zone.ZoneInstances;
import com.mileren.admin.ui.jtreetable.DynamicTreeTableModel;
import com.mileren.admin.ui.jtreetable.JTreeTable;
import com.mileren.admin.ui.jtreetable.TreeTableModel;
import com.mileren.grid.zone.GridZoneProvider;
import com.mileren.internal.jvm.JVMDetails;
import com.mileren.start.SystemConfig;
import com.torvelio.kernel.JSpaceUtilities;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.rmi.RemoteException;
import java.rmi.server.ExportException;
import java.util.List;
import java.util.Set;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeNode;

import net.jini.config.Configuration;
import net.jini.config.ConfigurationException;
import net.jini.core.lookup.ServiceItem;
import net.jini.export.Exporter;

import org.jini.rio.config.ExporterConfig;
import org.jini.rio.core.OperationalString;
import org.jini.rio.core.ServiceBeanInstance;
import org.jini.rio.core.ServiceElement;
import org.jini.rio.core.ServiceProvisionListener;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeployProgressPanel extends JPanel implements ServiceProvisionListener {
    static final long serialVersionUID = -1823142508967167737L;
    private static final Logger LOGGER = LoggerFactory.getLogger("com.mileren.admin.ui");

    /**
     * Index of the "Failed" column in DeployTreeTableModel.columnNames; ProgressTreeTable paints
     * positive counts in that column red.
     */
    public static final int FAILURE_COLUMN = 3;

    private JProgressBar totalProgress;
    /**
     * totalPlanned is set once by sumUpServices during construction; totalDeployed only grows, by
     * one per success, and is only changed on the Swing event thread.
     */
    private int totalPlanned, totalDeployed;
    private String opstringName;
    /**
     * Kept so ungetServiceProvisionListener can unexport through the same exporter;
     * serviceProvisionListener holds the proxy it produced and is null whenever nothing is
     * exported.
     */
    private Exporter exporter;
    private ServiceProvisionListener serviceProvisionListener;
    private DefaultMutableTreeNode root;
    private JTreeTable table;
    private DeployTreeTableModel treeTableModel;

    /**
     * Sizes a column to its widest content: the larger of the header's and every row's rendered
     * preferred width, plus the margin on each side. With margin 6 and a widest cell of 40 pixels,
     * the width becomes 52; when isFixed, min and max are pinned to it so the user cannot resize
     * the column. Only rows that exist when it is called are measured.
     */
    public static void packColumn(JTable table, int vColIndex, int margin, boolean isFixed) {
        DefaultTableColumnModel colModel = (DefaultTableColumnModel) table.getColumnModel();
        TableColumn col = colModel.getColumn(vColIndex);
        int width = 0;

        // Get width of column header
        TableCellRenderer renderer = col.getHeaderRenderer();

        // A column without its own header renderer falls back to the table header's default, so
        // the header text is always measured.
        if (renderer == null)
            renderer = table.getTableHeader().getDefaultRenderer();

        Component comp = renderer.getTableCellRendererComponent(table, col.getHeaderValue(), false, false, 0, 0);

        width = comp.getPreferredSize().width;

        // Get maximum width of column data
        for (int r = 0; r < table.getRowCount(); r++) {
            renderer = table.getCellRenderer(r, vColIndex);
            comp = renderer.getTableCellRendererComponent(table, table.getValueAt(r, vColIndex), false, false, r, vColIndex);
            width = Math.max(width, comp.getPreferredSize().width);
        }

        // Add margin
        width += 2 * margin;

        // Set the width
        col.setPreferredWidth(width);
        if (isFixed) {
            col.setMinWidth(width);
            col.setMaxWidth(width);
        }
    }

    public DeployProgressPanel(OperationalString opstring, ServiceItem gsmServiceItem, String hostName, List<ZoneInstances> zoneInstances, Set<String> selectedZones) {
        opstringName = opstring.getName();
        // Must run before the progress bar is created, because it computes totalPlanned, which
        // becomes the bar's maximum; it also creates root and table, which are used below and by
        // the callbacks.
        initTreeTable(opstring);
        totalProgress = new JProgressBar(0, totalPlanned);
        totalProgress.setStringPainted(true);
        totalProgress.setString("0 of " + totalPlanned);
        JVMDetails jvmDetails = Repository.getInstance().getJVMDetails(gsmServiceItem, true);
        // pid stays 0 when JVM details for the manager's service item are unavailable, and zones
        // stays null if the service is not a GridZoneProvider or getZones throws; the description
        // is still built either way and the failure is only logged.
        long pid = 0;
        if (jvmDetails != null)
            pid = jvmDetails.getPid();
        String[] zones = null;
        try {
            zones = ((GridZoneProvider) gsmServiceItem.service).getZones();
        } catch (Exception exc) {
            if (LOGGER.isErrorEnabled()) {
                LOGGER.error(exc.toString(), exc);
            }
        }

        String gsmDescr = JSpaceUtilities.createServiceName("gsm", -1, pid, zones);
        setLayout(new BorderLayout(8, 8));
        JScrollPane scrollPane = new JScrollPane(table);
        scrollPane.setVerticalScrollBarPolicy(
                JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
        StringBuilder zonesInfoStrBuilder = new StringBuilder();
        // The zones line appears only when there is at least one selected zone or per-zone
        // instance limit. For example, selected zones a and b plus one ZoneInstances for zone a
        // with max 2 produce "zones:" followed by "a,b" and then "a/2", both in green.
        if (!zoneInstances.isEmpty() || !selectedZones.isEmpty()) {
            StringBuilder usedMaxInstancesPerZoneStrBuilder = new StringBuilder();
            for (ZoneInstances zoneInstance : zoneInstances) {
                if (usedMaxInstancesPerZoneStrBuilder.length() > 0) {
                    usedMaxInstancesPerZoneStrBuilder.append(',');
                }
                int maxInstancesNum = zoneInstance.getMaxInstancesNum();
                String zone = zoneInstance.getZone();
                usedMaxInstancesPerZoneStrBuilder.append(zone).append('/').append(maxInstancesNum);
            }
            StringBuilder usedZonesStrBuilder = new StringBuilder();
            for (String zone : selectedZones) {
                if (usedZonesStrBuilder.length() > 0) {
                    usedZonesStrBuilder.append(',');
                }
                usedZonesStrBuilder.append(zone);
            }

            zonesInfoStrBuilder.append("<BR>zones:&nbsp&nbsp");
            if (usedZonesStrBuilder.length() > 0) {
                zonesInfoStrBuilder.append("<FONT color=green>").append(usedZonesStrBuilder).append("</FONT>&nbsp&nbsp&nbsp&nbsp");
            }
            if (usedMaxInstancesPerZoneStrBuilder.length() > 0) {
                zonesInfoStrBuilder.append("<FONT color=green>").append(usedMaxInstancesPerZoneStrBuilder).append("</FONT>");
            }
        }
        add(new JLabel("<HTML>Deployment status for <B><FONT color=BLUE>" + opstring.getName()
                + "</FONT></B> using " + gsmDescr + " on host <FONT color=green>" + hostName
                + "</FONT>" + zonesInfoStrBuilder + "</HTML>"), BorderLayout.NORTH);
        add(scrollPane, BorderLayout.CENTER);
        add(totalProgress, BorderLayout.SOUTH);
    }

    /**
     * Exports lazily on the first call, then returns the same proxy until
     * ungetServiceProvisionListener clears it; export errors propagate to the caller.
     */
    public ServiceProvisionListener getServiceProvisionListener() throws ExportException, ConfigurationException {
        if (serviceProvisionListener == null)
            export();
        return serviceProvisionListener;
    }

    /**
     * Called remotely, so the tree work is posted to the Swing event thread instead of running on
     * the calling thread. The instance goes to the first top-level element whose name matches the
     * instance's configured name. It takes the slot of the removed placeholder so children keep
     * their order, or is appended when none is left. Unmatched names are only logged at debug
     * level.
     */
    public void succeeded(final ServiceBeanInstance jsbInstance) throws RemoteException {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                String name = jsbInstance.getServiceBeanConfig().getName();
                for (int i = 0; i < root.getChildCount(); i++) {
                    ServiceElementNode node = (ServiceElementNode) root.getChildAt(i);
                    if (node.getName().equals(name)) {
                        int index = removeNextAvailable(node);
                        if (index != -1)
                            node.insert(new InstanceNode(jsbInstance), index);
                        else
                            node.add(new InstanceNode(jsbInstance));

                        node.setSucceeded(node.getSucceeded() + 1);
                        totalDeployed++;
                        // The bar is refreshed only for elements that planned at least one
                        // instance, although totalDeployed is incremented either way.
                        if (node.getPlanned() > 0)
                            updateProgress();
                        treeTableModel.nodeStructureChanged(node);
                        return;
                    }
                }
                if (LOGGER.isDebugEnabled()) {
                    LOGGER.debug("Not Found:" + name);
                }
            }
        });
    }

    /**
     * Once totalDeployed equals totalPlanned, the "n of m Deployed" text is replaced by the
     * success message.
     */
    void updateProgress() {
        totalProgress.setValue(totalDeployed);
        totalProgress.setString(totalDeployed + " of " + totalPlanned + " Deployed");
        if (isDone())
            totalProgress.setString("Successful Deployment");
    }

    /**
     * Removes the child that a new outcome should replace and returns its index, or -1 if there is
     * none. The first "In process" placeholder is preferred. Only if none remains is the first
     * resubmitted failure removed, and then the element's failed count drops by one. Example:
     * planned 2, a resubmitted failure in slot 0 and an instance in slot 1; a later success finds
     * no placeholder, removes the failure, drops failed from 1 to 0, and the instance is inserted
     * at 0.
     */
    int removeNextAvailable(ServiceElementNode node) {
        int index = -1;
        for (int j = 0; j < node.getChildCount(); j++) {
            Object o = node.getChildAt(j);
            if (o instanceof InProcessNode) {
                index = j;
                node.remove(index);
                treeTableModel.nodeStructureChanged(node);
                break;
            }
        }
        if (index == -1) {
            for (int j = 0; j < node.getChildCount(); j++) {
                Object o = node.getChildAt(j);
                if (o instanceof FailureNode) {
                    // Only resubmitted failures are replaced; uninstantiable ones stay
                    if (((FailureNode) o).resubmitted()) {
                        index = j;
                        node.remove(index);
                        node.setFailed(node.getFailed() - 1);
                        treeTableModel.nodeStructureChanged(node);
                        return index;
                    }
                }
            }
        }

        return index;
    }

    /**
     * Runs on the Swing event thread, like succeeded. The failed count is raised before
     * removeNextAvailable runs. If the new failure replaces an earlier resubmitted one, the count
     * is raised and lowered again and stays the same; if it replaces a placeholder, the count
     * grows by one. Row i of root is marked changed so its Failed cell repaints.
     */
    public void failed(final ServiceElement sElem, final boolean resubmitted) throws RemoteException {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                String name = sElem.getName();
                for (int i = 0; i < root.getChildCount(); i++) {
                    ServiceElementNode node = (ServiceElementNode) root.getChildAt(i);
                    if (node.getName().equals(name)) {
                        node.setFailed(node.getFailed() + 1);
                        treeTableModel.nodesChanged(root, new int[]{i});
                        int index = removeNextAvailable(node);
                        if (index != -1)
                            node.insert(new FailureNode(resubmitted), index);
                        else
                            node.add(new FailureNode(resubmitted));

                        treeTableModel.nodeStructureChanged(node);
                        updateProgress();
                        return;
                    }
                }
            }
        });
    }

    /**
     * The exporter is read from configuration and exports this panel; the returned proxy, not the
     * panel itself, is what remote callers must be given. Calling this again overwrites both
     * fields with a new export.
     */
    public void export() throws ConfigurationException, ExportException {
        Configuration config = SystemConfig.getInstance().getConfiguration();
        // The exporter comes from the "provisionListenerExporter" entry of the
        // "com.mileren.admin" component.
        exporter = ExporterConfig.getExporter(config, "com.mileren.admin", "provisionListenerExporter");
        serviceProvisionListener = (ServiceProvisionListener) exporter.export(this);
    }

    private void initTreeTable(OperationalString opstring) {
        // Create a tree table
        root = new DefaultMutableTreeNode(opstring.getName());
        totalPlanned = sumUpServices(opstring);
        treeTableModel = new DeployTreeTableModel(root);
        table = new ProgressTreeTable();

        table.getTree().setRootVisible(false);
        table.getTree().setShowsRootHandles(true);
        table.getTree().setCellRenderer(new TreeCellRenderer());
        ((DefaultTreeCellRenderer) table.getTree().getCellRenderer()).setLeafIcon(null);
        ((DefaultTreeCellRenderer) table.getTree().getCellRenderer()).setOpenIcon(null);
        ((DefaultTreeCellRenderer) table.getTree().getCellRenderer()).setClosedIcon(null);
        // getRowCount is read again on each pass, so rows revealed by expanding earlier rows are
        // expanded too, leaving every placeholder visible.
        for (int row = 0; row < table.getTree().getRowCount(); row++) {
            table.getTree().expandRow(row);
        }

        // The Planned, Succeeded and Failed columns are packed after expansion, so their widths
        // cover every visible row; the name column keeps the remaining space.
        packColumn(table, 1, 6, true);
        packColumn(table, 2, 6, true);
        packColumn(table, 3, 6, true);
    }

    /**
     * True as soon as every planned instance has succeeded; with nothing planned it is true from
     * the start.
     */
    public boolean isDone() {
        return totalDeployed == totalPlanned;
    }

    /**
     * Blocks until the user closes the dialog. The panel is passed as the dialog's only option
     * component, so it is shown inside the dialog, with the operational string's name as the
     * message.
     */
    public void showDialog() {
        JOptionPane.showOptionDialog(null, //
                opstringName, //
                "Deployment Progress", //
                JOptionPane.OK_CANCEL_OPTION, //
                -1, // no image icon
                null, //
                new Object[]{this}, //
                null); // no default selection
    }


    /**
     * Recursively adds a node directly under root for each service element, including those of
     * nested operational strings, with one placeholder per planned instance, and returns the total
     * planned. Example: an element planned 3 plus a nested string whose element is planned 2 gives
     * 5 and two top-level rows. root must already exist.
     */
    int sumUpServices(OperationalString deployment) {
        int summation = 0;
        ServiceElement elems[] = deployment.getServices();
        for (int i = 0; i < elems.length; i++) {
            ServiceElement element = elems[i];
            summation += element.getPlanned();
            ServiceElementNode serviceElementNode = new ServiceElementNode(element);
            root.add(serviceElementNode);
            for (int j = 0; j < element.getPlanned(); j++)
                serviceElementNode.add(new InProcessNode());
        }

        OperationalString nested[] = deployment.getNestedOperationalStrings();
        for (int i = 0; i < nested.length; i++)
            summation += sumUpServices(nested[i]);

        return summation;
    }

    /**
     * Forces the unexport even if calls are in progress, then clears the proxy so a later
     * getServiceProvisionListener exports again; does nothing if export never ran.
     */
    public void ungetServiceProvisionListener() {
        if (exporter != null) {
            exporter.unexport(true);
            serviceProvisionListener = null;
        }
    }

    /**
     * Columns come from parallel arrays: each column name pairs with the node method named at the
     * same index and the class at the same index, and the first column is the tree column.
     */
    private static class DeployTreeTableModel extends DynamicTreeTableModel {
        static final String[] columnNames = new String[]{"Service Name", "Planned", "Succeeded", "Failed"};
        private static final String[] methodNames = new String[]{"getName", "getPlanned", "getSucceeded", "getFailed"};
        private static final Class[] classes = new Class[]{TreeTableModel.class, String.class, Integer.class, Integer.class};

        /**
         * Constructor is passed in the opStringNode, after creating
         * opString node hierarchy.
         *
         * @param opStringNode
         */
        public DeployTreeTableModel(TreeNode opStringNode) {
            super(opStringNode, columnNames, methodNames, null, classes);
        }

        /**
         * Every cell is read-only, since the table only displays progress.
         */
        public boolean isCellEditable(Object node, int column) {
            return false;
        }
    }

    /**
     * Colours status leaves: successful instances green, resubmitted failures orange,
     * uninstantiable failures red.
     */
    public static class TreeCellRenderer extends DefaultTreeCellRenderer {
        public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded,
                                                      boolean leaf, int row,
                                                      boolean hasFocus) {
            Component component = super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row,
                    hasFocus);

            // Colours apply only to unselected rows, so the selection highlight keeps its own
            // colours.
            if (!sel) {
                if (value instanceof InstanceNode)
                    component.setForeground(new Color(0, 145, 0));
                if (value instanceof FailureNode) {
                    if (((FailureNode) value).resubmitted())
                        component.setForeground(new Color(202, 101, 0));
                    else
                        component.setForeground(Color.red);
                }
            }

            return component;
        }
    }

    /**
     * Row for one service element. Its user object is the ServiceElement, from which the name and
     * planned count are read on each call, while succeeded and failed are counted by the panel's
     * callbacks.
     */
    public static class ServiceElementNode extends DefaultMutableTreeNode {
        int succeeded, failed, progress;

        public ServiceElementNode(ServiceElement serviceElement) {
            super(serviceElement);
        }

        boolean isExternal() {
            return getServiceElement().getProvisionType() == 0;
        }

        public int getSucceeded() {
            return succeeded;
        }

        public int getFailed() {
            return failed;
        }

        public void setSucceeded(int succeeded) {
            this.succeeded = succeeded;
        }

        public void setFailed(int failed) {
            this.failed = failed;
        }

        public void setProgress(int progress) {
            this.progress = progress;
        }

        public int getProgress() {
            return progress;
        }

        public String getName() {
            return getServiceElement().getName();
        }

        public int getPlanned() {
            return getServiceElement().getPlanned();
        }

        private ServiceElement getServiceElement() {
            return (ServiceElement) getUserObject();
        }

        public String toString() {
            return getName();
        }

        /**
         * Always reported as a branch, so an element with no planned instances still shows as a
         * folder.
         */
        public boolean isLeaf() {
            return false;
        }
    }

    /**
     * Placeholder for a planned instance that has no outcome yet; removeNextAvailable replaces
     * these first.
     */
    public static class InProcessNode extends DefaultMutableTreeNode {
        public boolean isLeaf() {
            return true;
        }

        public String toString() {
            return "In process ...";
        }
    }

    /**
     * Leaf for a provisioning failure; only resubmitted ones can later be replaced by another
     * outcome.
     */
    public static class FailureNode extends DefaultMutableTreeNode {
        boolean resubmitted;

        public FailureNode(boolean resubmitted) {
            this.resubmitted = resubmitted;
        }

        public boolean resubmitted() {
            return resubmitted;
        }

        public boolean isLeaf() {
            return true;
        }

        public String toString() {
            String s = resubmitted ? "Provision Failure: Resubmitted" : "Provision Failure: Uninstantiable";
            return s;
        }
    }

    public static class InstanceNode extends DefaultMutableTreeNode {
        private String name;

        /**
         * The label is fixed at construction from the instance's host address, with a fallback
         * text when the address is null.
         */
        public InstanceNode(ServiceBeanInstance instance) {
            super(instance);
            String hostAddress = ((ServiceBeanInstance) getUserObject()).getHostAddress();
            if (hostAddress == null)
                hostAddress = "Unknown Host";
            name = "Provisioned to " + hostAddress;
        }

        public String getName() {
            return name;
        }

        public String toString() {
            return getName();
        }

        public boolean isLeaf() {
            return true;
        }
    }

    /**
     * An inner class because its constructor reads the enclosing panel's treeTableModel, which
     * must be set before the table is created.
     */
    private class ProgressTreeTable extends JTreeTable {
        public ProgressTreeTable() {
            super(treeTableModel);
        }

        public Component prepareRenderer(TableCellRenderer renderer,
                                         int row, int column) {
            Component comp = super.prepareRenderer(renderer, row, column);

            // Failed counts above zero are drawn red; all other columns are reset to black because
            // renderer components are shared between cells.
            if (column == FAILURE_COLUMN) {
                Object value = getValueAt(row, column);
                if (value instanceof Number) {
                    Number num = (Number) value;
                    if (num.intValue() > 0)
                        comp.setForeground(Color.red);
                }
            } else {
                comp.setForeground(Color.black);
            }

            return comp;
        }
    }
}
