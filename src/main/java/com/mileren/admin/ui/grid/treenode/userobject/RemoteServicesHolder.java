/*
 * Wraps a remote service array so it can be carried as one object, and the getter returns the very
 * array reference given to the constructor.
 */
package com.mileren.admin.ui.grid.treenode.userobject;

import org.openspaces.remoting.RemotingServiceDetails;

public class RemoteServicesHolder {
	
	private RemotingServiceDetails.RemoteService[] _remoteServices;
	
	public RemoteServicesHolder(RemotingServiceDetails.RemoteService[] remoteServices) {
		this._remoteServices = remoteServices;
	}
	
	public RemotingServiceDetails.RemoteService[] getRemoteServices() {
		return _remoteServices;
	}

}
