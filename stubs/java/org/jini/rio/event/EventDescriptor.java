/* Stand-in for the service grid's event descriptor (not served by any registry); written from its callers. */
package org.jini.rio.event;

import java.io.Serializable;

/** Names a kind of remote event: its class and its event id. */
public class EventDescriptor implements Serializable {
    private static final long serialVersionUID = 1L;

    public final Class eventClass;
    public final Long eventID;

    public EventDescriptor(Class eventClass, Long eventID) {
        this.eventClass = eventClass;
        this.eventID = eventID;
    }

    @Override
    public String toString() {
        return eventClass.getName() + "#" + eventID;
    }
}
