/*
 * Displays a GSM service as a details box above a vertical split, with a processing-unit table on
 * top and a log panel below. setGSM keeps the GSM proxy in _curGSM and hands the service item to
 * the details box and the log component. updateView then empties the table and refetches the unit
 * list through updateRuntimeDetails, and the Refresh button reruns only that fetch. Each fetch
 * turns the PUDetails array into PUDetailsWrapper rows, which PUServicesTableModel renders and
 * sorts by name, planned instances or planned backups. A failed remote call is logged and leaves
 * the table as it was.
 */
package com.mileren.admin.ui.views.hosts;

import com.mileren.admin.ui.MainUI;
import com.mileren.admin.ui.views.utils.BasicSortableTableModel;
import com.mileren.admin.ui.views.utils.BasicTable;
import com.mileren.admin.ui.views.utils.BasicWrapper;
import com.mileren.admin.ui.views.utils.LogComponent;
import com.mileren.grid.gsm.GSM;
import com.mileren.grid.gsm.PUDetails;
import com.mileren.grid.gsm.PUsDetails;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.ConnectException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.JTableHeader;

import net.jini.core.lookup.ServiceItem;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GSMView extends JPanel {

	static final long serialVersionUID = 7832736251717652645L;

 	private ServiceDetailsBox _serviceDetailsBox;
 	private BasicTable _puServicesTable;
 	private PUServicesTableModel _puServicesTableModel;
 	private LogComponent _logComponent;
 	/**
 	 * Proxy cast from the service item most recently passed to setGSM. While it is null,
 	 * updateRuntimeDetails clears all three panels instead of making a remote call.
 	 */
 	private GSM _curGSM;
 	private JSplitPane _splitPane;
 	
 	/**
 	 * Makes setGSM place the divider only on its first call, so a divider position the user drags
 	 * to later is kept when another GSM is selected.
 	 */
 	private boolean _isDividerLocationSet = false;
 	
 	private static final Logger LOGGER = LoggerFactory.getLogger("com.mileren.admin.ui");
 		
 	/**
 	 * The button row sits in the north of the scroll panel, so it stays above the table's scroll
 	 * area. Both go in the top half of the split pane and the log component goes in the bottom
 	 * half.
 	 */
 	public GSMView(MainUI mainUI) {
 		super(new BorderLayout());
 		
 		_serviceDetailsBox = new ServiceDetailsBox(mainUI,"GSM",true);
 		
 		_puServicesTableModel = new PUServicesTableModel();
 		_puServicesTable = new BasicTable(_puServicesTableModel);
 		setTableProperties(_puServicesTable);
 		
 		JScrollPane scrollPane = new JScrollPane(_puServicesTable);
 		JPanel scrollPanel = new JPanel(new BorderLayout());
 		scrollPanel.add(scrollPane,BorderLayout.CENTER);
 		Box buttonsBox = createButtonsBox();
 		scrollPanel.add(buttonsBox,BorderLayout.NORTH);
 		scrollPanel.setBorder(BorderFactory.createTitledBorder("Deployed Processing Units"));
 		
 		_logComponent = new LogComponent(mainUI);
 		
 		_splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT,scrollPanel,_logComponent);
 		
 		add(_serviceDetailsBox,BorderLayout.NORTH);
 		add(_splitPane,BorderLayout.CENTER);
 		
 	}
 	
	private Box createButtonsBox() {
		Box buttonsBox = new Box(BoxLayout.X_AXIS);
		buttonsBox.setSize(new Dimension(200,26));
 		
 		JButton refreshButton = new JButton("Refresh");
 		Dimension buttonSize = new Dimension(85,22);
 		refreshButton.setPreferredSize(buttonSize);
 	    refreshButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                updateRuntimeDetails();
            }
        });
 		
 		buttonsBox.add(refreshButton);
 		buttonsBox.add(Box.createHorizontalGlue());
 		return buttonsBox;
 	}

	/**
 	 * Set table properties.
 	 * @param table JTable whose properties are to be set
 	 */
	private void setTableProperties(JTable table) {
		JTableHeader header = table.getTableHeader();
		header.setReorderingAllowed(false);
		
		// With auto-creation off, a model change does not rebuild the columns, so the settings
		// made here persist across refreshes.
		table.setAutoCreateColumnsFromModel(false);
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		table.setAutoResizeMode(JTable.AUTO_RESIZE_NEXT_COLUMN);
		table.setAutoscrolls(true);
	}
	
	/**
	 * Passing false also cancels the log component's running task. Passing true only forwards the
	 * flag to the details box.
	 */
	public void setInvokeRefresh(boolean refresh) {
		_serviceDetailsBox.setInvokeRefresh(refresh);
		if (!refresh)
			_logComponent.cancelTask();
	}
	
	public void setGSM(ServiceItem selectedService,String serviceName,String lookupGroups,String lookupLocators,String zones,String gsaOwnerID, long pid, boolean isSecuredService) {
		// The cast assumes the selected item's proxy implements GSM; any other proxy throws
		// ClassCastException here, before any panel is updated.
		_curGSM = (GSM)selectedService.service;
		_serviceDetailsBox.setService(selectedService,serviceName,lookupGroups,lookupLocators,zones,null);
		_logComponent.setService(selectedService,serviceName, gsaOwnerID, pid, isSecuredService);
		updateView();
		
		if (!_isDividerLocationSet) {
			// 0.3 is a proportion of the split pane's size, so the table half gets about 30% of
			// the height, e.g. 150 of 500 pixels.
			_splitPane.setDividerLocation(0.3);
			_isDividerLocationSet = true;
		}
		
	}
	
	/**
	 * Updates this view
	 */
	private void updateView() {
		// Clearing first means a newly selected GSM never shows the previous GSM's units, even
		// when the fetch below fails.
		_puServicesTableModel.clear();
		_serviceDetailsBox.updateView();
		updateRuntimeDetails();
	}
	
	public Logger getLogger() {
		return LOGGER;
	}
	
	public void updateRuntimeDetails() {
		
		if (_curGSM == null) {
			clear();
			return;
		}
		
		try {
			
			// One remote call supplies all rows. The list is sized to the array, so each unit maps
			// to exactly one wrapper, in array order.
			PUsDetails pusDetails = _curGSM.getPUsDetails();
			PUDetails[] puDetailsArray = pusDetails.getDetails();
			
			List<BasicWrapper> list = new ArrayList<BasicWrapper>(puDetailsArray.length);
			for(int index=0; index < puDetailsArray.length; index++) {
				list.add(new PUDetailsWrapper(puDetailsArray[index]));
			}
			
			_puServicesTableModel.setWrappersList(list,false);
		}
		catch (ConnectException ce) {
			// A lost connection is logged at warn level and other failures at error level. In both
			// cases the model is not touched, so the last good rows stay on screen.
			if (LOGGER.isWarnEnabled())
				LOGGER.warn(ce.toString(),ce);
		}
		catch (Exception e) {
			if (LOGGER.isErrorEnabled())
				LOGGER.error(e.toString(),e);
		}
		
	}
	
	
	private void clear() {
		_serviceDetailsBox.clear();
		_logComponent.clear();
		_puServicesTableModel.clear();
	}
	
	/**
	 * Snapshot of one unit's name and planned counts, copied at construction so later rendering
	 * and sorting need no remote call.
	 */
	private class PUDetailsWrapper extends BasicWrapper {
		private String _name;
		private int _numOfInstances;
		private int _numOfBackups;
		
		public PUDetailsWrapper(PUDetails puDetails) {
			_name = puDetails.getName();
			_numOfInstances = puDetails.getNumberOfInstances();
			_numOfBackups = puDetails.getNumberOfBackups();
		}
		
		public String getName() {
			return _name;
		}
		
		public int getNumOfInstances() {
			return _numOfInstances;
		}
		
		public int getNumOfBackups() {
			return _numOfBackups;
		}
		
		/**
		 * Equality already covers every shown field, so any change in name, instances or backups
		 * counts as a runtime change.
		 */
		@Override
		public boolean compareRuntimeDetails(BasicWrapper other) {
			return this.equals(other);
		}
		
		@Override
		public boolean equals(Object obj) {
			if (obj instanceof PUDetailsWrapper) {
				return _name.equals(((PUDetailsWrapper)obj).getName()) &&
				_numOfInstances == ((PUDetailsWrapper)obj).getNumOfInstances() &&
				_numOfBackups == ((PUDetailsWrapper)obj).getNumOfBackups();
			}
			
			return false;
		}
		
		/**
		 * Adds the name's hash to both counts, so equal wrappers always get equal hashes. For
		 * example, name hash h with 2 instances and 1 backup gives h + 3.
		 */
		@Override
		public int hashCode() {
			return _name.hashCode() + _numOfInstances + _numOfBackups;
		}
		
	}

	private class PUServicesTableModel extends BasicSortableTableModel {
		private final String CN_NAME = "Name";
		private final String CN_NUM_OF_INSTANCES = "Planned Instances";
		private final String CN_NUM_OF_BACKUPS = "Planned Backups";
		
		public static final int CI_NAME_ID = 0;
		public static final int CI_NUM_OF_INSTANCES_ID = 1;
		public static final int CI_NUM_OF_BACKUPS_ID = 2;
		
		@Override
		protected void initColumnNames() {
			columnNames = new String[3];
			columnNames[CI_NAME_ID] = CN_NAME;
			columnNames[CI_NUM_OF_INSTANCES_ID] = CN_NUM_OF_INSTANCES;
			columnNames[CI_NUM_OF_BACKUPS_ID] = CN_NUM_OF_BACKUPS;
			
		}

		/**
		 * Counts are turned into strings, e.g. 4 becomes "4"; an unknown column index yields the
		 * empty string.
		 */
		@Override
		public Object getCellValue(BasicWrapper basicWrapper, int column) {
			PUDetailsWrapper puDetailsWrapper = (PUDetailsWrapper)basicWrapper;
			Object value = "";
			switch(column) {
				case CI_NAME_ID :value = puDetailsWrapper.getName();
								 break;
				case CI_NUM_OF_INSTANCES_ID : value = ""+puDetailsWrapper.getNumOfInstances();
								 break;
				case CI_NUM_OF_BACKUPS_ID : value = ""+puDetailsWrapper.getNumOfBackups();
								  break;
			}
			
			return value;
		}
		
		/**
		 * Descending order swaps the operands instead of negating the result. Names compare
		 * ignoring case, so "alpha" and "Alpha" sort as equal, and an unknown column index treats
		 * the rows as equal.
		 */
		@Override
		protected int compareWrappers(BasicWrapper obj1, BasicWrapper obj2,int colIndex,boolean ascending) {
			PUDetailsWrapper puDetails1 = (PUDetailsWrapper)obj1;
			PUDetailsWrapper puDetails2 = (PUDetailsWrapper)obj2;
			
			String name1 = null;
			String name2 = null;
			int numOfInstances1 = -1;
			int numOfInstances2 = -1;
			int numOfBackups1 = 1;
			int numOfBackups2 = 1;
			
			switch(colIndex) {
				case CI_NAME_ID :
								name1 = puDetails1.getName();
								name2 = puDetails2.getName();
								if (ascending) 
									return name1.compareToIgnoreCase(name2);
								
								return name2.compareToIgnoreCase(name1);
				case CI_NUM_OF_INSTANCES_ID:
								numOfInstances1 = puDetails1.getNumOfInstances();
								numOfInstances2 = puDetails2.getNumOfInstances();
								if (ascending) 
									return numOfInstances1 < numOfInstances2 ? -1 : (numOfInstances1 == numOfInstances2 ? 0 : 1);
								
								return numOfInstances2 < numOfInstances1 ? -1 : (numOfInstances2 == numOfInstances1 ? 0 : 1);
								  
				case CI_NUM_OF_BACKUPS_ID:
								numOfBackups1 = puDetails1.getNumOfBackups();
								numOfBackups2 = puDetails2.getNumOfBackups();
								if (ascending) 
									return numOfBackups1 < numOfBackups2 ? -1 : (numOfBackups1 == numOfBackups2 ? 0 : 1);
								
								return numOfBackups2 < numOfBackups1 ? -1 : (numOfBackups2 == numOfBackups1 ? 0 : 1);
				
			}
			
			return 0;
		}
		
	}
	
}
