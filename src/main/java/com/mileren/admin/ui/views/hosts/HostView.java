/*
 * Swing panel that shows one host's OS summary, its live CPU and memory use, and a sortable table
 * of the services whose tree nodes hang under the host node. setHostTreeRoot stores that node and
 * refreshes at once: OS fields are read from the first child's service, then updateRuntimeDetails
 * samples every child. A background thread started by the constructor repeats updateRuntimeDetails
 * about once a second while setInvokeRefresh(true) is in force. Per-service CPU needs two JVM
 * samples, so the previous sample for each service ID is kept in jvmStatisticsHistory between
 * passes.
 */
package com.mileren.admin.ui.views.hosts;

import com.mileren.admin.ui.MainUI;
import com.mileren.admin.ui.grid.Repository;
import com.mileren.admin.ui.util.DiscoveryUtil;
import com.mileren.admin.ui.views.hosts.HostsTree.ServiceTreeObject;
import com.mileren.admin.ui.views.utils.BasicSortableTableModel;
import com.mileren.admin.ui.views.utils.BasicTable;
import com.mileren.admin.ui.views.utils.BasicWrapper;
import com.mileren.internal.jvm.JVMDetails;
import com.mileren.internal.jvm.JVMInfoProvider;
import com.mileren.internal.jvm.JVMStatistics;
import com.mileren.internal.os.OSDetails;
import com.mileren.internal.os.OSInfoProvider;
import com.mileren.internal.os.OSStatistics;
import com.torvelio.kernel.JSpaceUtilities;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.tree.DefaultMutableTreeNode;

import net.jini.core.lookup.ServiceID;
import net.jini.core.lookup.ServiceItem;
import net.jini.core.lookup.ServiceRegistrar;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Vertical box: five host rows, a titled runtime box and the services table, stacked top to
 * bottom.
 */
public class HostView extends Box
{
	static final long serialVersionUID = 4281088556154996589L;

	/**
	 * Read-only host fields filled by updateOSDetails and emptied by clear.
	 */
	private JTextField _ipAddressTextField ;
	private JTextField _processorArchitectureTextField ;
	private JTextField _numberOfProcessorsTextField ;
	private JTextField _operSystemTextField ;
	private JTextField _physicalMemoryTextField  ;
	/**
	 * Host-wide runtime fields; updateRuntimeInformation writes them from the first service's OS
	 * statistics.
	 */
	private JTextField _cpuUtilizationTextField ;
	private JTextField _memoryUtilizationTextField ;

	private BasicTable _gsServicesTable ;
	/**
	 * Rows are replaced as a whole on each pass of updateRuntimeDetails, never edited in place.
	 */
	private ServicesTableModel _servicesTableModel ;
	
	/**
	 * Host node whose children carry ServiceTreeObject user objects; null means nothing is
	 * selected and the view is cleared. It is read both by the caller of setHostTreeRoot and by
	 * the refresh thread.
	 */
	private DefaultMutableTreeNode _curHostTreeRoot;

	/**
	 * Shared formatter for every number shown here, limited to one fraction digit, so 45.67 is
	 * shown as 45.7 and 25.0 as 25.
	 */
	private static java.text.DecimalFormat nf = new java.text.DecimalFormat();
	static {
		nf.setMaximumFractionDigits(1);
	}
	
	/**
	 * createLabel2 uses the 4 px narrower labelSize2 for the labels inside the Runtime Information
	 * box.
	 */
	private static final Dimension labelSize = new Dimension(170, 21);
	private static final Dimension maxLabelSize = new Dimension(470, 21) ;
	private static final Dimension labelSize2 = new Dimension(166, 21);
	private static final Dimension textFieldSize = new Dimension(310, 23);
	private static final Dimension maxTextFieldSize = new Dimension(750, 23);
	private static final Dimension minTextFieldSize = new Dimension(20, 23);

	/**
	 * Width in pixels of the strut placed before the label of every row.
	 */
	private static final int LEFT_ALLIGN = 3 ;
	
	/**
	 * Gate polled by the refresh thread on each tick; while false the thread only sleeps.
	 */
	private boolean _isRefresh ;
	private MainUI _mainUI ;
	/**
	 * Pause in milliseconds after each refresh pass, so passes start at intervals of the pass time
	 * plus one second.
	 */
	private final long TIMEOUT = 1000l ;
	
