/* Stand-in for the service grid's fault detection handler factory (not served by any registry); written from its callers. */
package org.jini.rio.resources.client;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import net.jini.admin.Administrable;
import net.jini.core.lookup.ServiceID;
import net.jini.core.lookup.ServiceItem;
import net.jini.lookup.LookupCache;
import net.jini.lookup.ServiceDiscoveryEvent;
import net.jini.lookup.ServiceDiscoveryListener;

import org.jini.rio.core.FaultDetectionHandler;
import org.jini.rio.core.FaultDetectionListener;
import org.jini.rio.core.ServiceElement;

/**
 * Gives handlers that call the watched (Administrable) service every 10 s, and at once when the
 * lookup cache drops it; a service that fails two calls in a row has failed.
 */
public class FaultDetectionHandlerFactory {

    private static final long PING_INTERVAL = 10000;

    private static final ScheduledExecutorService TIMER = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "FaultDetectionHandler");
        thread.setDaemon(true);
        return thread;
    });

    private FaultDetectionHandlerFactory() {
    }

    /**
     * Both arguments are ignored here, so every element gets the same ping handler; the grid's
     * factory instead builds the fault detection handler that the service element configures,
     * loading it with the given class loader.
     */
    public static FaultDetectionHandler getFaultDetectionHandler(ServiceElement sElem, ClassLoader classLoader) {
        return new PingFaultDetectionHandler();
    }

    private static class PingFaultDetectionHandler implements FaultDetectionHandler, ServiceDiscoveryListener {
        private final List<FaultDetectionListener> listeners = new CopyOnWriteArrayList<FaultDetectionListener>();
        private Administrable proxy;
        private ServiceID serviceID;
        private LookupCache lookupCache;
        private ScheduledFuture<?> task;
        private volatile boolean terminated;

        public void register(FaultDetectionListener listener) {
            listeners.add(listener);
        }

        public synchronized void monitor(Object proxy, ServiceID serviceID, LookupCache lookupCache) {
            if (!(proxy instanceof Administrable))
                throw new IllegalArgumentException("Not an Administrable service: " + proxy);
            this.proxy = (Administrable) proxy;
            this.serviceID = serviceID;
            this.lookupCache = lookupCache;
            if (lookupCache != null)
                lookupCache.addListener(this);
            task = TIMER.scheduleWithFixedDelay(this::check, PING_INTERVAL, PING_INTERVAL, TimeUnit.MILLISECONDS);
        }

        private void check() {
            if (terminated || isAlive() || isAlive())
                return;
            terminate();
            for (FaultDetectionListener listener : listeners)
                listener.serviceFailure(proxy, serviceID);
        }

        private boolean isAlive() {
            try {
                proxy.getAdmin();
                return true;
            } catch (Exception e) {
                return false;
            }
        }

        public synchronized void terminate() {
            terminated = true;
            if (task != null)
                task.cancel(false);
            if (lookupCache != null)
                lookupCache.removeListener(this);
        }

        public void serviceRemoved(ServiceDiscoveryEvent event) {
            ServiceItem item = event.getPreEventServiceItem();
            if (item != null && item.serviceID.equals(serviceID))
                TIMER.execute(this::check);
        }

        public void serviceAdded(ServiceDiscoveryEvent event) {
        }

        public void serviceChanged(ServiceDiscoveryEvent event) {
        }
    }
}
