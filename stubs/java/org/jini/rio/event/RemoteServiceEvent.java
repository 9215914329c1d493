/* Stand-in for the service grid's remote event (not served by any registry); written from its callers. */
package org.jini.rio.event;

import java.rmi.MarshalledObject;

import net.jini.core.event.RemoteEvent;

/** A remote event sent by a grid service (the source). */
public class RemoteServiceEvent extends RemoteEvent {
    private static final long serialVersionUID = 1L;

    public RemoteServiceEvent(Object source, long eventID, long seqNum, MarshalledObject handback) {
        super(source, eventID, seqNum, handback);
    }
}
