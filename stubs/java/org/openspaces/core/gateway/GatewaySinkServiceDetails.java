/* Stand-in for the PU container's gateway sink details (not served by any registry); written from its callers. */
package org.openspaces.core.gateway;

/** A gateway that sinks operations from source gateways into a local space. */
public class GatewaySinkServiceDetails extends GatewayServiceDetails {
    private static final long serialVersionUID = 1L;

    private final String[] gatewaySourceNames;
    private final boolean requiresBootstrap;
    private final String localSpaceUrl;

    public GatewaySinkServiceDetails(String id, String description, String longDescription, String localGatewayName,
                                     String[] gatewaySourceNames, boolean requiresBootstrap, String localSpaceUrl) {
        super(id, "gateway-sink", description, longDescription, localGatewayName);
        this.gatewaySourceNames = gatewaySourceNames;
        this.requiresBootstrap = requiresBootstrap;
        this.localSpaceUrl = localSpaceUrl;
    }

    public String[] getGatewaySourceNames() {
        return gatewaySourceNames;
    }

    public boolean requiresBootstrap() {
        return requiresBootstrap;
    }

    public String getLocalSpaceUrl() {
        return localSpaceUrl;
    }
}
