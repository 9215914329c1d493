package com.torvelio.tools.cluster.view;

import com.torvelio.tools.cluster.EditCluster;
import com.torvelio.tools.cluster.GroupInfo;
import com.torvelio.tools.spacebrowser.SpaceBrowser;

import java.awt.CardLayout;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Creates and shows all necessary information about clusters
 */
public class ClusterTree  extends JPanel {

	static final long serialVersionUID = 8496757606356861020L;		
	
	private DefaultMutableTreeNode []  m_groupTreeNodes;
	private JTree                   m_tree;
	private ClusterViewDlg          m_owner;
	private GroupInfo[]			    m_groupsInfo;		// CLuster groups
	private String					m_clusterName;		// Cluster Name
	// parent
	private SpaceBrowser _spaceBrowser;

	private DefaultMutableTreeNode m_Root;//root node
	
	//key - group name, value - the appropriate DefaultMutableTreeNode
	private Map<String, DefaultMutableTreeNode> _allGroupsNodesMap = new HashMap<String, DefaultMutableTreeNode>(3);
	
	//key - groupmember name, value - the appropriate DefaultMutableTreeNode
	private Map<String, DefaultMutableTreeNode> _allMembersNodesMap = new HashMap<String, DefaultMutableTreeNode>(5);
	
	// key - group name, value - the appropriate GroupInfo
	private Map<String, GroupInfo> _allGroupInfoMap = new HashMap<String, GroupInfo>(3);
	
	//cluster name suffix
	public final static String CLUSTER_NAME_SUFFIX = " [Space Cluster]";
	   	
	// logger
	private static final Logger _logger=LoggerFactory.getLogger("com.mileren.admin.ui.cluster.view");
	
	/**
	 * Constructor
	 * @param parent       parent dialog
	 * @param clusterName  cluster name
	 * @param groups       cluster groups
	 * @param spaceBrowser space browser
	 * @param isAddOperationsNode - true = add operations node.
	 */
	
	public ClusterTree(ClusterViewDlg parent,
			String clusterName,
			GroupInfo[] groups,
			SpaceBrowser spaceBrowser,
			final boolean isAddOperationsNode){
		
		try{			
			m_owner = parent;
			m_clusterName = clusterName;
			m_groupsInfo=groups;				
			_spaceBrowser = spaceBrowser;
			
			init(isAddOperationsNode);
			
		}catch(Exception ex){						
			if (_logger.isErrorEnabled())
				_logger.error(ex.toString(), ex);
		}
	}
	