	/**
	 * Last JVM sample per service ID; each put returns the previous one, which computeCpuPerc
	 * needs. A service's first pass therefore shows CPU as n/a. Entries are only added or
	 * replaced, keyed by service ID rather than PID.
	 */
	private final Map<ServiceID, JVMStatistics> jvmStatisticsHistory = new ConcurrentHashMap<ServiceID, JVMStatistics>();
	private static final Logger LOGGER = LoggerFactory.getLogger("com.mileren.admin.ui");
	
	/**
	 * Components are built before the refresh thread starts, so the thread always finds the fields
	 * and the table model in place.
	 */
	public HostView(MainUI mainUI)
	{
		super(BoxLayout.Y_AXIS);
		_mainUI = mainUI ;
		init();
		new RefreshThread("GS-Host-View-Refresh").start();
	}


	/**
	 * Each host row is a strut, a fixed-width label, a read-only field and horizontal glue that
	 * takes up spare width so the row stays left-aligned. The closing vertical glue takes up spare
	 * height below the table.
	 */
	private void init()
	{
		JLabel ipAddressLabel = createLabel("IP Address:");
		_ipAddressTextField = createTextField() ;
		Box ipAddressBox = new Box(BoxLayout.X_AXIS);
		ipAddressBox.add(Box.createHorizontalStrut(LEFT_ALLIGN));
		ipAddressBox.add(ipAddressLabel);
		ipAddressBox.add(_ipAddressTextField);
		ipAddressBox.add(Box.createHorizontalGlue());
		JLabel processorArchitectureLabel = createLabel("Processor Architecture:");
		_processorArchitectureTextField = createTextField() ;
		Box processorArchitectureBox = new Box(BoxLayout.X_AXIS);
		processorArchitectureBox.add(Box.createHorizontalStrut(LEFT_ALLIGN));
		processorArchitectureBox.add(processorArchitectureLabel);
		processorArchitectureBox.add(_processorArchitectureTextField );
		processorArchitectureBox.add(Box.createHorizontalGlue());
		JLabel numberOfProcessorsLabel = createLabel("Number of Processors:");
		_numberOfProcessorsTextField = createTextField() ;
		Box numberOfProcessorsBox = new Box(BoxLayout.X_AXIS);
		numberOfProcessorsBox.add(Box.createHorizontalStrut(LEFT_ALLIGN));
		numberOfProcessorsBox.add(numberOfProcessorsLabel);
		numberOfProcessorsBox.add(_numberOfProcessorsTextField );
		numberOfProcessorsBox.add(Box.createHorizontalGlue());
		JLabel operSystemLabel = createLabel("Operating System:");
		_operSystemTextField = createTextField() ;
		Box operSystemBox = new Box(BoxLayout.X_AXIS);
		operSystemBox.add(Box.createHorizontalStrut(LEFT_ALLIGN));
		operSystemBox.add(operSystemLabel);
		operSystemBox.add(_operSystemTextField );
		operSystemBox.add(Box.createHorizontalGlue());
		JLabel physicalMemoryLabel = createLabel("Physical Memory (MB):");
		_physicalMemoryTextField = createTextField() ;
		Box physicalMemoryBox = new Box(BoxLayout.X_AXIS);
		physicalMemoryBox.add(Box.createHorizontalStrut(LEFT_ALLIGN));
		physicalMemoryBox.add(physicalMemoryLabel);
		physicalMemoryBox.add(_physicalMemoryTextField );
		physicalMemoryBox.add(Box.createHorizontalGlue());
		// These two calls also create the CPU and memory fields and the table model, which clear
		// and updateView rely on.
		Box runtimeInformationBox = initRuntimeInformationSection() ;
		JPanel servicesPanel = initServicesTable() ;

		add(Box.createVerticalStrut(3));
		add(ipAddressBox);
		add(Box.createVerticalStrut(3));
		add(processorArchitectureBox);
		add(Box.createVerticalStrut(3));
		add(numberOfProcessorsBox);
		add(Box.createVerticalStrut(3));
		add(operSystemBox);
		add(Box.createVerticalStrut(3));
		add(physicalMemoryBox);
		add(Box.createVerticalStrut(5));
		add(runtimeInformationBox);
		add(Box.createVerticalStrut(4));
		add(servicesPanel);
		add(Box.createVerticalGlue());
	}


