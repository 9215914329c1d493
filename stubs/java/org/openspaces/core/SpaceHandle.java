/* Stand-in for the grid's space facade (not served by any registry); written from its callers. */
package org.openspaces.core;

import com.torvelio.core.IJSpace;

/** Wraps a space proxy. */
public class SpaceHandle {
    private final IJSpace space;

    public SpaceHandle(IJSpace space) {
        this.space = space;
    }

    public IJSpace getSpace() {
        return space;
    }
}
