/*
 * Hosts a GigaBenchmark that is built once, in the constructor, from the parent frame, this panel,
 * an optional space proxy and the cluster-view flag. getActiveSpace returns null here and is
 * overridden by ClusterBenchMarkPanel.
 */
package com.torvelio.tools.spacebrowser.benchmark;

import com.torvelio.core.IJSpace;

import javax.swing.JFrame;
import javax.swing.JPanel;

public class BenchMarkPanel extends JPanel {
	
	static final long serialVersionUID = -6019959876909304747L;
	
	protected GigaBenchmark _gigaBenchmark;
	
	public BenchMarkPanel(JFrame parentFrame, boolean isClusterView,IJSpace space) {
		super();
		initGigaBenchmark(parentFrame,space,isClusterView);
	}
	
	public BenchMarkPanel(JFrame parentFrame, boolean isCusterView) {
		super();
		initGigaBenchmark(parentFrame, null, isCusterView);
	}
	
	private void initGigaBenchmark(JFrame parentFrame,IJSpace space,boolean isClusterView) {
		_gigaBenchmark = new GigaBenchmark(parentFrame,this,space,isClusterView);
			
	}
	
	protected IJSpace getActiveSpace() {
		return null;
	}
	
}
