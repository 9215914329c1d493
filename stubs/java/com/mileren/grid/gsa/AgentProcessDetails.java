/* Stand-in for the grid's GSA process details value (not served by any registry); written from its callers. */
package com.mileren.grid.gsa;

import java.io.Serializable;

/** One process a GSA runs: its service type (e.g. "gsc") and its agent id. */
public class AgentProcessDetails implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String serviceType;
    private final int agentId;

    public AgentProcessDetails(String serviceType, int agentId) {
        this.serviceType = serviceType;
        this.agentId = agentId;
    }

    public String getServiceType() {
        return serviceType;
    }

    public int getAgentId() {
        return agentId;
    }
}
