/* Stand-in for the service grid's event consumer (not served by any registry); written from its callers. */
package org.jini.rio.event;

import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Map;

import net.jini.config.Configuration;
import net.jini.config.ConfigurationException;
import net.jini.core.event.EventRegistration;
import net.jini.core.event.RemoteEvent;
import net.jini.core.event.RemoteEventListener;
import net.jini.core.event.UnknownEventException;
import net.jini.core.lease.Lease;
import net.jini.core.lookup.ServiceID;
import net.jini.core.lookup.ServiceItem;
import net.jini.export.Exporter;
import net.jini.lease.LeaseRenewalManager;

import org.jini.rio.config.ExporterConfig;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Registers itself, exported as a remote event listener, with each EventProducer it is given, for
 * the events its descriptor names, keeps the registrations' leases renewed and hands each such
 * event to its listener. The exporter is the configuration entry
 * org.jini.rio.event.eventConsumerExporter (default: JERI over TCP).
 */
public class BasicEventConsumer implements RemoteEventListener {
    private static final Logger LOGGER = LoggerFactory.getLogger(BasicEventConsumer.class);

    private final EventDescriptor descriptor;
    private final RemoteServiceEventListener listener;
    private final Exporter exporter;
    private final RemoteEventListener proxy;
    private final LeaseRenewalManager leaseManager;
    private final Map<ServiceID, EventRegistration> registrations = new HashMap<ServiceID, EventRegistration>();

    public BasicEventConsumer(EventDescriptor descriptor, RemoteServiceEventListener listener, Configuration config)
            throws ConfigurationException, RemoteException {
        this.descriptor = descriptor;
        this.listener = listener;
        exporter = ExporterConfig.getExporter(config, "org.jini.rio.event", "eventConsumerExporter");
        proxy = (RemoteEventListener) exporter.export(this);
        leaseManager = new LeaseRenewalManager(config);
    }

    /** Registers with the item's service if it is an EventProducer; returns null if it is not or if that fails. */
    public synchronized EventRegistration register(ServiceItem item) {
        if (!(item.service instanceof EventProducer))
            return null;
        EventRegistration registration = registrations.get(item.serviceID);
        if (registration != null)
            return registration;
        try {
            registration = ((EventProducer) item.service).register(descriptor, proxy, null, Lease.FOREVER);
            leaseManager.renewUntil(registration.getLease(), Lease.FOREVER, null);
            registrations.put(item.serviceID, registration);
        } catch (Exception e) {
            LOGGER.warn("Registering for " + descriptor + " with " + item.serviceID + " failed", e);
        }
        return registration;
    }

    public void notify(RemoteEvent event) throws UnknownEventException {
        if (!(event instanceof RemoteServiceEvent) || !descriptor.eventClass.isInstance(event)
                || event.getID() != descriptor.eventID.longValue())
            throw new UnknownEventException("Not a " + descriptor + " event: " + event);
        listener.notify((RemoteServiceEvent) event);
    }

    /** Cancels the registration with the given service, if any. */
    public synchronized void deregister(ServiceID serviceID) {
        EventRegistration registration = registrations.remove(serviceID);
        if (registration != null) {
            try {
                leaseManager.cancel(registration.getLease());
            } catch (Exception e) {
                LOGGER.debug("Cancelling an event lease failed", e);
            }
        }
    }

    /** Cancels the registrations and stops receiving events. */
    public synchronized void terminate() {
        for (EventRegistration registration : registrations.values()) {
            try {
                leaseManager.cancel(registration.getLease());
            } catch (Exception e) {
                LOGGER.debug("Cancelling an event lease failed", e);
            }
        }
        registrations.clear();
        exporter.unexport(true);
    }
}