	/**
	 * Builds the titled "Runtime Information" box holding the CPU and memory rows, each laid out
	 * like the host rows.
	 */
	private Box initRuntimeInformationSection()
	{
		Box runtimeInfoBox = new Box(BoxLayout.Y_AXIS);
		JLabel cpuUtilizationLabel = createLabel2("CPU Utilization:");
		_cpuUtilizationTextField = createTextField() ;
		Box cpuUtilizationBox = new Box(BoxLayout.X_AXIS);
		cpuUtilizationBox.add(Box.createHorizontalStrut(LEFT_ALLIGN));
		cpuUtilizationBox.add(cpuUtilizationLabel);
		cpuUtilizationBox.add(_cpuUtilizationTextField );
		cpuUtilizationBox.add(Box.createHorizontalGlue());


		JLabel memoryUtilizationLabel = createLabel2("Memory Utilization:");
		_memoryUtilizationTextField = createTextField() ;
		Box memoryUtilizationBox = new Box(BoxLayout.X_AXIS);
		memoryUtilizationBox.add(Box.createHorizontalStrut(LEFT_ALLIGN));
		memoryUtilizationBox.add(memoryUtilizationLabel);
		memoryUtilizationBox.add(_memoryUtilizationTextField );
		memoryUtilizationBox.add(Box.createHorizontalGlue());

		runtimeInfoBox.add(cpuUtilizationBox);
		runtimeInfoBox.add(Box.createVerticalStrut(5));
		runtimeInfoBox.add(memoryUtilizationBox);
		runtimeInfoBox.add(Box.createVerticalStrut(4));
		runtimeInfoBox.setBorder(BorderFactory.createTitledBorder("Runtime Information"));

		return runtimeInfoBox ;
	}

	/**
	 * The model must exist before setTableProperties, which looks up columns by the model's CI_
	 * indices.
	 */
	private JPanel initServicesTable()
	{
		_servicesTableModel = new ServicesTableModel() ;
		_gsServicesTable = new BasicTable(_servicesTableModel) ;
		setTableProperties(_gsServicesTable);
		JScrollPane scrollPane = new JScrollPane(_gsServicesTable);
		JPanel tablePanel = new JPanel(new BorderLayout());
		tablePanel.add(scrollPane, BorderLayout.CENTER);
		scrollPane.setBorder(BorderFactory.createTitledBorder("Grid Services Running on host"));

		return tablePanel;

	}

	/**
	 * Fixes the widths of the Name, Type and Managed by GSA columns; the other eight columns share
	 * the remaining width.
	 */
	private void setTableProperties(JTable table)
	{
		JTableHeader header = table.getTableHeader(); 
		header.setReorderingAllowed(false);

		TableColumnModel tableColumnModel = table.getColumnModel();
		TableColumn nameTableColumn = tableColumnModel.getColumn(ServicesTableModel.CI_NAME_ID);
		nameTableColumn.setPreferredWidth(55);
		nameTableColumn.setMaxWidth(55);

		TableColumn typeTableColumn = tableColumnModel.getColumn(ServicesTableModel.CI_TYPE_ID);
		typeTableColumn.setPreferredWidth(50);
		typeTableColumn.setMaxWidth(50);
		
		TableColumn managedByGSATableColumn = tableColumnModel.getColumn(ServicesTableModel.CI_MANAGED_BY_GSA_ID);
		managedByGSATableColumn.setPreferredWidth(110);
		managedByGSATableColumn.setMaxWidth(110);

		// Turned off after the widths are set so that a structure change in the model does not
		// rebuild the column model and lose them.
		table.setAutoCreateColumnsFromModel(false);
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// Dragging a column border resizes only the neighbouring column.
		table.setAutoResizeMode(JTable.AUTO_RESIZE_NEXT_COLUMN);
		table.setAutoscrolls(true);
	}

	/**
	 * Read-only field that prefers 310 px, may grow to 750 px and shrink to 20 px, always 23 px
	 * high.
	 */
	private JTextField createTextField()
	{
		JTextField textField = new JTextField() ;
		textField.setPreferredSize(textFieldSize);
		textField.setMaximumSize(maxTextFieldSize);
		textField.setMinimumSize(minTextFieldSize);
		textField.setEditable(false);
		return textField ;

	}
	
	
	/**
	 * Minimum and preferred widths are equal, so labels never shrink below 170 px and the fields
	 * line up.
	 */
	private JLabel createLabel(String text)
	{
		JLabel label = new JLabel(text);
		label.setPreferredSize(labelSize);
		label.setMinimumSize(labelSize);
		label.setMaximumSize(maxLabelSize) ;
		return label ;
	}

	
	private JLabel createLabel2(String text)
	{
		JLabel label = new JLabel(text);
		label.setPreferredSize(labelSize2);
		label.setMinimumSize(labelSize2);
		label.setMaximumSize(maxLabelSize) ;
		return label ;
	}
	

