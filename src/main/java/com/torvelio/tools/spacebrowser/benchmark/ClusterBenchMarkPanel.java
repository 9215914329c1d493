/*
 * Benchmark panel for a named cluster that looks up a live proxy on demand. getActiveSpace asks
 * the service manager for the cluster's members and returns the clustered proxy of the first
 * member whose getAdmin call succeeds, or null when none respond.
 */
package com.torvelio.tools.spacebrowser.benchmark;

import com.torvelio.core.IJSpace;
import com.torvelio.tools.cluster.view.ServiceManagerImpl;

import javax.swing.JFrame;

public class ClusterBenchMarkPanel extends BenchMarkPanel{

	static final long serialVersionUID = -6882154803250541939L;
	
	private ServiceManagerImpl _servManagerImpl;
	private String _clusterName;

	public ClusterBenchMarkPanel(JFrame parentFrame, ServiceManagerImpl servManagerImpl, String clusterName) {
		super(parentFrame,true);
		_servManagerImpl = servManagerImpl;
		_clusterName = clusterName;
	}
	
	@Override
	protected IJSpace getActiveSpace() {
		ServiceManagerImpl.ClusterMember[] clusterMembers = _servManagerImpl.getClusterMembers(_clusterName, false);
		// Member order from getClusterMembers decides which reachable proxy is returned.
		for (ServiceManagerImpl.ClusterMember clusterMember : clusterMembers) {
			IJSpace proxy = clusterMember.getClusteredProxy();
			try {
				proxy.getAdmin();
				return proxy;
			} 
			catch (Exception e) {
				// member not reachable, try the next one
			}
		}
		
		return null;
	}
}
