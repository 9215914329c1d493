/* Stand-in for the grid admin API's space lifecycle listener (not served by any registry); written from its callers. */
package org.openspaces.admin.space.events;

import org.openspaces.admin.space.Space;

public interface SpaceLifecycleEventListener {
    void spaceAdded(Space space);

    void spaceRemoved(Space space);
}
