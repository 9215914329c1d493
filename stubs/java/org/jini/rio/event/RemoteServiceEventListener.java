/* Stand-in for the service grid's event listener (not served by any registry); written from its callers. */
package org.jini.rio.event;

/** Local listener a BasicEventConsumer hands its remote events to. */
public interface RemoteServiceEventListener {

    void notify(RemoteServiceEvent event);
}
