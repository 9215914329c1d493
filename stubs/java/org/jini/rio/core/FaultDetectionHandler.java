/* Stand-in for the service grid's fault detection handler (not served by any registry); written from its callers. */
package org.jini.rio.core;

import net.jini.core.lookup.ServiceID;
import net.jini.lookup.LookupCache;

/** Watches one service and tells its listeners once when the service has failed. */
public interface FaultDetectionHandler {

    void register(FaultDetectionListener listener);

    /** Starts watching the service; the cache (may be null) reports when lookup drops it. */
    void monitor(Object proxy, ServiceID serviceID, LookupCache lookupCache) throws Exception;

    void terminate();
}