	/**
	 * Only switches the background refresh on or off; it does not start a pass by itself.
	 */
	public void setInvokeRefresh(boolean refresh)
	{
		_isRefresh = refresh ;
	}


	/**
	 * Runs a full refresh on the calling thread right away, with no wait for the next tick; null
	 * clears the view.
	 */
	public void setHostTreeRoot(DefaultMutableTreeNode hostTreeRoot)
	{
		_curHostTreeRoot = hostTreeRoot ;
		updateView();

	}
	
	/**
	 * OS details come only from the first child's service. With no children the table is emptied
	 * but the text fields keep their earlier values.
	 */
	private void updateView()
	{
		if (_curHostTreeRoot == null)
		{
			clear();
			return ;
		}

		_servicesTableModel.clear(); 
		int childCounts = _curHostTreeRoot.getChildCount();
		if (childCounts > 0)
		{
			DefaultMutableTreeNode serviceNode = (DefaultMutableTreeNode)_curHostTreeRoot.getChildAt(0);
			HostsTree.ServiceTreeObject tso = (HostsTree.ServiceTreeObject)serviceNode.getUserObject();
			updateOSDetails(tso.getServiceItem().service) ;
		}

		updateRuntimeDetails() ;
	}



	/**
	 * Synchronized so a pass started by setHostTreeRoot and one started by the refresh thread
	 * never run at the same time. Each pass builds a new list of copies and hands it to the model
	 * in a single call.
	 */
	private synchronized void updateRuntimeDetails()
	{
		// Read into a local once, so a concurrent setHostTreeRoot cannot switch the node partway
		// through the loop.
		DefaultMutableTreeNode hostTreeRoot = _curHostTreeRoot;
		if (hostTreeRoot == null)
			return;

		int childCount = hostTreeRoot.getChildCount();
		List<BasicWrapper> serviceObjectsList = new ArrayList<BasicWrapper>(childCount);
		// PIDs already sampled in this pass, used to spot services that share one process.
		Set<Long> pidsSet = new HashSet<Long>(childCount);
		for (int index = 0; index < hostTreeRoot.getChildCount(); index++)
		{ 
			DefaultMutableTreeNode serviceNode = (DefaultMutableTreeNode)hostTreeRoot.getChildAt(index);
			ServiceTreeObject serviceTreeObjectOrig = (ServiceTreeObject) serviceNode.getUserObject();
			// Lazy fields are initialised on the tree's own object, before the copy is taken from
			// it.
			serviceTreeObjectOrig.initilizeLazyFieldsIfNeeded();
			
			// Work on a copy; the usage setters below are applied to the clone, not to the tree's object
			ServiceTreeObject serviceTreeObject = (ServiceTreeObject) serviceTreeObjectOrig.clone();
			// The host-wide CPU and memory fields come from the first service only, once per pass.
			if (index == 0)
				updateRuntimeInformation(serviceTreeObject.getServiceItem()) ;
			
			// Example: three services in one process give two 250 ms pauses, so the pass takes at
			// least half a second plus the remote calls. Two services with an unknown PID also
			// count as a match.
			final long pid = serviceTreeObject.getPid();
			if (pidsSet.contains(pid)) {
				// PID already sampled in this pass; pause before sampling it again
				try {
					Thread.sleep(250);
				} catch (Exception e) {
					if (LOGGER.isErrorEnabled()) {
						LOGGER.error(e.toString(),e);
					}
				}
			}
			// Fills the copy's memory and CPU values; if the call fails, the copy keeps the values
			// it was cloned with.
			updateMemoryAndCpuConsumptionInformation(serviceTreeObject.getServiceItem(), serviceTreeObject);
			pidsSet.add(serviceTreeObject.getPid());
			serviceObjectsList.add(serviceTreeObject);
		}
		
		// The copies, not the tree's objects, become the table rows.
		_servicesTableModel.setWrappersList(serviceObjectsList, true);
	}