	/**
	 * create tree components
	 * @param isAddOperationsNode - true = add operations node.
	 * @throws Exception
	 */
	private void init(final boolean isAddOperationsNode) throws Exception
	{
		// A null groups array throws here; the constructor catches it and leaves the tree unbuilt.
		final int numOfGroups =m_groupsInfo.length;
		
		// For example, a cluster named "c1" gives a root labelled "c1 [Space Cluster]". The root's
		// user object is therefore a String.
		m_Root =   new DefaultMutableTreeNode(m_clusterName+ ClusterTree.CLUSTER_NAME_SUFFIX);
	    
		m_tree =   new JTree(m_Root);
		
	    m_groupTreeNodes = new DefaultMutableTreeNode[numOfGroups];
	    	    
		//adding group nodes and their members nodes
		for(int i=0; i<numOfGroups; i++)
		{		
			final String groupName = m_groupsInfo[i].groupName;					
						
			// create group nodes
			m_groupTreeNodes[i] = new DefaultMutableTreeNode(groupName,true);
						
			//adding group nodes to root
			m_Root.add(m_groupTreeNodes[i]);
			
			//creating _allGroupsNodesMap & _allGroupInfoMap
			_allGroupsNodesMap.put(groupName, m_groupTreeNodes[i] );
			// Both maps are keyed by group name. With duplicate names the last group wins in the
			// maps, but every group keeps its node in the tree.
			_allGroupInfoMap.put(groupName,m_groupsInfo[i]);

			//create member nodes of the group
			for (int j=0; j<m_groupsInfo[i].groupMembers.length; j++)
			{
				final String memberName = m_groupsInfo[i].groupMembers[j].memberName;							
				
				// Member nodes are keyed by member name across all groups, so a name repeated in
				// two groups maps to the node created last.
				createAndAddMemberNode(m_groupTreeNodes[i],memberName);
			}//for
		}//for
	    
	    if (isAddOperationsNode)
				addClusterOperationsNode(m_Root);

	    m_tree.setAutoscrolls(true);

	    m_tree.addMouseListener(new MouseAdapter()
	    {
	        public void mousePressed(MouseEvent e)
	        {
	            try
	            {
	            	// getPathForLocation returns null for a click off any node; performNodeAction
	            	// ignores a null path.
	            	if ( SwingUtilities.isLeftMouseButton(e) )
	                	performNodeAction(m_tree.getPathForLocation(e.getX(), e.getY()));	                
	            }
	            catch(Exception ex)
	            {
			    	if (_logger.isErrorEnabled())
						_logger.error(ex.toString(), ex);	
	            }
	        }
	    });
	    
	    m_tree.addKeyListener(new KeyAdapter()
	    {
	        // A character key fires both keyTyped and keyReleased, so the action runs twice for
	        // it. Navigation keys fire only keyReleased, so it runs once, after the selection has
	        // moved.
	        public void keyReleased(KeyEvent e)
            {
	        	// use the last selection.
        		performNodeAction(m_tree.getSelectionPath());
	        }

	        public void keyTyped(KeyEvent e)
	        {
	        	// use the last selection.
        		performNodeAction(m_tree.getSelectionPath());
	        }

	    });

	    m_tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
	      
	    // Selects the root row without running performNodeAction, since only the mouse and key
	    // listeners call it.
	    m_tree.setSelectionRow(0);
		
	}//init

	
	 /**
     * Add Operations node to the cluster
     * @param clusterNameRootNode
     */
	public void addClusterOperationsNode(DefaultMutableTreeNode clusterNameRootNode)
	{
		DefaultMutableTreeNode operationNode =  new DefaultMutableTreeNode("Operations",true);
	    
	    // attach operations node under the root
		clusterNameRootNode.add(operationNode);
		
		operationNode.add(new DefaultMutableTreeNode("Data Types",false));
		operationNode.add(new DefaultMutableTreeNode("Transactions",false));
		operationNode.add(new DefaultMutableTreeNode("Query",false));
		operationNode.add(new DefaultMutableTreeNode("Statistics",false));
		operationNode.add(new DefaultMutableTreeNode("Connections",false));
		operationNode.add(new DefaultMutableTreeNode("Benchmark",false));

	}	
	

	/**
	 * @return cluster tree
	 */
	public JTree getTree() {

		return m_tree;
	}

	/**
	 * creates new member node with a given name and adds it to its group
	 * @param groupTreeNode - a group node
	 * @param memberName - a member name
	 */
	
	private void createAndAddMemberNode( 
			DefaultMutableTreeNode groupTreeNode, 
			String memberName)
	{
		final DefaultMutableTreeNode memberNode;
		//create member node			
		memberNode = new DefaultMutableTreeNode(memberName, true);
		
		// Inserting at the current child count appends, so members keep the order of groupMembers.
		groupTreeNode.insert(memberNode, groupTreeNode.getChildCount());
		
		//creating _allMembersNodesMap
		_allMembersNodesMap.put(memberName, memberNode);
	}
	
	
	private void removeMemberNode(DefaultMutableTreeNode childNode)
	{		
		childNode.removeFromParent();
		
		// The map key is the node's toString(), which is the member name it was created with.
		_allMembersNodesMap.remove(childNode.toString());
	}
	
	/**
	 * Perform a tree node action triggered by a mouse/keyboard event.
	 * @param selPath The corresponding node TreePath.
	 */	
	public void performNodeAction(final TreePath selPath)
	{
		if (selPath == null)
			return;
		
		final DefaultMutableTreeNode node = (DefaultMutableTreeNode) selPath.getLastPathComponent();
		
		final TreeNode parentTreeNode = node.getParent();
		
		TreeNode parentTreeNode2 = null;
		
		if (parentTreeNode != null)
			parentTreeNode2 = parentTreeNode.getParent();
			
		
		// The member branch applies only to a node two levels below a node whose user object is an
		// EditCluster. The root built here holds a String, so this branch is reached only for
		// paths from another tree, such as the browser's container tree via
		// performSelectedNodeAction().
		if ( (parentTreeNode2 != null) && 
		  (((DefaultMutableTreeNode)parentTreeNode2).getUserObject() instanceof EditCluster) )
		{
			//this node - memeber view
			showHighLevelNode((DefaultMutableTreeNode)parentTreeNode, parentTreeNode.toString());
			
			final GroupPanel grPanel = getGroupPanel();
			grPanel.performActionOnMember(selPath, node.getUserObject().toString());						
		}
		else
		{
			//this node - cluster root view
			showHighLevelNode(node, node.toString());
			
			final GroupPanel grPanel = getGroupPanel();
			grPanel.setRelaxAllowed();
			grPanel.clearReplicationDetails();
			
					
		} //else
	}
	
