/* Stand-in for the PU container's web request monitors (not served by any registry); written from its callers. */
package org.openspaces.pu.container.jee.stats;

import java.io.Serializable;

/** Web request counters of a web application: total and active requests, total time spent (ms). */
public class WebRequestsServiceMonitors implements Serializable {
    private static final long serialVersionUID = 1L;

    private final Long total;
    private final Long active;
    private final Long totalDuration;

    public WebRequestsServiceMonitors(Long total, Long active, Long totalDuration) {
        this.total = total;
        this.active = active;
        this.totalDuration = totalDuration;
    }

    public Long getTotal() {
        return total;
    }

    public Long getActive() {
        return active;
    }

    public Long getTotalDuration() {
        return totalDuration;
    }
}