	/**
	 * Fills the host CPU and memory fields from the service's OS statistics. A registrar is
	 * swapped for what DiscoveryUtil.getRegistrar returns. A service that is not an OSInfoProvider
	 * throws ClassCastException, which is logged, and the fields keep their earlier text.
	 */
	public void updateRuntimeInformation(ServiceItem serviceItem)
	{
		Object service = serviceItem.service;
		if (service instanceof ServiceRegistrar)
			service = DiscoveryUtil.getRegistrar((ServiceRegistrar) service) ;
		
		try {
			OSStatistics osStatistics = ((OSInfoProvider)service).getOSStatistics();
			OSDetails osDetails = Repository.getInstance().getOSDetails(serviceItem, true);
			// -1 marks an unknown total; memory then stays "n/a" even when statistics exist.
			long totalPhysicalMemorySize = osDetails == null ? -1 : osDetails.getTotalPhysicalMemorySize();
			String memoryUtil = "n/a" ;
			double cpuPerc = -1;
			if (osStatistics != null)
			{
				cpuPerc = osStatistics.getCpuPerc() ;
				if (totalPhysicalMemorySize >= 0) {
					double usedMemoryPerc = osStatistics.getUsedMemoryPerc() ;
					
					long usedMemoryInBytes = osStatistics.getActualMemoryUsed();
					// Example: a total of 17179869184 bytes, 4294967296 bytes used and 25.0
					// percent give "4 of 16 GB [25%]".
					final double totalMemoryInGB = totalPhysicalMemorySize/1024D/1024D/1024D;
					final double usedMemoryInGB = usedMemoryInBytes/1024D/1024D/1024D;
					
					memoryUtil = getMemoryPercUsage(usedMemoryPerc);
					
					// A negative percentage or a negative used byte count means the value is
					// unknown, so "n/a" is shown.
					memoryUtil= (!(usedMemoryPerc < 0) && (usedMemoryInBytes >= 0))
							? nf.format(usedMemoryInGB)+ " of "+nf.format(totalMemoryInGB) + " GB" + " [" + memoryUtil + "%]"
							: "n/a";
				}
					
			}
			_memoryUtilizationTextField.setText(memoryUtil ) ;
			// cpuPerc is a fraction, so 0.123 is shown as "12.3%"; a negative value, including the
			// -1 kept when statistics are null, shows "n/a".
			if (cpuPerc < 0) {
				_cpuUtilizationTextField.setText("n/a" ) ;
			} else {
				_cpuUtilizationTextField.setText(""+nf.format(cpuPerc * 100)+ "%") ;
			}
			
		} 
		catch (java.rmi.ConnectException ce) {
			if (LOGGER.isWarnEnabled()) {
				LOGGER.warn(ce.toString(),ce);
			}
		}
		catch(Exception e) {
			if (LOGGER.isErrorEnabled()) {
				LOGGER.error(e.toString(),e);
			}
		}
		
	}

	/**
	 * Samples one service's JVM and writes heap and CPU use into the given object; the caller
	 * passes a copy. If the remote call throws, none of the four setters run.
	 */
	public void updateMemoryAndCpuConsumptionInformation(ServiceItem serviceItem, ServiceTreeObject serviceTreeObject)
	{
		Object service = serviceItem.service;
		if (service instanceof ServiceRegistrar)
			service = DiscoveryUtil.getRegistrar((ServiceRegistrar) service) ;
		
		try {
			JVMDetails jvmDetails = Repository.getInstance().getJVMDetails(serviceItem, true);
			JVMStatistics jvmStatistics = ((JVMInfoProvider)service).getJVMStatistics();
			long memoryHeapMax = jvmDetails == null ? -1 : jvmDetails.getMemoryHeapMax();
			String memoryUtil = "n/a";
			String cpuUtil = "n/a" ;
			long memoryHeapUsed = -1;
			double cpuUsed = -1 ;
			if (jvmStatistics != null)
			{
				// With an unknown heap maximum the memory values stay -1 and "n/a".
				if (memoryHeapMax >= 0) {
					memoryHeapUsed = jvmStatistics.getMemoryHeapUsed();
					double usedMemoryInMB = (double)memoryHeapUsed/1024D/1024D;
					double memoryHeapMaxInMB = (double)memoryHeapMax/1024D/1024D;
					// Free heap is derived as max minus used. Example: max 536870912 and used
					// 134217728 give free 402653184 and 25.0 percent, so "128 of 512 [25%]".
					memoryUtil = getMemoryPercUsage(memoryHeapMax, memoryHeapMax - memoryHeapUsed);
					memoryUtil = nf.format(usedMemoryInMB)+ " of " + nf.format(memoryHeapMaxInMB)+
										" [" + memoryUtil + "%]";
				}
				// Without a service ID there is no history key, so CPU always stays at -1 and
				// "n/a".
				if (serviceItem.serviceID != null)
				{
					// Stores this sample for the next pass and gets back the previous one; a -1
					// from computeCpuPerc leaves the text at "n/a".
					JVMStatistics lastJvmStatistics = jvmStatisticsHistory.put(serviceItem.serviceID, jvmStatistics);
					if (lastJvmStatistics != null)
					{
						cpuUsed = jvmStatistics.computeCpuPerc(lastJvmStatistics);
						if (cpuUsed != -1)
							cpuUtil = nf.format(cpuUsed*100);
					}
				}
			}
			// A used value of -1 makes getCellValue show "n/a" whatever text is stored.
			serviceTreeObject.setMemoryUsed(memoryHeapUsed);
			serviceTreeObject.setMemoryUtil(memoryUtil);
			serviceTreeObject.setCpuUsed(cpuUsed);
			serviceTreeObject.setCpuUtil(cpuUtil);
		}
		catch (java.rmi.ConnectException ce) {
			if (LOGGER.isWarnEnabled()) {
				LOGGER.warn(ce.toString(),ce);
			}
		} 
		catch(Exception e) {
			if (LOGGER.isErrorEnabled()) {
				LOGGER.error(e.toString(),e);
			}
		}
	}
	
