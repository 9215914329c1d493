/*
 * Receives a callback for each service item that is added, removed or changed.
 */
package com.mileren.admin.ui;

import net.jini.core.lookup.ServiceItem;

public interface ServiceNotificationListener {
	
	public void serviceAdded(ServiceItem item);
	public void serviceRemoved(ServiceItem item);
	public void serviceChanged(ServiceItem item);

}
