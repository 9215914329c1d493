/* Stand-in for the PU container's gateway service details (not served by any registry); written from its callers. */
package org.openspaces.core.gateway;

import org.openspaces.pu.service.PlainServiceDetails;

/** A gateway in a processing unit; the sub-type is "gateway-delegator" or "gateway-sink". */
public class GatewayServiceDetails extends PlainServiceDetails {
    private static final long serialVersionUID = 1L;

    private final String localGatewayName;

    protected GatewayServiceDetails(String id, String serviceSubType, String description, String longDescription,
                                    String localGatewayName) {
        super(id, "gateway", serviceSubType, description, longDescription);
        this.localGatewayName = localGatewayName;
    }

    public String getLocalGatewayName() {
        return localGatewayName;
    }
}