    /**
     * Percent used from a total and a free amount, computed in double because of the 100.0.
     * Example: total 8000 and free 2000 give 75.0, formatted as "75".
     */
    public static String getMemoryPercUsage(long totalPhysicalMemorySize, long freePhysicalMemorySize) 
    {
        return getMemoryPercUsage((totalPhysicalMemorySize - freePhysicalMemorySize) * 100.0 /totalPhysicalMemorySize);
    }
    
    /**
     * A negative percentage means unknown and gives "n/a".
     */
    public static String getMemoryPercUsage(double usedMemoryPerc) 
    {
    	return (usedMemoryPerc < 0) ? "n/a" : nf.format(usedMemoryPerc);
    }

	/**
	 * Retitles the whole view with the host name and fills the five host fields from the service's
	 * OS details. Null details cause a NullPointerException here, which is logged, and the fields
	 * stay unchanged.
	 */
	public void updateOSDetails(Object service)
	{
		if (service instanceof ServiceRegistrar)
			service = DiscoveryUtil.getRegistrar((ServiceRegistrar) service) ;
		try {
			OSDetails osDetails = ((OSInfoProvider)service).getOSDetails();
			setBorder(BorderFactory.createTitledBorder("Summary for " + osDetails.getHostName()));
			_processorArchitectureTextField.setText(osDetails.getArch());
			_numberOfProcessorsTextField.setText("" + osDetails.getAvailableProcessors());
			_operSystemTextField.setText(osDetails.getName() + " " + osDetails.getVersion()) ;
			String hostAddress = osDetails.getHostAddress();
			_ipAddressTextField.setText(hostAddress) ;
			long totalMemorySize = osDetails.getTotalPhysicalMemorySize();
			_physicalMemoryTextField.setText(ServiceDetailsBox.getMemorySizeInMB(totalMemorySize)) ;
			
		} 
		catch (java.rmi.ConnectException ce) {
			if (LOGGER.isWarnEnabled()) {
				LOGGER.warn(ce.toString(),ce);
			}
		}
		catch(Exception e) {
			if (LOGGER.isErrorEnabled()) {
				LOGGER.error(e.toString(),e);
			}
		}
		
	}

	
	/**
	 * Empties all seven fields and the table; the title border set by updateOSDetails is left as
	 * it was.
	 */
	private void clear()
	{
		_ipAddressTextField.setText("");
		_processorArchitectureTextField .setText("");
		_numberOfProcessorsTextField .setText("");
		_operSystemTextField .setText("");
		_physicalMemoryTextField  .setText("");
		_cpuUtilizationTextField .setText("");
		_memoryUtilizationTextField.setText("");
		
		_servicesTableModel.clear();
	}
	
	/**
	 * Runs for the life of the process: each tick runs a pass only if _isRefresh is set, then
	 * sleeps. An interrupt is only logged, and the loop goes on.
	 */
	private class RefreshThread extends Thread
	{
		public RefreshThread(String name)
		{
			super(name) ;
		}

		@Override
		public void run()
		{
			while(true)
			{
				if (_isRefresh )
					updateRuntimeDetails() ;
				
				try
				{
					Thread.sleep(TIMEOUT) ;
				} catch (InterruptedException ie) {
					if (LOGGER.isErrorEnabled()) {
						LOGGER.error(ie.toString(),ie);
					}
				}
			}
		}
	}

