/*
 * Builds a read-only cluster details view: a vertical split with name, lookup group, schema and
 * member-count fields plus a cluster spaces panel on top, and the members table with a count box
 * below. The owning dialog fills it through setClusterPanel, which reloads the fields only when
 * the groups array differs by reference from the last one shown; clearCurGroupInfo forces the next
 * call to reload. A timer started during construction polls the members table for the alive count.
 * Space add and remove events are handed straight to the spaces panel.
 */
package com.torvelio.tools.cluster.view;

import com.mileren.internal.cluster.SpaceClusterInfo;
import com.mileren.internal.utils.concurrent.GSTimer;
import com.torvelio.core.cluster.ClusterMemberInfo;
import com.torvelio.tools.cluster.GroupInfo;
import com.torvelio.tools.spacebrowser.ClusterSpacesViewPanel;
import com.torvelio.tools.spacebrowser.SpacesViewPanel;
import com.torvelio.tools.spacebrowser.utils.InstancesInfoBox;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import net.jini.core.lookup.ServiceID;
import net.jini.core.lookup.ServiceItem;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ClusterPanel extends JPanel {

	static final long serialVersionUID = -6213946907240818932L;
	
	/**
	 * Assigned only in setClusterPanel; setClusterTreeNode dereferences it, so it relies on
	 * setClusterPanel having run first.
	 */
	private ClusterViewDlg m_owner;
	
	
	/**
	 * Last groups array displayed, compared by reference rather than by contents to decide whether
	 * setClusterPanel reloads the details.
	 */
	private GroupInfo[] _curGroupsInfo;

	
	private ClusterMemberInfo[] m_membersInfo;				//all cluster members info
	
	
	private MembersTable m_membersTable;		//cluster members table
	
	
	private ClusterSpacesViewPanel _clusterSpacesViewPanel;
	
	private JPanel grPan;
	private JSplitPane splitPan;
	
		
		
	private JTextField clusterNameTextField;	
	private JTextField lookupGroupNameTextField;
	private JTextField clusterSchemaTextField;
	private JTextField totalMemberTextField;	
	private InstancesInfoBox _infoBox;
	private JFrame _parentFrame;
	
	/**
	 * Sizing for createLabel and createTextField; BoxLayout honours the maximum sizes, so a field
	 * can stretch from 350 to at most 750 pixels wide.
	 */
	private static final Dimension labelSize = new Dimension(140,21);
	private static final Dimension maxLabelSize =new Dimension(470,21);	
	private static final Dimension textFieldSize =  new Dimension(350,23);
	private static final Dimension maxTextFieldSize =  new Dimension(750,23);
	
	
	private static final Dimension minTextFieldSize = new Dimension (30,23);
	
	/**
	 * Pixel size reused both as the left indent of every details row and as the vertical gap
	 * between rows.
	 */
	private static final int LEFT_ALLIGN = 3;
			

   	
	// logger
	private static final Logger _logger=LoggerFactory.getLogger("com.mileren.admin.ui.cluster.view");	
	
	/**
	 * Constructor
	 */
	public ClusterPanel(JFrame parentFrame){				
		// Must be assigned before init, which passes the frame to the cluster spaces panel.
		_parentFrame = parentFrame;
		init();
	}
	
	/**
	 * Fills the cluster panel components with the given cluster details
	 * @param owner - the owning cluster view dialog
	 * @param groupsArr - cluster groups
	 * @param members - all cluster members info
	 * @param primaryMembersCount - number of primary members
	 * @param backupMembersCount - number of backup members
	 */
	public void setClusterPanel(ClusterViewDlg owner, GroupInfo[] groupsArr,
			ClusterMemberInfo[] members, int primaryMembersCount,
			int backupMembersCount) {
		
		m_owner = owner;
		
		try {	
			
			String clusterName = owner.getClusterName();
			
			// Runs on every call, even when the details below are not reloaded.
			_clusterSpacesViewPanel.setClusterName(clusterName, m_owner.getServiceManager());
			
			// Passing the same array again skips the reload even if its contents changed;
			// clearCurGroupInfo resets the reference so the next call refills everything.
			if (_curGroupsInfo ==null || _curGroupsInfo != groupsArr){
				
				clear();
			
				_curGroupsInfo = groupsArr;
				
				m_membersInfo = members;
								
				
				clusterNameTextField.setText(clusterName);
				// With 4 primary and 0 backup members the field shows "4"; with 4 and 2 it shows
				// "4,2".
				totalMemberTextField.setText(backupMembersCount == 0 ?
						String.valueOf(primaryMembersCount) :
							String.valueOf(primaryMembersCount) + ","+ String.valueOf(backupMembersCount));				
				
				//find the cluster info of the first clustered space
				SpaceClusterInfo clusterInfo = null;
				
				final int spacesCount = _clusterSpacesViewPanel.getSpacesCount();
				
				SpacesViewPanel.SpaceViewWrapper spaceViewWraper = null;
				
				int currentIndex = 0; 
					
				// Scans wrappers in order and stops after the first clustered one. Because the
				// loop exits right after that match, spaceViewWraper is left pointing at the same
				// wrapper the cluster info came from. If none is clustered, the lookup group and
				// schema fields keep the empty text set by clear().
				while ( (clusterInfo == null) && (currentIndex < spacesCount) ){ //just first cluster info we find
					
					spaceViewWraper = _clusterSpacesViewPanel.getWrapperAt(currentIndex);
					
					// Null wrappers are skipped; the config and cluster info of a non-null wrapper
					// are used without further checks.
					if ((spaceViewWraper != null) && spaceViewWraper.getSpaceConfig().getClusterInfo().isClustered())
						clusterInfo = spaceViewWraper.getSpaceConfig().getClusterInfo();
					
					++currentIndex;
				}
								
				
				//fills lookup group and cluster schema fields
				if (clusterInfo != null){	
					
					// Group name is read from the wrapper whose cluster info was found, so the
					// group and schema always describe the same space.
					final String groupName = spaceViewWraper.getJiniGroup();
					lookupGroupNameTextField.setText(groupName);
					
					final String clusterSchema = clusterInfo.getClusterSchema();
					clusterSchemaTextField.setText(clusterSchema);
				}
				
				
				//setting members table info
				m_membersTable.setMembers(m_membersInfo);
				
			}
		} catch (Exception ex) {
			// Any failure while filling is logged and swallowed, which can leave the fields partly
			// filled.
			if (_logger.isErrorEnabled())
				_logger.error(ex.toString(), ex);
				
		}
		
		// Runs even when nothing was reloaded or an exception occurred, so the defined count
		// always matches the table's current row count.
		_infoBox.setCount(m_membersTable.getRowsCount());
	}

	
	/**
	 * Refreshes the cluster spaces view
	 */
	public void refreshClusterSpaces(){
		
		_clusterSpacesViewPanel.refreshClusterSpaces();
	}
	
	/**
	 * clears all detail text fields
	 */
	private void clear() {
		
		clusterNameTextField.setText("");
		clusterSchemaTextField.setText("");
		lookupGroupNameTextField.setText("");
		totalMemberTextField.setText("");
		
		
	}
	
	/**clears _curGroupsInfo*/
	public void clearCurGroupInfo() {
		
		_curGroupsInfo = null;
		
	}
	
	
	/**
	 * Inits all panels
	 */
	private void init() {
		
		grPan = new JPanel(new BorderLayout());
		
		setLayout(new BorderLayout());
		
		setPreferredSize(new Dimension(100,150));
		
		final Box textFieldsBox = createTextFieldsBox();
			
		_clusterSpacesViewPanel = new ClusterSpacesViewPanel(_parentFrame);
		_clusterSpacesViewPanel.setBorder(new TitledBorder("Cluster Spaces"));
		
		grPan.add(textFieldsBox, BorderLayout.NORTH);
		grPan.add(_clusterSpacesViewPanel,BorderLayout.CENTER);
		
		
		m_membersTable = new MembersTable();					
		
		_infoBox = new InstancesInfoBox("defined cluster member", "alive cluster member");
		
		JPanel bottomPanel = new JPanel(new BorderLayout());

		bottomPanel.add(m_membersTable,BorderLayout.CENTER);
		bottomPanel.add(_infoBox,BorderLayout.SOUTH);
			
		splitPan = new JSplitPane(JSplitPane.VERTICAL_SPLIT,
				grPan, bottomPanel);
		
		splitPan.setOneTouchExpandable(true);
	    // Places the divider 350 pixels from the top, giving the details and spaces view most of
	    // the initial height.
	    splitPan.setDividerLocation(350);
		
		add(splitPan,BorderLayout.CENTER);
		
		//update alive count in _infoBox;
		
		TimerTask timerTask = new TimerTask() {
			public void run(){   			       		
					updateAliveMembersCount();
	        }
		};

	    final Timer clustersAliveCountTimer = new GSTimer();
	    // First run after 2000 ms, then every 1000 ms; the timer is held only in this local
	    // variable.
	    clustersAliveCountTimer.schedule(timerTask, 2000, 1000);
	    
	    // Switches on the spaces panel's own refresh as soon as the layout is built.
	    setInvokeRefresh(true);
	}
	
	
	
	/**
	 * @return Box containing the cluster details:
	 * name, lookup group, cluster schema and total members
	 */
	private Box createTextFieldsBox() {
		
		// Each row is an indent strut, a fixed-width label, the field, then horizontal glue that
		// keeps the row pressed to the left when the box is wider than its preferred size.
		JLabel clusterNameLabel = createLabel("Name:");
		clusterNameTextField = createTextField();
		
		Box clusterNameBox = new Box(BoxLayout.X_AXIS);
		clusterNameBox.add(Box.createHorizontalStrut(LEFT_ALLIGN));
		clusterNameBox.add(clusterNameLabel);
		clusterNameBox.add(clusterNameTextField);
		clusterNameBox.add(Box.createHorizontalGlue());		

		JLabel lookupGroupLabel = createLabel("Lookup Group:");
		lookupGroupNameTextField = createTextField();
		
		Box lookupGroupBox = new Box(BoxLayout.X_AXIS);
		lookupGroupBox.add(Box.createHorizontalStrut(LEFT_ALLIGN));
		lookupGroupBox.add(lookupGroupLabel);
		lookupGroupBox.add(lookupGroupNameTextField);
		lookupGroupBox.add(Box.createHorizontalGlue());				
		
		JLabel clusterSchemaLabel = createLabel("Cluster Schema:");
		clusterSchemaTextField = createTextField();
		
		Box clusterSchemaBox = new Box(BoxLayout.X_AXIS);
		clusterSchemaBox.add(Box.createHorizontalStrut(LEFT_ALLIGN));
		clusterSchemaBox.add(clusterSchemaLabel);
		clusterSchemaBox.add(clusterSchemaTextField);
		clusterSchemaBox.add(Box.createHorizontalGlue());					
		
		JLabel totalMembersLabel = createLabel("Total Members:");
		totalMemberTextField = createTextField();
		
		Box totalMembersBox = new Box(BoxLayout.X_AXIS);		
		totalMembersBox.add(Box.createHorizontalStrut(LEFT_ALLIGN));
		totalMembersBox.add(totalMembersLabel);
		totalMembersBox.add(totalMemberTextField);
		totalMembersBox.add(Box.createHorizontalGlue());				
		
		Box vertBox = new Box(BoxLayout.Y_AXIS);
		vertBox.add(Box.createVerticalStrut(LEFT_ALLIGN));
		vertBox.add(clusterNameBox);
		vertBox.add(Box.createVerticalStrut(LEFT_ALLIGN));
		vertBox.add(lookupGroupBox);
		vertBox.add(Box.createVerticalStrut(LEFT_ALLIGN));
		vertBox.add(clusterSchemaBox);
		vertBox.add(Box.createVerticalStrut(LEFT_ALLIGN));
		vertBox.add(totalMembersBox);
		// The final gap is two pixels taller than the others, separating the last row from the
		// titled border.
		vertBox.add(Box.createVerticalStrut(LEFT_ALLIGN+2));	
		
		vertBox.setBorder(BorderFactory.createTitledBorder("Details"));		
		
		vertBox.setPreferredSize(new Dimension(600,150));
		
		return vertBox;
	}

	/**
	 * @return JTextField defined for cluster details
	 */
	private JTextField createTextField(){
		
		JTextField textField = new JTextField();
						
		// Fields only display values set by setClusterPanel and cleared by clear().
		textField.setEditable(false);
		textField.setPreferredSize(textFieldSize);
		textField.setMaximumSize(maxTextFieldSize);
		textField.setMinimumSize(minTextFieldSize);
		
		return textField;
	}
		
	/**
	 * @param labelName - name of the label
	 * @return JLabel for cluster details table
	 */
	private JLabel createLabel(final String labelName){
		
		JLabel label = new JLabel(labelName);
		label.setPreferredSize(labelSize);
		label.setMinimumSize(labelSize);
		label.setMaximumSize(maxLabelSize);
		
		return label;
	}
	
	/**
	 * switch on/off update timer in ClusterSpacesViewPanel
	 */
	public void setInvokeRefresh(boolean invokeRefresh){
		
		_clusterSpacesViewPanel.setInvokeRefresh( invokeRefresh);
	}
	
	/**
	 * set info box alive count
	 */
	public void updateAliveMembersCount(){
		
		// Fills the box's second counter with alive members; the first counter, set in
		// setClusterPanel, holds the defined row count.
		_infoBox.setCount2(m_membersTable.getAliveClusterMembersCount());
		
	}
	
	public void setClusterTreeNode(String nodeName){
		
		m_owner.setClusterTreeNode(nodeName);		
	}
	
	/**
	 * Removes the space with the given id from the spaces table 
	 * @param serviceID - of the removed space
	 */	
	public void removeSpace(ServiceID serviceID){
		
		_clusterSpacesViewPanel.removeSpace(serviceID);
	}
	
	/**
	 * adds the given space to the cluster spaces view
	 */
	public void spaceAdded(ServiceItem item){
		
		_clusterSpacesViewPanel.spaceAdded(item);
	}
}
