/*
 * Shows discovered GSM services in a single-selection Swing table, one row each, with columns for
 * host machine, process id and lookup groups. Callers add a ServiceItem at either end; it is
 * wrapped in an Item whose constructor makes remote admin calls once and caches the results for
 * display. The inner model keeps those Items in a Vector, and the selection accessors map the
 * selected row back to its Item. The first column's renderer adds a security icon, and the table
 * registers for authentication events so a GSM login repaints it.
 */
package com.mileren.admin.ui.grid.deploy;

import com.mileren.admin.security.AuthenticationListener;
import com.mileren.admin.security.SecurityServicesRepository;
import com.mileren.admin.ui.grid.Repository;
import com.mileren.grid.gsm.GSM;
import com.mileren.internal.jvm.JVMDetails;
import com.mileren.security.Authentication;
import com.mileren.security.authorities.GridAuthority;
import com.mileren.security.service.SecuredService;
import com.torvelio.tools.spacebrowser.utils.IconsRepository;
import com.torvelio.tools.spacebrowser.utils.JSpaceUIUtils;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.rmi.RemoteException;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;

import net.jini.admin.Administrable;
import net.jini.admin.JoinAdmin;
import net.jini.core.discovery.LookupLocator;
import net.jini.core.lookup.ServiceID;
import net.jini.core.lookup.ServiceItem;