	/**
	 * Table model over ServiceTreeObject rows. Each CI_ index must match the position of its name
	 * in initColumnNames, because setTableProperties, getCellValue and compareWrappers all address
	 * columns by these numbers.
	 */
	private class ServicesTableModel extends BasicSortableTableModel
	{
		private static final String CN_NAME = "Name" ;
		private static final String CN_TYPE = "Type" ;
		private static final String CN_PID = "PID" ;
		private static final String CN_LOOKUP_GROUPS = "Lookup Groups" ;
		private static final String CN_LOOKUP_LOCATORS = "Lookup Locators" ;
		private static final String CN_ZONES = "Zones" ;
		private static final String CN_MEMORY_UTIL = "Used Memory (MB)" ;
		private static final String CN_CPU_UTIL = "Used CPU (%)" ;
		private static final String CN_SERVICE_ID = "Service ID" ;
		private static final String CN_JVM_VERSION = "JVM Version" ;
		private static final String CN_MANAGED_BY_GSA = "Managed by GSA" ;
		
		public static final int CI_NAME_ID = 0 ;
		public static final int CI_TYPE_ID = 1 ;
		public static final int CI_PID_ID = 2 ;
		public static final int CI_LOOKUP_GROUPS = 3 ;
		public static final int CI_LOOKUP_LOCATORS = 4 ;
		public static final int CI_ZONES = 5 ;
		public static final int CI_MEMORY_UTIL = 6 ;
		public static final int CI_CPU_UTIL = 7 ;
		public static final int CI_SERVICE_ID = 8 ;
		public static final int CI_JVM_VERSION_ID = 9 ;
		public static final int CI_MANAGED_BY_GSA_ID = 10 ;
		
		


		@Override
		protected void initColumnNames()
		{
			// Eleven names, in the order of the CI_ indices 0 to 10.
			columnNames = new String[11] ;
			columnNames[0] = CN_NAME ;
			columnNames[1] = CN_TYPE ;
			columnNames[2] = CN_PID ;
			columnNames[3] = CN_LOOKUP_GROUPS ;
			columnNames[4] = CN_LOOKUP_LOCATORS ;
			columnNames[5] = CN_ZONES ;
			columnNames[6] = CN_MEMORY_UTIL ;
			columnNames[7] = CN_CPU_UTIL ;
			columnNames[8] = CN_SERVICE_ID ;
			columnNames[9] = CN_JVM_VERSION ;
			columnNames[10] = CN_MANAGED_BY_GSA ;
			
		}

		/**
		 * Memory and CPU cells show "n/a" when the numeric value is negative, otherwise the text
		 * formatted during sampling. Any unknown column gives an empty string.
		 */
		@Override
		public Object getCellValue(BasicWrapper bw, int col)
		{
			ServiceTreeObject serviceTreeObject = (ServiceTreeObject)bw ;
			switch (col) 
			{
				// The name is built from the lowercased label and the agent ID, with -1 as the
				// third argument, and is rebuilt on every call.
				case CI_NAME_ID : return JSpaceUtilities.createServiceName(serviceTreeObject.getLabel().toLowerCase(), serviceTreeObject.getGSAgentID(), -1);
				case CI_TYPE_ID : return serviceTreeObject.getLabel() ;
				case CI_PID_ID : return serviceTreeObject.getPid() < 0 ? "n/a" : String.valueOf(serviceTreeObject.getPid()) ;
				case CI_LOOKUP_GROUPS : return serviceTreeObject.getLookupGroups();
				case CI_LOOKUP_LOCATORS : return serviceTreeObject.getLookupLocators();
				case CI_ZONES : return serviceTreeObject.getZones();
				case CI_MEMORY_UTIL : return serviceTreeObject.getMemoryUsed() < 0 ? "n/a" : serviceTreeObject.getMemoryUtil();
				case CI_CPU_UTIL : return serviceTreeObject.getCpuUsed() < 0 ? "n/a" : serviceTreeObject.getCpuUtil();
				case CI_SERVICE_ID : return serviceTreeObject.getServiceItem().serviceID;
				case CI_JVM_VERSION_ID : return serviceTreeObject.getJVMVersion();
				case CI_MANAGED_BY_GSA_ID: return serviceTreeObject.isManagedByGSA() ? "Yes" : "No" ;
			}
		
			return "" ;
		}

