/* Stand-in for the space API's per-operation statistics (not served by any registry); written from its callers. */
package com.torvelio.core.filters;

import java.io.Serializable;

public class StatisticsContext implements Serializable {
    private static final long serialVersionUID = 1L;

    private final long currentCount;

    public StatisticsContext(long currentCount) {
        this.currentCount = currentCount;
    }

    /** How many operations of this kind reached the space so far. */
    public long getCurrentCount() {
        return currentCount;
    }
}
