/* Stand-in for the service grid's fault detection listener (not served by any registry); written from its callers. */
package org.jini.rio.core;

import net.jini.core.lookup.ServiceID;

/** Told by a FaultDetectionHandler that the service it watches has failed. */
public interface FaultDetectionListener {

    void serviceFailure(Object proxy, ServiceID serviceID);
}
