/*
 * Process-wide singleton that caches one BenchMarkPanel per IJSpace proxy in a HashMap. Repeated
 * requests for the same proxy return the same panel until clear empties the cache.
 */
package com.torvelio.tools.spacebrowser.benchmark;

import com.torvelio.core.IJSpace;

import java.util.HashMap;
import java.util.Map;

import javax.swing.JFrame;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BenchMarkPanelFactory
{
	
	private static BenchMarkPanelFactory instance = new BenchMarkPanelFactory( );
	private Map<IJSpace,BenchMarkPanel> mapping;
	
	private static final Logger _logger = LoggerFactory.getLogger("com.mileren.admin.ui.spacebrowser");
	
	private BenchMarkPanelFactory( )
	{
		this.mapping = new HashMap<IJSpace,BenchMarkPanel>();
	}
	
	public static BenchMarkPanelFactory instance( )
	{
		return instance;
	}
	
	public BenchMarkPanel getPanel(JFrame parentFrame, IJSpace space)
	{
		// One benchmark panel is kept per space proxy.
		BenchMarkPanel oldPanel = mapping.get( space );
		if( oldPanel != null )
			return oldPanel;
		
		// Panels made here always use the non-cluster view. The parent frame only counts on the
		// first request for a proxy, and a null space is a valid HashMap key.
		BenchMarkPanel newPanel = new BenchMarkPanel(parentFrame,false,space);
		mapping.put( space, newPanel );
		
		return newPanel;
	}
	
	public void clear( )
	{
		mapping.clear( );
	}
}
