package com.mileren.admin.ui.grid.descriptor;

import org.openspaces.core.gateway.GatewayServiceDetails;

/**
 * 
 * The GatewayServiceDescriptor gives access to the information held by a {@link GatewayServiceDetails}.
 * 
 * @see {@link GatewayDelegatorServiceDescriptor}
 * @see {@link GatewaySinkServiceDescriptor}
 *
 */
public abstract class GatewayServiceDescriptor extends PUServiceDescriptor {
	/**
	 * Instantiates a new GatewayServiceDetails type descriptor
	 * 
	 * @param gatewayServiceDetails the GatewayServiceDetails which is delegating the operations or sinking
	 */
	public GatewayServiceDescriptor(GatewayServiceDetails gatewayServiceDetails) {
		super(gatewayServiceDetails);		
	}
	
	
    /**
     * Retrieve the local gateway name.
     *
     * @return the local gateway name, or "n/a" if none is set
     */
    public String getLocalGatewayName() {
        // A missing local gateway name is shown as "n/a" so the UI never displays null.
        String localGatewayName = ((GatewayServiceDetails)getPlainServiceDetails()).getLocalGatewayName();
        return localGatewayName == null ? "n/a" : localGatewayName;
    }
}
