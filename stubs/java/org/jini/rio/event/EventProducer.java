/* Stand-in for the service grid's event producer (not served by any registry); written from its callers. */
package org.jini.rio.event;

import java.rmi.MarshalledObject;
import java.rmi.Remote;
import java.rmi.RemoteException;

import net.jini.core.event.EventRegistration;
import net.jini.core.event.RemoteEventListener;
import net.jini.core.event.UnknownEventException;

/** A service that sends remote events of the kinds it produces to registered listeners. */
public interface EventProducer extends Remote {

    /** Registers the listener for the described events, for the lease duration asked (ms). */
    EventRegistration register(EventDescriptor descriptor, RemoteEventListener listener,
                               MarshalledObject handback, long duration)
            throws UnknownEventException, RemoteException;
}