		/**
		 * Text columns compare case-insensitively; descending order just swaps the operands.
		 * Numeric columns compare the raw numbers, so unknown values stored as -1 sort before
		 * every measured value in ascending order. An unknown column makes every pair equal.
		 */
		@Override
		protected int compareWrappers(BasicWrapper bw1, BasicWrapper bw2, int col, boolean asseding)
		{
			ServiceTreeObject serviceTreeObject1 = (ServiceTreeObject)bw1 ;
			ServiceTreeObject serviceTreeObject2 = (ServiceTreeObject)bw2 ;
			
			switch (col) 
			{
				case CI_NAME_ID: 
				{
					// The same name string as getCellValue builds, so the sort order matches what
					// is shown.
					String s1 = JSpaceUtilities.createServiceName(serviceTreeObject1.getLabel().toLowerCase(), serviceTreeObject1.getGSAgentID(), -1);
					String s2 = JSpaceUtilities.createServiceName(serviceTreeObject2.getLabel().toLowerCase(), serviceTreeObject2.getGSAgentID(), -1);
					if (asseding)
						return s1.compareToIgnoreCase(s2);
					else
						return s2.compareToIgnoreCase(s1);
				}
				case CI_TYPE_ID :
				{
					String s1 = serviceTreeObject1.getLabel() ;
					String s2 = serviceTreeObject2.getLabel() ;
					if (asseding)
						return s1.compareToIgnoreCase(s2);
					else
						return s2.compareToIgnoreCase(s1);
				}
				case CI_PID_ID :
				{
					long l1 = serviceTreeObject1.getPid() ;
					long l2 = serviceTreeObject2.getPid() ;

					if (asseding)
						return (l1 < l2) ? -1 : (l1 == l2) ? 0 : 1;
					else
						return (l2 < l1) ? -1 : (l2 == l1) ? 0 : 1;
				}
				case CI_LOOKUP_GROUPS :
				{
					String s1 = serviceTreeObject1.getLookupGroups();
					String s2 = serviceTreeObject2.getLookupGroups();
					if (asseding)
						return s1.compareToIgnoreCase(s2);
					else
						return s2.compareToIgnoreCase(s1);
				}
				case CI_LOOKUP_LOCATORS :
				{
					String s1 = serviceTreeObject1.getLookupLocators();
					String s2 = serviceTreeObject2.getLookupLocators();
					if (asseding)
						return s1.compareToIgnoreCase(s2);
					else
						return s2.compareToIgnoreCase(s1);
				}
				case CI_ZONES :
				{
					String s1 = serviceTreeObject1.getZones();
					String s2 = serviceTreeObject2.getZones();
					if (asseding)
						return s1.compareToIgnoreCase(s2);
					else
						return s2.compareToIgnoreCase(s1);
				}
				case CI_MEMORY_UTIL :
				{
					// Sorts by bytes used rather than by the displayed text, so the order of "n/a"
					// rows and real values stays numeric.
					long l1 = serviceTreeObject1.getMemoryUsed() ;
					long l2 = serviceTreeObject2.getMemoryUsed() ;

					if (asseding)
						return (l1 < l2) ? -1 : (l1 == l2) ? 0 : 1;
					else
						return (l2 < l1) ? -1 : (l2 == l1) ? 0 : 1;

				}
				case CI_CPU_UTIL :
				{
					double d1 = serviceTreeObject1.getCpuUsed() ;
					double d2 = serviceTreeObject2.getCpuUsed() ;

					if (asseding)
						return (d1 < d2) ? -1 : (d1 == d2) ? 0 : 1;
					else
						return (d2 < d1) ? -1 : (d2 == d1) ? 0 : 1;
				}
				case CI_SERVICE_ID :
				{
					// Service IDs are compared by their string form.
					String s1 = serviceTreeObject1.getServiceItem().serviceID.toString();
					String s2 = serviceTreeObject2.getServiceItem().serviceID.toString();
					if (asseding)
						return s1.compareToIgnoreCase(s2) ;
					else
						return s2.compareToIgnoreCase(s1) ;
				}
				case CI_JVM_VERSION_ID :
				{
					String s1 = serviceTreeObject1.getJVMVersion() ;
					String s2 = serviceTreeObject2.getJVMVersion() ;
					if (asseding)
						return s1.compareToIgnoreCase(s2) ;
					else
						return s2.compareToIgnoreCase(s1) ;
				}
				
				// Boolean.compareTo orders false before true, so an ascending sort lists "No"
				// before "Yes".
				case CI_MANAGED_BY_GSA_ID:
				{
					boolean b1 = serviceTreeObject1.isManagedByGSA() ;
					boolean b2 = serviceTreeObject2.isManagedByGSA() ;
					if (asseding)
						return Boolean.valueOf(b1).compareTo(b2);
					else
						return Boolean.valueOf(b2).compareTo(b1);
				}	
			}
			
			return 0 ;
		}

	}

}