	/**
	 *  Performs for curent selected node  
	 */
	public void performSelectedNodeAction()
	{
		JTree conTree = m_owner.getBrowser().getContainerTree();
		final TreePath selPath = conTree.getSelectionPath();
		
		performNodeAction(selPath);
	}
	
	
	/**
	 * shows space/group/cluster view (content) for a given node
	 *
	 * @param node
	 */
	
	public void showHighLevelNode(final DefaultMutableTreeNode node, String groupName){
		
		// Every node other than one holding an EditCluster, including group and Operations nodes,
		// gets the member card.
		String cardPanelName = "CLUSTER_MEMEBER_VIEW";
		
		if (node.getUserObject() instanceof EditCluster)
			cardPanelName = "CLUSTER_ROOT_VIEW";
				
		final JPanel panel = m_owner.getClusterPanel();
        
		((CardLayout)panel.getLayout()).show(panel, cardPanelName);
		
		if (groupName != null){
			// The map holds only group names, so for other labels such as the root or "Operations"
			// this passes null to the owner.
			m_owner.setGroupInfo(_allGroupInfoMap.get(groupName));
		}
		
		 m_owner.startGraphTread(node.getUserObject().toString());			
	}
	
	/**
	 * sets a node by its name as a selected node of the tree
	 * @param nodeName - may be a group name or member name
	 */
	public void setSelectedNode(String nodeName)
	{
		try {
			
			// A missing selection makes this throw; the exception is logged at debug level only
			// and nothing is selected.
			DefaultMutableTreeNode selectedNode = (DefaultMutableTreeNode) m_tree.getSelectionPath().getLastPathComponent();
		
			if((selectedNode == null) || (selectedNode.getUserObject().toString().equals(nodeName)))
				return;
			
			DefaultMutableTreeNode parentNode=null; 
			boolean isGroup = false;
			
			// If the root is selected, its group children are searched. If a group is selected,
			// its members are searched. If a member is selected, its siblings in the same group
			// are searched.
			if(selectedNode.isRoot())
			{   //nodeName-group
				parentNode = selectedNode;
				isGroup = true;
			}else
			{   parentNode = (DefaultMutableTreeNode) selectedNode.getParent();
			    
				if(parentNode.isRoot())
				{   //nodeName-group
					parentNode = selectedNode;//member
				}
			}
		
			for(int i = 0; i<parentNode.getChildCount(); i++)
			{
				selectedNode = (DefaultMutableTreeNode)parentNode.getChildAt(i);
            
				if(selectedNode.getUserObject().toString().equals(nodeName))
	            {
	                TreePath path = new TreePath(selectedNode.getPath()); 
	                m_tree.setSelectionPath(path);
	                
				    // Only a group match runs the node action; a member match just moves the
				    // selection.
				    if(isGroup)
				    {
				    	// Group selected
				    	performNodeAction(path);
				    }
	                
				    break;
	            }
			}
		
		}catch (Exception ex) {
			if (_logger.isDebugEnabled())
				_logger.debug(ex.toString() , ex );
		}
	}
	
	private GroupPanel getGroupPanel(){
		return m_owner.getGroupPanel();
	}
	
	public ClusterPanel getClusterPanelComponent(){
		return m_owner.getClusterPanelComponent();
	}
	
	
	/**
	 * @param groupName
	 * @return TRUE if group with the given name exists in this cluster
	 */
	public boolean isExistGroup (String groupName){
		
		// Checks only the groups given at construction, by exact name.
		for (int i = 0; i < m_groupsInfo.length; ++i){
			
			if ( m_groupsInfo[i].groupName.equals(groupName))
				return true;
		}
		
		return false;
	}
	
	/**
	 * @param memberName
	 * @return TRUE if member with the given name exists in this cluster
	 */
	public boolean isExistMember (String memberName){
		
		return m_owner.isExistMember(memberName);		
	}
	
	public DefaultMutableTreeNode getRoot(){
		
		return m_Root;
	}

}
