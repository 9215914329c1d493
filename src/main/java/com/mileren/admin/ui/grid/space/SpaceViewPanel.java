/*
 * Swing panel that shows one space at a time in two tabs: a monitoring tab and a configuration
 * tab, with a warning label above them. setSpace first registers the space with Repository and
 * shows a login hint if the space is secured. It then passes the space to the monitoring panel.
 * For the remote type it drops the configuration tab and renames the first tab; for any other type
 * it restores the configuration tab and passes the space to it. setInvokeRefresh only forwards to
 * the monitoring panel.
 */
package com.mileren.admin.ui.grid.space;

import com.mileren.admin.ui.MainUI;
import com.mileren.admin.ui.grid.IConnectionProvider;
import com.mileren.admin.ui.grid.Repository;
import com.mileren.admin.ui.grid.TreeWorker;
import com.mileren.admin.ui.grid.treenode.DeployedServiceNode;
import com.torvelio.core.IJSpace;
import com.torvelio.core.SpaceSecurityException;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.border.TitledBorder;

import net.jini.core.lookup.ServiceID;

public class SpaceViewPanel extends JPanel {
    static final long serialVersionUID = 4702339130831525902L;
    
    private SpaceMonitoringPanel _spaceMonitoringPanel;
    private SpaceConfigurationPanel _spaceConfigurationPanel;
	private JLabel indicationLabel;	
	private ImageIcon warningIcon;
	private JTabbedPane _tabbedPane = new JTabbedPane();
	
	private static final String SPACE_MONITORING_TITLE = "Space Monitoring";
	private static final String SPACE_CONFIGURATION_TITLE = "Configuration";
	private static final String REMOTE_SPACE_MONITORING_TITLE = "Remote Space Monitoring";
			
	
	public SpaceViewPanel(MainUI mainUI, TreeWorker treeWorker) {
		//it is initiated here if no space present
		_spaceMonitoringPanel = new SpaceMonitoringPanel(mainUI, treeWorker);
		_spaceConfigurationPanel = new SpaceConfigurationPanel();
		
		// Monitoring is added first, so it is always tab index 0, which setSpace relies on when it
		// retitles the tab with setTitleAt(0, ...).
		_tabbedPane.addTab(SPACE_MONITORING_TITLE, _spaceMonitoringPanel);
		_tabbedPane.addTab(SPACE_CONFIGURATION_TITLE, _spaceConfigurationPanel);		
		
		setLayout(new BorderLayout());
		add(_tabbedPane, BorderLayout.CENTER);
		
		indicationLabel = new JLabel();
		warningIcon = new ImageIcon(getClass().getResource("/image/browser/warning.gif"));
		indicationLabel.setIcon(warningIcon);
		indicationLabel.setBorder(new TitledBorder(BorderFactory.createEtchedBorder(Color.RED, new Color(142, 142, 142)), ""));
		add(indicationLabel, BorderLayout.NORTH);
	}
	
	public void setSpace(IJSpace space, ServiceID spaceID, String type, IConnectionProvider connectionProvider) {
		
		// The label is hidden on every call so that a warning shown for a previously selected
		// secured space does not stay on screen.
		indicationLabel.setVisible(false);
		try {
			Repository.addSpaceAdminObjectToMap(space);
		} catch (SpaceSecurityException sse) {
			indicationLabel.setText("<HTML>Space <FONT color=blue>" + space.getName() + "</FONT> " +
									"is secured." +
									" Please perform login to space in order to see all its details.</HTML>");
			indicationLabel.setVisible(true);
		} catch (Exception e) {
		}
		
		_spaceMonitoringPanel.setSpace(space, spaceID, connectionProvider);
		
		// A null type is handled like any non-remote type, so the configuration tab is shown.
		if(type != null && type.equals(DeployedServiceNode.TYPE_REMOTE))
		{
			//remove the configuration tab
			_tabbedPane.remove(_spaceConfigurationPanel);
			//and change the name
			_tabbedPane.setTitleAt(0, REMOTE_SPACE_MONITORING_TITLE );
		}else
		{
			//for any other type of space
			if(_tabbedPane.indexOfComponent(_spaceConfigurationPanel) < 0 )
				_tabbedPane.addTab(SPACE_CONFIGURATION_TITLE, _spaceConfigurationPanel);
			_tabbedPane.setTitleAt(0, SPACE_MONITORING_TITLE);
			_spaceConfigurationPanel.setSpace(space);
		}					
	}
	
	public void setInvokeRefresh(boolean refresh){
		_spaceMonitoringPanel.setInvokeRefresh(refresh);
	}

}
