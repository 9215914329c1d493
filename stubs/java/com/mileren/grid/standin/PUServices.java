/* Part of the stand-in grid (a host program the console runs against; not served by any registry): event containers and remote services of a PU instance. */
package com.mileren.grid.standin;

import com.mileren.server.space.SpaceImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import net.jini.core.event.RemoteEvent;
import net.jini.core.event.RemoteEventListener;
import net.jini.core.lease.Lease;

import org.openspaces.events.notify.NotifyEventContainerServiceDetails;
import org.openspaces.events.polling.PollingEventContainerServiceDetails;
import org.openspaces.remoting.RemotingServiceDetails;

/**
 * The event containers and remote services a processing unit instance runs, declared by its
 * parameters: "polling-container.ID" and "notify-container.ID" name the class of the objects a
 * container takes from, or is notified of by, the instance's space; "remote-service.BEAN" names the
 * class the bean exports. Nothing in this grid invokes remote services, so their counts stay 0.
 */
class PUServices {
    private static final long RECEIVE_TIMEOUT = 200;

    private final List<Container> containers = new ArrayList<Container>();
    private final List<RemotingServiceDetails.RemoteService> remoteServices = new ArrayList<RemotingServiceDetails.RemoteService>();

    PUServices(Map<String, Object> parameters, SpaceImpl space) throws Exception {
        for (Map.Entry<String, Object> parameter : parameters.entrySet()) {
            String key = parameter.getKey();
            String value = String.valueOf(parameter.getValue());
            if (key.startsWith("polling-container.") || key.startsWith("notify-container.")) {
                if (space == null)
                    throw new IllegalArgumentException(key + " needs a space in the processing unit");
                containers.add(new Container(key.substring(key.indexOf('.') + 1), key.startsWith("polling"),
                        Class.forName(value).getDeclaredConstructor().newInstance(), space));
            } else if (key.startsWith("remote-service.")) {
                remoteServices.add(new RemotingServiceDetails.RemoteService(key.substring("remote-service.".length()), value));
            }
        }
        for (Container container : containers)
            container.start();
    }

    void stop() {
        for (Container container : containers)
            container.running = false;
    }

    void addDetails(List<Object> details) {
        for (Container c : containers) {
            String description = c.id + " (" + c.template.getClass().getName() + ")";
            details.add(c.polling ? new PollingEventContainerServiceDetails(c.id, description, description, 1, RECEIVE_TIMEOUT, "take", false)
                    : new NotifyEventContainerServiceDetails(c.id, description, description, null, null, null, false, false, false,
                    true, false, false));
        }
        if (!remoteServices.isEmpty())
            details.add(new RemotingServiceDetails("remoting", "remoting", "Remote Services", "Remote Services",
                    remoteServices.toArray(new RemotingServiceDetails.RemoteService[0])));
    }

    void addMonitors(List<Object> monitors) {
        for (Container c : containers)
            monitors.add(new PUServiceMonitors.EventContainer(c.id, c.processed.get(), c.failed.get(), c.running ? "started" : "stopped"));
        for (RemotingServiceDetails.RemoteService service : remoteServices)
            monitors.add(new PUServiceMonitors.RemoteService(service.getBeanId(), 0, 0));
    }

    /** A polling container takes matching objects from the space; a notify container counts the writes it is told of. */
    private static class Container implements RemoteEventListener {
        final String id;
        final boolean polling;
        final Object template;
        final SpaceImpl space;
        final AtomicLong processed = new AtomicLong();
        final AtomicLong failed = new AtomicLong();
        volatile boolean running = true;

        Container(String id, boolean polling, Object template, SpaceImpl space) {
            this.id = id;
            this.polling = polling;
            this.template = template;
            this.space = space;
        }

        void start() throws Exception {
            if (!polling) {
                space.notify(template, null, this, Lease.FOREVER, null);
                return;
            }
            Thread thread = new Thread(() -> {
                while (running) {
                    try {
                        if (space.read(template, null, RECEIVE_TIMEOUT, true) != null)
                            processed.incrementAndGet();
                    } catch (Exception e) {
                        if (!running)
                            return;
                        failed.incrementAndGet();
                        try {
                            Thread.sleep(RECEIVE_TIMEOUT);
                        } catch (InterruptedException stop) {
                            return;
                        }
                    }
                }
            }, "polling container " + id);
            thread.setDaemon(true);
            thread.start();
        }

        public void notify(RemoteEvent event) {
            if (running)
                processed.incrementAndGet();
        }
    }
}
