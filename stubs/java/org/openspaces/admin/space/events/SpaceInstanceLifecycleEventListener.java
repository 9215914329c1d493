/* Stand-in for the grid admin API's space instance lifecycle listener (not served by any registry); written from its callers. */
package org.openspaces.admin.space.events;

import org.openspaces.admin.space.SpaceInstance;

public interface SpaceInstanceLifecycleEventListener {
    void spaceInstanceAdded(SpaceInstance spaceInstance);

    void spaceInstanceRemoved(SpaceInstance spaceInstance);
}
