/* Stand-in for the space's client connections MBean (not served by any registry); written from the console's JMX reads. */
package com.mileren.server.space;

import javax.management.openmbean.CompositeData;
import javax.management.openmbean.OpenDataException;

/** Registered per space as com.mileren:type=SpaceConnections,name="space" in its container's MBean server. */
public interface SpaceConnectionsMBean {

    /** One entry per client connected to the space. */
    CompositeData[] getConnections() throws OpenDataException;
}
