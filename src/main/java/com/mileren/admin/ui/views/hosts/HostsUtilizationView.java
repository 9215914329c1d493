/*
 * Builds a host utilization summary table with one row for each host in the hosts tree whose OS
 * details the repository can supply. The constructor starts a RefreshThread with this view as its
 * RefreshableView, and shouldRefresh reports the flag set through setInvokeRefresh. Each
 * updateRuntimeDetails pass asks every listed service for OS statistics and formats CPU and memory
 * percentages for display. It also keeps the raw numbers in HostUtilizationWrapper for sorting and
 * change detection. HostsUtilizationTableModel maps six columns to wrapper fields, and any
 * exception during a pass is logged and leaves the table as it was.
 */
package com.mileren.admin.ui.views.hosts;

import com.mileren.admin.ui.grid.Repository;
import com.mileren.admin.ui.util.DiscoveryUtil;
import com.mileren.admin.ui.views.RefreshThread;
import com.mileren.admin.ui.views.utils.BasicSortableTableModel;
import com.mileren.admin.ui.views.utils.BasicTable;
import com.mileren.admin.ui.views.utils.BasicWrapper;
import com.mileren.internal.os.OSDetails;
import com.mileren.internal.os.OSInfoProvider;
import com.mileren.internal.os.OSStatistics;

