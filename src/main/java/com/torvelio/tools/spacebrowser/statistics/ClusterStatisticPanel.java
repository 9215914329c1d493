/*
 * Statistics panel for a cluster that shows a single "Space" tab holding a
 * ClusterSpaceStatisticPanel, and passes start, refresh, removal and invoke-refresh calls straight
 * to it. The inner panel is built during construction from the service manager and cluster given
 * to the constructor.
 */
package com.torvelio.tools.spacebrowser.statistics;

import com.torvelio.tools.cluster.EditCluster;
import com.torvelio.tools.cluster.view.ServiceManagerImpl;
import com.torvelio.tools.spacebrowser.statistics.space_operations.ClusterSpaceStatisticPanel;

import java.awt.BorderLayout;

import javax.swing.JFrame;
import javax.swing.JTabbedPane;

import net.jini.core.lookup.ServiceID;

public class ClusterStatisticPanel extends StatisticPanel {
	static final long serialVersionUID = -4961414954835936798L;

	private ClusterSpaceStatisticPanel _clusterSpaceStatisticsPanel;

	private ServiceManagerImpl _serviceManager;
	private EditCluster _editCluster;
	private JTabbedPane _tabPanel = new JTabbedPane();

	public ClusterStatisticPanel(final JFrame parentFrame, ServiceManagerImpl serviceManager, EditCluster editCluster) {
		super(parentFrame, true);

		_serviceManager = serviceManager;
		_editCluster = editCluster;

		// Must follow the two assignments above, since the inner panel is built from those fields.
		initInnerStatisticsPanels();
	}

	
	/**
	 * Creates and initializes all the inner statistic panels
	 */
	private void initInnerStatisticsPanels()
	{
		setLayout(new BorderLayout());
		// _parentFrame is inherited from StatisticPanel.
		_clusterSpaceStatisticsPanel = new ClusterSpaceStatisticPanel(_parentFrame, _serviceManager, _editCluster);

		// The tabbed pane fills the panel's center, and the tab added next sits inside it.
		add(_tabPanel, BorderLayout.CENTER);

		_tabPanel.addTab("Space", _clusterSpaceStatisticsPanel);
	}

	/**
	 * Starts the refresh of the statistics panel.
	 */
	public void startRefresh() { _clusterSpaceStatisticsPanel.startRefresh(); }

	/**
	 * Refreshes the inner statistics panel.
	 */
	@Override
	public void refresh() { _clusterSpaceStatisticsPanel.refresh(); }

	/**
	 * removes the specified space from the statistics table
	 * 
	 * @param remoteSpace
	 */
	public void removedSpace(ServiceID remoteSpace){ _clusterSpaceStatisticsPanel.removedSpace(remoteSpace); }
	
	@Override
	public void setInvokeRefresh(boolean b) { _clusterSpaceStatisticsPanel.setInvokeRefresh(b); }
}