import org.jini.rio.core.OperationalStringManager;
import org.jini.rio.entry.ApplianceInfo;
import org.jini.rio.monitor.DeployAdmin;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GSMTable extends JTable
implements AuthenticationListener {

    static final long serialVersionUID = -975897754340864626L;

    /**
     * The accessors below cast every row to Item, so only Item objects may be placed in this
     * model.
     */
    private final MonitorTableModel dataModel;

    private static final Logger _logger = LoggerFactory.getLogger("com.mileren.admin.ui");
	
	public GSMTable() {
		super();
		dataModel = new MonitorTableModel();
		setModel(dataModel);
		setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		JTableHeader header = getTableHeader();
		header.setReorderingAllowed(false);
		TableColumnModel cm = getColumnModel();
		// PID column is held at 80 pixels; the last column absorbs resizing because of
		// AUTO_RESIZE_LAST_COLUMN.
		cm.getColumn(0).setPreferredWidth(200);
		cm.getColumn(1).setPreferredWidth(80);
		cm.getColumn(1).setMaxWidth(80);
		
		// Only the Machine column carries the security icon.
		cm.getColumn(0).setCellRenderer(new SecurityIndicationTableCellRenderer());
		
		// Registration on the shared repository is what routes authentication events to
		// serviceAuthenticated.
		SecurityServicesRepository.getInstance().addAuthenticationListener(this);
	}
	
	public void addItemLast(final ServiceItem item) {
		dataModel.appendToTail(new Item(item));
	}
	
	public void addItemFirst(final ServiceItem item) {
		dataModel.appendToHead(new Item(item));
	}
	
	public void clear() {
		// The Vector is emptied directly, so a full data-changed event is needed for the view to
		// drop its rows.
		dataModel.tableData.clear();
		dataModel.fireTableDataChanged();
	}
	
	public int getSelectedRow() {
	    int elements = dataModel.tableData.size(); 	
		// Answers -1 on an empty model even if the selection model still holds an index, so the
		// getSelected accessors return null or false instead of indexing an empty Vector.
		if (elements == 0)
			return -1;
		return super.getSelectedRow();
	}

	public void serviceAuthenticated(ServiceItem serviceItem, boolean isLoginSucceed, Authentication authentication, String failureMessage) {
	    // Any GSM authentication event triggers a repaint whatever its outcome, letting the
	    // renderer recompute each row's icon; other services are ignored.
	    if (serviceItem.service instanceof GSM) {
	        repaint();
	    }
	}
	
	
    public String getToolTipText(MouseEvent event) {
        Point p = event.getPoint();
        int hitColumnIndex = columnAtPoint(p);
        int hitRowIndex = rowAtPoint(p);
        
        // View and model column indices can be used interchangeably because header reordering is
        // disabled in the constructor.
        Object obj = getModel().getValueAt(hitRowIndex, hitColumnIndex);
        // Null or Boolean cells produce no tooltip; getValueAt returns null after logging a
        // failure.
        if (obj == null || 
        (obj instanceof Boolean))
            return null;
        else
            return obj.toString();
    }
	
    public Authentication getAuthenticationOfSelectedGSM() {
        int selectedRow = getSelectedRow();
        if (selectedRow == -1)
            return null;
        
        ServiceID selectedServiceID = ((Item) dataModel.getItem(selectedRow)).item.serviceID;
        // The authentication is looked up in the security repository by the selected service's id.
        return SecurityServicesRepository.getInstance().getSecurityAuthentication(selectedServiceID);
    }
	
    public DeployAdmin getSelectedDeployAdmin() {
        int selectedRow = getSelectedRow();
        if (selectedRow == -1)
            return null;
        return ((Item) dataModel.getItem(selectedRow)).deployAdmin;
    }

    public Item getSelectedItem() {
        int selectedRow = getSelectedRow();
        if (selectedRow == -1)
            return null;
        return ((Item) dataModel.getItem(selectedRow));
    }
    
    public ServiceItem getSelectedServiceItem() {
        int selectedRow = getSelectedRow();
        if (selectedRow == -1)
            return null;
        return ((Item) dataModel.getItem(selectedRow)).item;
    }
    
	/**
	 * Requires a selected row; the -1 from getSelectedRow is passed straight to the model.
	 */
	public void reloadSelectedDeployAdmin() {
		dataModel.reloadAdminAt(getSelectedRow());
	}
	
	public boolean isSelectedItemSecured() {
		int row = getSelectedRow();
		if (row == -1)
			return false;
		return ((Item) dataModel.getItem(row)).isSecured;
	}
	
	public ServiceItem getServiceItem(int row) {
		return ((Item) dataModel.getItem(row)).item;
	}

	@Override
	public Component prepareRenderer(TableCellRenderer renderer, int row, int column) {
		Component c = super.prepareRenderer(renderer, row, column);
		if (c instanceof JComponent) {
			JComponent jc = (JComponent)c;
			Item item = (Item)dataModel.getItem(row);
			// Every cell of a row gets the same tooltip listing that row's deployments string.
			jc.setToolTipText("GSM: Deployments=" + item.deployments);
		}
		return c;
	}


	class MonitorTableModel extends AbstractTableModel {
		Vector tableData = new Vector();
		final String[] columnNames = { "Machine", "PID", "Groups" };
		
		public MonitorTableModel() {
			super();
		}
		
		public void reloadAdminAt(int index) {
			// Replaces the cached admin proxy with a freshly fetched one; on RemoteException the
			// error is logged and the old proxy stays.
			Item item = (Item)tableData.elementAt(index);
			try {
				item.deployAdmin = 
					(DeployAdmin)( (Administrable)item.item.service).getAdmin();
			}  catch (RemoteException e) {
                if (_logger.isErrorEnabled())
                    _logger.error(e.toString(), e);
			}
		}
		
		public Object getValueAt(int rowIndex, int columnIndex) {
			try {
				Item item = (Item)tableData.elementAt(rowIndex);

				switch (columnIndex) {
				case 0:
					// An item whose attributes held no ApplianceInfo shows "Unknown".
					return (item.aInfo == null ? "Unknown" : item.aInfo.hostName);
				case 1:
					// A pid left at -1 because no JVM details were found shows "n/a".
					return (item.getPid() < 0 ? "n/a" : String.valueOf(item.getPid()));
				case 2:
					return item.groups;
				}
			} catch (Exception e) {
                if (_logger.isErrorEnabled())
                    _logger.error(e.toString(), e);
				return null;
			}
			return null;
		}
		
		public void appendToTail(Object obj) {
			// Inserting at the current size appends; with 3 rows the item lands at index 3 and the
			// event reports 3..3.
			int rownum = tableData.size();
			tableData.insertElementAt(obj, rownum);
			fireTableRowsInserted(rownum, rownum);
		}
		
		/**
		 * The new item goes in at row 0, so the event reports only that one row. For example, with
		 * 2 rows before the insert, it fires 0..0 and rows 0..2 then exist.
		 */
		public void appendToHead(Item item) {
			tableData.insertElementAt(item, 0);
			fireTableRowsInserted(0, 0);
		}
		
		public Object getItem(int row) {
			return tableData.elementAt(row);
		}
		
		public int getColumnCount() {
			return columnNames.length;
		}
		
		public int getRowCount() {
			return tableData.size();
		}
		
		public String getColumnName(int w) {
			return columnNames[w];
		}
		
		/**
		 * Two-argument overload, not the AbstractTableModel three-argument one; it swaps the whole
		 * row object and fires an update for that row.
		 */
		public void setValueAt(Object value, int row) {
			tableData.setElementAt(value, row);
			fireTableRowsUpdated(row, row);
		}
	}
	

	/**
	 * Snapshot of one service taken at construction; fields not reached because a remote call
	 * failed keep their defaults.
	 */
	static class Item {
		ServiceItem item;
		ApplianceInfo aInfo;
		/**
		 * Stays "<?>" when the lookup groups could not be read.
		 */
		String groups = "<?>";
		DeployAdmin deployAdmin;
		String deployments;
		boolean isSecured = false;
		private long _pid = -1;
		
		Item(final ServiceItem item) {
			this.item = item;
			Object service = item.service;
			// The first ApplianceInfo among the attribute sets wins.
			for (int i = 0; i < item.attributeSets.length; i++) {
				if (item.attributeSets[i] instanceof ApplianceInfo) {
					aInfo = (ApplianceInfo)item.attributeSets[i];
					break;
				}
			}
			JVMDetails jvmDetails = 
				Repository.getInstance().getJVMDetails(item, true);
			if (jvmDetails != null) {
				_pid = jvmDetails.getPid();
			}
			// Calls run in order, so a RemoteException part way leaves the later fields unset; for
			// example, a failure in getLookupGroups keeps deployments filled but groups at "<?>".
			try {
				Object admin = ((Administrable) service).getAdmin();
				isSecured = ((SecuredService)service).isServiceSecured();
				deployAdmin = (DeployAdmin) admin;
				OperationalStringManager[] mgrs = deployAdmin
						.getOperationalStringManagers();
				StringBuilder sb = new StringBuilder();
				for (int i = 0; i < mgrs.length; i++) {
					if (i > 0)
						sb.append(", ");
					// Managing managers get a trailing "*", giving text such as "a*, b".
					if (mgrs[i].isManaging())
						sb.append(mgrs[i].getOperationalString().getName()
								+ "*");
					else
						sb.append(mgrs[i].getOperationalString().getName());
				}
				deployments = sb.toString();
				JoinAdmin jAdmin = (JoinAdmin) admin;
				String[] gps = jAdmin.getLookupGroups();
				sb.delete(0, sb.length());
				// In Jini a null group array stands for all groups; an empty array instead yields
				// an empty string.
				if (gps == null) {
					groups = "ALL_GROUPS";
				}
				else {
					for (int i = 0; i < gps.length; i++) {
						if (i > 0)
							sb.append(", ");
						sb.append(gps[i]);
					}
					groups = sb.toString();
				}
				LookupLocator[] locs = jAdmin.getLookupLocators();
				// The builder is cleared again before being reused to collect locator hosts.
				sb.delete(0, sb.length());
				for (int i = 0; i < locs.length; i++) {
					if (i > 0) sb.append(" ");
					sb.append(locs[i].getHost());
				}
			} catch (RemoteException re) {
                if (_logger.isErrorEnabled())
                    _logger.error(re.toString(), re);
			}
		}
		
		public long getPid() {
			return _pid;
		}
	}
	
	static class SecurityIndicationTableCellRenderer extends DefaultTableCellRenderer {

        private final ImageIcon securedGSMIcon = 
            IconsRepository.getInstance().getIcon(10);

        private final ImageIcon securedAuthenticatedGSMIcon = 
            IconsRepository.getInstance().getIcon(14);
        
        public SecurityIndicationTableCellRenderer() {
        }
        
        
        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, 
                        boolean isSelected, boolean hasFocus, int row, int column) {
            // The superclass call sets text, colours and border from the value; only the icon is
            // decided here.
            super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            
            MonitorTableModel monitorTableModel = (MonitorTableModel) table.getModel();
            ImageIcon icon = null;
            Item item = (Item) monitorTableModel.getItem(row);
            
            // Non-secured rows get a null icon, which clears the icon left from the previous cell
            // this reused component painted.
            if (item != null && item.isSecured) {
                ServiceID serviceID = item.item.serviceID;

                // A secured GSM shows the authenticated icon only when the provision privilege is
                // permitted for it, otherwise the plain secured icon.
                if (JSpaceUIUtils.hasPermittedPermission((SecuredService) item.item.service, serviceID,
                        GridAuthority.GridPrivilege.PROVISION_PU))
                    icon = securedAuthenticatedGSMIcon;
                else
                    icon = securedGSMIcon;
            }
            
            setIcon(icon);
            return this;
        }
    }
}