import java.awt.BorderLayout;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import net.jini.core.lookup.ServiceItem;
import net.jini.core.lookup.ServiceRegistrar;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HostsUtilizationView extends JPanel implements RefreshThread.RefreshableView {
	
	static final long serialVersionUID = -5048185035685031328L;
	
	private BasicTable _hostsUtilizationTable;
	private HostsUtilizationTableModel _hostsUtilizationTableModel; 
	/**
	 * Starts false, so shouldRefresh answers false until setInvokeRefresh(true) is called.
	 */
	private boolean _isRefresh;
	private HostsTree _hostsTree;
	/**
	 * Shared by all instances and limited to one fraction digit, e.g. 45.67 formats as "45.7".
	 */
	private static final DecimalFormat nf = new DecimalFormat();
	
	static {
		nf.setMaximumFractionDigits(1);
	}
	
	private static final Logger LOGGER = LoggerFactory.getLogger("com.mileren.admin.ui");

	public HostsUtilizationView(HostsTree hostsTree) {
		setLayout(new BorderLayout());
		
		_hostsTree = hostsTree;
		
		_hostsUtilizationTableModel = new HostsUtilizationTableModel();
		_hostsUtilizationTable = new BasicTable(_hostsUtilizationTableModel);
 		setTableProperties(_hostsUtilizationTable);
 		
 		JScrollPane scrollPane = new JScrollPane(_hostsUtilizationTable);
 		scrollPane.setBorder(BorderFactory.createTitledBorder("Hosts Utilization Summary"));
 		add(scrollPane, BorderLayout.CENTER);
 		
 		// Started last, so the table and model exist before the refresh thread is handed this
 		// view.
 		new RefreshThread("Hosts-Utilization-View-Refresh", this).start();
	}
	
	/**
 	 * Set table properties.
 	 * @param table JTable whose properties are to be set
 	 */
	private void setTableProperties(JTable table) {
		JTableHeader header = table.getTableHeader();
		header.setReorderingAllowed(false);
		
		// Widths are set on the columns the table built from the model. The processor column is
		// capped at 135 pixels and both utilization columns at 90, which leaves host, architecture
		// and OS to take up any resizing.
		TableColumnModel tableColumnModel = table.getColumnModel();
		int columnWidth = 90;
		TableColumn processorsNumColumn = tableColumnModel.getColumn(HostsUtilizationTableModel.CI_NUM_OF_PROCESSORS_ID);
		TableColumn cpuUtilColumn = tableColumnModel.getColumn(HostsUtilizationTableModel.CI_CPU_UTILIZATION_ID);
		TableColumn memoryUtilColumn = tableColumnModel.getColumn(HostsUtilizationTableModel.CI_MEMORY_UTILIZATION_ID);
		
		processorsNumColumn.setPreferredWidth(135);
		processorsNumColumn.setMaxWidth(135);
		
		cpuUtilColumn.setPreferredWidth(90);
		cpuUtilColumn.setMaxWidth(90);
		
		memoryUtilColumn.setPreferredWidth(90);
		memoryUtilColumn.setMaxWidth(90);
		
		// Turning auto-creation off keeps the widths set above, since a model structure change
		// would otherwise rebuild the columns with default widths.
		table.setAutoCreateColumnsFromModel(false);
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		table.setAutoResizeMode(JTable.AUTO_RESIZE_NEXT_COLUMN);
		table.setAutoscrolls(true);
	}
	
	public void setInvokeRefresh(boolean refresh) {
		_isRefresh = refresh;
	}
	
	@Override
	public void updateRuntimeDetails() {
		
		try {
			List<HostsTree.ServiceTreeObject> servicesObjectsList = _hostsTree.getHostsServicesObjects();
			List<BasicWrapper> hostUtilizationWrappersList = new ArrayList<BasicWrapper>(servicesObjectsList.size());
			
			for (HostsTree.ServiceTreeObject serviceTreeObject : servicesObjectsList) {
				ServiceItem serviceItem = serviceTreeObject.getServiceItem();
				// A host without OS details produces no row at all, so the table can list fewer
				// hosts than the tree does.
				OSDetails osDetails = Repository.getInstance().getOSDetails(serviceItem,true);
				
				if (osDetails != null) {
					OSStatistics osStatistics = getOSStatistics(serviceItem);
					// -1 and "n/a" stand for missing statistics and remain when getOSStatistics
					// returns null. Such a host shows "n/a" in both columns and, in ascending
					// order, sorts before any non-negative reading.
					double cpuUsage = -1;
			    	String memoryPerc = "n/a";
			    	double usedMemoryPerc = -1;
					
					if (osStatistics != null) {
				    	cpuUsage = osStatistics.getCpuPerc();
						// The memory column sorts by the shown percentage.
						usedMemoryPerc = osStatistics.getUsedMemoryPerc();
						memoryPerc = HostView.getMemoryPercUsage(usedMemoryPerc);
					}
					
					// CPU arrives as a fraction and is scaled: 0.4567 becomes 45.67 and shows
					// "45.7%", while any negative value, including the -1 default, shows "n/a".
					// The memory text gets " %" appended, with a space, unless it is "n/a".
					hostUtilizationWrappersList.add(new HostUtilizationWrapper(osDetails.getHostName(), osDetails.getArch(),
							osDetails.getVersion(), osDetails.getAvailableProcessors(),
							cpuUsage < 0 ? "n/a" : String.valueOf(nf.format(cpuUsage * 100)) + "%" , cpuUsage, 
							!memoryPerc.equals("n/a") ? memoryPerc + " %" : memoryPerc, usedMemoryPerc));
				}
			}
			
			// Replaces the whole row list in one call after the loop, so an exception partway
			// through leaves the previous rows in place.
			_hostsUtilizationTableModel.setWrappersList(hostUtilizationWrappersList,true);
		}
		catch (Exception e) {
			if (LOGGER.isErrorEnabled())
				LOGGER.error(e.toString(),e);
		}
	}
	
	@Override
	public boolean shouldRefresh() {
		return _isRefresh;
	}

	@Override
	public Logger getLogger() {
		return LOGGER;
	}
	
	/**
	 * A lookup registrar is first swapped for the object DiscoveryUtil.getRegistrar returns. The
	 * cast sits inside the try, so a service that is not an OSInfoProvider, or a failed remote
	 * call, is logged and yields null.
	 */
	private OSStatistics getOSStatistics(ServiceItem serviceItem) {
		OSStatistics osStatistics = null;
		Object service = serviceItem.service;
		
		if (service instanceof ServiceRegistrar)
			service = DiscoveryUtil.getRegistrar((ServiceRegistrar) service);
		
		try {
			osStatistics = ((OSInfoProvider)service).getOSStatistics();
		}
		catch (Exception e) {
			if (LOGGER.isErrorEnabled())
				LOGGER.error(e.toString(),e);
		}
		
		return osStatistics;
	}
	
	private void clear() {
		
	}
	
	/**
	 * Row snapshot that keeps both the display text and the raw CPU and memory values, so sorting
	 * works on numbers rather than formatted strings.
	 */
	private class HostUtilizationWrapper extends BasicWrapper {
		private String _hostName;
		private String _processsArc;
		private String _os;
		private int  _numberOfProcessors;
		private String _cpuUtil;
		private String _memoryUtil;
		private double _cpuUtilVal;
		private double _memoryUtilVal;
		
		public HostUtilizationWrapper(String hostName, String processsArc, String os,
				int numberOfProcessors, String cpuUtil, double cpuUtilVal, String memoryUtil, double memoryUtilVal) {
			_hostName = hostName;
			_processsArc = processsArc;
			_os = os;
			_numberOfProcessors = numberOfProcessors;
			_cpuUtil = cpuUtil;
			_memoryUtil = memoryUtil;
			_memoryUtilVal = memoryUtilVal;
			_cpuUtilVal = cpuUtilVal;
		}

		public double getCpuUtilVal() {
			return _cpuUtilVal;
		}

		public double getMemoryUtilVal() {
			return _memoryUtilVal;
		}

		public String getHostName() {
			return _hostName;
		}
		
		public String getProcessorArc() {
			return _processsArc;
		}
		
		public String getOS() {
			return _os;
		}
		
		public int getNumberOfProcessors() {
			return _numberOfProcessors;
		}
		
		public String getCpuUtil() {
			return _cpuUtil;
		}
		
		public String getMemoryUtil() {
			return _memoryUtil;
		}

		/**
		 * Equality matches rows by host name only, so this adds exact comparisons of the raw CPU
		 * and memory values to catch a host whose readings changed. Two missing readings, both -1,
		 * count as unchanged.
		 */
		@Override
		public boolean compareRuntimeDetails(BasicWrapper other) {
			if (other instanceof HostUtilizationWrapper) {
				HostUtilizationWrapper hostUtilizationWrapperOther = (HostUtilizationWrapper)other;
				return this.equals(other) && this._cpuUtilVal == hostUtilizationWrapperOther.getCpuUtilVal() &&
				this._memoryUtilVal == hostUtilizationWrapperOther.getMemoryUtilVal();
			}
			
			return false;
		}
		
		/**
		 * Identity is the host name alone, so two rows for the same host are equal whatever their
		 * readings; hashCode uses the same field, which keeps it consistent with equals.
		 */
		@Override
		public boolean equals(Object obj) {
			if (obj instanceof HostUtilizationWrapper) {
				return _hostName.equals(((HostUtilizationWrapper)obj).getHostName());
			}
			
			return false;
		}
		
		@Override
		public int hashCode() {
			return _hostName.hashCode(); 
		}
	}
	
	private class HostsUtilizationTableModel extends BasicSortableTableModel {
		private final String CN_HOST = "Host";
		private final String CN_PROCESSOR_ARC = "Processor Architecture";
		private final String CN_OS = "Operating System";
		private final String CN_NUM_OF_PROCESSORS = "Number of Processors";
		private final String CN_CPU_UTILIZATION = "CPU Util.";
		private final String CN_MEMORY_UTILIZATION = "Memory Util.";
		
		public static final int CI_HOST_ID = 0;
		public static final int CI_PROCESSOR_ARC_ID = 1;
		public static final int CI_OS_ID = 2;
		public static final int CI_NUM_OF_PROCESSORS_ID = 3;
		public static final int CI_CPU_UTILIZATION_ID = 4;
		public static final int CI_MEMORY_UTILIZATION_ID = 5;
		
		@Override
		protected void initColumnNames() {
			columnNames = new String[6];
			columnNames[CI_HOST_ID] = CN_HOST;
			columnNames[CI_PROCESSOR_ARC_ID] = CN_PROCESSOR_ARC;
			columnNames[CI_OS_ID] = CN_OS;
			columnNames[CI_NUM_OF_PROCESSORS_ID] = CN_NUM_OF_PROCESSORS;
			columnNames[CI_CPU_UTILIZATION_ID] = CN_CPU_UTILIZATION;
			columnNames[CI_MEMORY_UTILIZATION_ID] = CN_MEMORY_UTILIZATION;
		}

		@Override
		public Object getCellValue(BasicWrapper wrapper, int column) {
			HostUtilizationWrapper hostUtilizationWrapper = (HostUtilizationWrapper)wrapper;
			Object value = "";
			switch(column) {
				case CI_HOST_ID :value = hostUtilizationWrapper.getHostName();
								 break;
				case CI_PROCESSOR_ARC_ID : value = hostUtilizationWrapper.getProcessorArc();
								 break;
				
				case CI_OS_ID :value = hostUtilizationWrapper.getOS();
				 				break;
				
				case CI_NUM_OF_PROCESSORS_ID : value = String.valueOf(hostUtilizationWrapper.getNumberOfProcessors());
				 				break;
								 
				case CI_CPU_UTILIZATION_ID : value = hostUtilizationWrapper.getCpuUtil();
								 	break;
								  
				case CI_MEMORY_UTILIZATION_ID : value = hostUtilizationWrapper.getMemoryUtil(); 
								 	break;
			}
			
			return value;
		}
		
		@Override
		protected int compareWrappers(BasicWrapper obj1, BasicWrapper obj2,int colIndex,boolean ascending) {
			HostUtilizationWrapper hostUtilWrapper1 = (HostUtilizationWrapper)obj1;
			HostUtilizationWrapper hostUtilWrapper2 = (HostUtilizationWrapper)obj2;
			
			String res1 = "";
			String res2 = "";
			int processorsNum1 = -1;
			int processorsNum2 = -1;
			double cpuUtilization1 = -1;
			double cpuUtilization2 = -1;
			double memoryUtil1 = -1; 
			double memoryUtil2 = -1;
			
			switch(colIndex) {
				case CI_HOST_ID : res1 = hostUtilWrapper1.getHostName();
								res2 = hostUtilWrapper2.getHostName();
								if (ascending) 
									return res1.compareToIgnoreCase(res2);
								
								return res2.compareToIgnoreCase(res1);
								
				case CI_OS_ID : res1 = hostUtilWrapper1.getOS();
								res2 = hostUtilWrapper2.getOS();
								if (ascending)
									return res1.compareToIgnoreCase(res2);
								
								return res2.compareToIgnoreCase(res1);
				
				case CI_PROCESSOR_ARC_ID: res1 = hostUtilWrapper1.getProcessorArc();
										res2 = hostUtilWrapper2.getProcessorArc();
										if (ascending)
											return res1.compareToIgnoreCase(res2);
										
										return res2.compareToIgnoreCase(res1);
				case CI_NUM_OF_PROCESSORS_ID:
									processorsNum1 = hostUtilWrapper1.getNumberOfProcessors();
									processorsNum2 = hostUtilWrapper2.getNumberOfProcessors();
									if (ascending) 
										return processorsNum1 < processorsNum2 ? -1 : (processorsNum1 == processorsNum2 ? 0 : 1);
									
									return processorsNum2 < processorsNum1 ? -1 : (processorsNum2 == processorsNum1 ? 0 : 1);
								  
				case CI_CPU_UTILIZATION_ID : cpuUtilization1 = hostUtilWrapper1.getCpuUtilVal();
											cpuUtilization2 = hostUtilWrapper2.getCpuUtilVal();
											if (ascending) 
												return cpuUtilization1 < cpuUtilization2 ? -1 : (cpuUtilization1 == cpuUtilization2 ? 0 : 1);
											
											return cpuUtilization2 < cpuUtilization1 ? -1 : (cpuUtilization2 == cpuUtilization1 ? 0 : 1);
								  
				case CI_MEMORY_UTILIZATION_ID : memoryUtil1 = hostUtilWrapper1.getMemoryUtilVal(); 
												memoryUtil2 = hostUtilWrapper2.getMemoryUtilVal();
											if (ascending) 
												return memoryUtil1 < memoryUtil2 ? -1 : (memoryUtil1 == memoryUtil2 ? 0 : 1);
											
											return memoryUtil2 < memoryUtil1 ? -1 : (memoryUtil2 == memoryUtil1 ? 0 : 1);
				
			}
			
			return 0;
		}
		
	}

}
