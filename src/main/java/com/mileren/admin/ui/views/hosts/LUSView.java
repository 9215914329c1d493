/*
 * Stacks a service-details box above a log component for a lookup service chosen in the hosts
 * tree. setLUS fills the details box, passing on the owning GSM, then points the log either at a
 * named custom view or at the service with its owner ID, pid and security flag, and finally
 * refreshes the details.
 */
package com.mileren.admin.ui.views.hosts;

import com.mileren.admin.ui.MainUI;
import com.mileren.admin.ui.views.hosts.HostsTree.GSMTreeObject;
import com.mileren.admin.ui.views.utils.LogComponent;

import javax.swing.Box;
import javax.swing.BoxLayout;

import net.jini.core.lookup.ServiceItem;

public class LUSView extends Box {

	static final long serialVersionUID = -6044020874035982970L;

	private ServiceDetailsBox _serviceDetailsBox;
	private LogComponent _logComponent;

	public LUSView(MainUI mainUI) {
		super(BoxLayout.Y_AXIS);

		_serviceDetailsBox = new ServiceDetailsBox(mainUI, "LUS");
		_logComponent = new LogComponent(mainUI);

		add(_serviceDetailsBox);
		add(_logComponent);
	}

	/**
	 * Turning refresh off also cancels the log component's task, while turning it on leaves the
	 * log untouched until setLUS runs.
	 */
	public void setInvokeRefresh(boolean refresh) {
		_serviceDetailsBox.setInvokeRefresh(refresh);
		if(!refresh) {
			_logComponent.cancelTask();	
		}
	}

	public void setLUS(ServiceItem lusServiceItem, 
			String serviceName,
			String lookupGroups, 
			String lookupLocators,
			String zones, 
			String gsaOwnerServiceID,
			long pid, 
			boolean isSecuredService,
			GSMTreeObject gsmOwner) {

		_serviceDetailsBox.setService(lusServiceItem, 
				serviceName, lookupGroups, lookupLocators, zones, gsmOwner);
		// a LUS owned by a GSM has no log of its own to show
		if (gsmOwner != null) 
			_logComponent.showCustomView(serviceName);
		else
			_logComponent.setService(lusServiceItem, 
					serviceName, gsaOwnerServiceID, pid, isSecuredService);

		updateView();
	}

	private void updateView() {
		_serviceDetailsBox.updateView();
	}

	private void clear() {
		_serviceDetailsBox.clear();
		_logComponent.clear();
	}
}
