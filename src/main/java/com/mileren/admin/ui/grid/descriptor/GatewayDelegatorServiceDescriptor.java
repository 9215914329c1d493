package com.mileren.admin.ui.grid.descriptor;

import org.openspaces.core.gateway.GatewayDelegation;
import org.openspaces.core.gateway.GatewayDelegatorServiceDetails;

/**
 * 
 * The GatewayDelegatorServiceDescriptor gives access to the information held by a {@link GatewayDelegatorServiceDetails}.
 *
 */
public class GatewayDelegatorServiceDescriptor extends GatewayServiceDescriptor {

	/**
	 * Instantiates a new GatewayDelegatorServiceDetails type descriptor
	 * 
	 * @param gatewayDelegatorServiceDetails the GatewayDelegatorServiceDetails which is delegating the operations
	 */
	public GatewayDelegatorServiceDescriptor(GatewayDelegatorServiceDetails gatewayDelegatorServiceDetails) {
		super(gatewayDelegatorServiceDetails);		
	}

	/**
	 * Retrieve an array of all {@link GatewayDelegation} that this delegator provides
	 * 
	 * @return all defined delegations
	 */
	public GatewayDelegation[] getDelegationTargets() {
		// Assumes the details passed to the constructor are GatewayDelegatorServiceDetails, which
		// the constructor signature enforces.
		return ((GatewayDelegatorServiceDetails) getPlainServiceDetails()).getDelegationTargets();
	}
	
}
