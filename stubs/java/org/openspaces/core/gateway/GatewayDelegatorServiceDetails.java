/* Stand-in for the PU container's gateway delegator details (not served by any registry); written from its callers. */
package org.openspaces.core.gateway;

/** A gateway that delegates operations to other gateways. */
public class GatewayDelegatorServiceDetails extends GatewayServiceDetails {
    private static final long serialVersionUID = 1L;

    private final GatewayDelegation[] delegationTargets;

    public GatewayDelegatorServiceDetails(String id, String description, String longDescription,
                                          String localGatewayName, GatewayDelegation[] delegationTargets) {
        super(id, "gateway-delegator", description, longDescription, localGatewayName);
        this.delegationTargets = delegationTargets;
    }

    public GatewayDelegation[] getDelegationTargets() {
        return delegationTargets;
    }
}
