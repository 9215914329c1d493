/*
 * Receives service items as they appear, and service IDs with a type when they disappear.
 */
package com.torvelio.tools;

import net.jini.core.lookup.ServiceID;
import net.jini.core.lookup.ServiceItem;

public interface IServiceManager {	
	public void addService ( ServiceItem item ); 
	public void removeService ( ServiceID id, String serviceType );
}
