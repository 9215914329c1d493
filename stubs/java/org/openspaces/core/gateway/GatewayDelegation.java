/* Stand-in for the PU container's gateway delegation value (not served by any registry); written from its callers. */
package org.openspaces.core.gateway;

import java.io.Serializable;

/** One delegation target of a gateway delegator; the console only passes it on. */
public class GatewayDelegation implements Serializable {
    private static final long serialVersionUID = 1L;
}
