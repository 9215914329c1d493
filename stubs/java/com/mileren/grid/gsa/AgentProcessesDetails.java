/* Stand-in for the grid's GSA processes details value (not served by any registry); written from its callers. */
package com.mileren.grid.gsa;

import java.io.Serializable;

/** All processes a GSA runs. */
public class AgentProcessesDetails implements Serializable {
    private static final long serialVersionUID = 1L;

    private final AgentProcessDetails[] processDetails;

    public AgentProcessesDetails(AgentProcessDetails[] processDetails) {
        this.processDetails = processDetails;
    }

    public AgentProcessDetails[] getProcessDetails() {
        return processDetails;
    }
}
