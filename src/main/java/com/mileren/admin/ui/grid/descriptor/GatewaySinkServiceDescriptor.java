package com.mileren.admin.ui.grid.descriptor;

import org.openspaces.core.gateway.GatewaySinkServiceDetails;

/**
 * 
 * The GatewaySinkServiceDescriptor gives access to the information held by a {@link GatewaySinkServiceDetails}.
 * 
 * @see {@link GatewayDelegatorServiceDescriptor}
 * @see {@link GatewayServiceDescriptor}
 *
 */
public class GatewaySinkServiceDescriptor extends GatewayServiceDescriptor{

	/**
	 * Instantiates a new GatewaySinkServiceDetails type descriptor
	 * 
	 * @param gatewaySinkServiceDetails the GatewaySinkServiceDetails which is sinking the operations
	 */
	public GatewaySinkServiceDescriptor(GatewaySinkServiceDetails gatewaySinkServiceDetails) {
		super(gatewaySinkServiceDetails);
	}

    /**
     * Obtain gateway source name array that represent which source names this gateway sink handles.
     *
     * @return the gateway source name array that represent which source names this gateway sink handles.
     */
    public String[] getGatewaySourceNames() {
        // The cast holds because this descriptor can only be built from GatewaySinkServiceDetails.
        return ((GatewaySinkServiceDetails)getPlainServiceDetails()).getGatewaySourceNames();
    }

    /**
     * Obtain requiresBootstrap flag that indicate if bootstrapping of an empty sink space should happen on startup
     *
     * @return  the requiresBootstrap flag that indicate if bootstrapping of an empty sink space should happen on startup
     */
    public boolean requiresBootstrap() {
        // True when an empty sink space is to be bootstrapped on startup.
        return ((GatewaySinkServiceDetails)getPlainServiceDetails()).requiresBootstrap();
    }

    /**
     * Obtain the local space URL that hosts this sink
     *
     * @return the local space URL that hosts this sink
     */
    public String getLocalSpaceUrl() {
        // Unlike the other string getters here, a null URL is returned as is, not replaced by
        // "n/a".
        return ((GatewaySinkServiceDetails)getPlainServiceDetails()).getLocalSpaceUrl();
    }
	
}
