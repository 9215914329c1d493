/* Part of the stand-in grid (a host program the console runs against; not served by any registry): its GSM. */
package com.mileren.grid.standin;

import com.mileren.grid.gsm.GSM;
import com.mileren.grid.gsm.PUDetails;
import com.mileren.grid.gsm.PUsDetails;
import com.mileren.start.SystemLocations;
import com.sun.jini.landlord.Landlord;
import com.sun.jini.landlord.LandlordLease;
import com.sun.jini.landlord.LandlordUtil;
import com.sun.jini.landlord.LocalLandlord;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.lang.management.MemoryUsage;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileVisitOption;
import java.nio.file.Files;
import java.nio.file.Path;
import java.rmi.MarshalledObject;
import java.rmi.NoSuchObjectException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.jini.core.event.EventRegistration;
import net.jini.core.event.RemoteEventListener;
import net.jini.core.event.UnknownEventException;
import net.jini.core.lease.Lease;
import net.jini.core.lease.UnknownLeaseException;
import net.jini.core.lookup.ServiceID;
import net.jini.id.Uuid;
import net.jini.id.UuidFactory;

import org.jini.rio.core.OperationalString;
import org.jini.rio.core.OperationalStringException;
import org.jini.rio.core.OperationalStringManager;
import org.jini.rio.core.ServiceBeanInstance;
import org.jini.rio.core.ServiceElement;
import org.jini.rio.core.ServiceProvisionListener;
import org.jini.rio.event.EventDescriptor;
import org.jini.rio.event.RemoteServiceEvent;
import org.jini.rio.monitor.ProvisionMonitorAdmin;
import org.jini.rio.monitor.ProvisionMonitorEvent;

/**
 * The grid service manager: keeps the deployments it is given and places each instance of their
 * dynamic elements on a GSC that fits (the element's zones, max-instances-per-vm, -per-machine and
 * -per-zone, and never two instances of one partition in one GSC), the least used first. Instances
 * that fit nowhere wait for a GSC to start. It tells the deploy or relocate listener of each outcome,
 * sends ProvisionMonitorEvents to its registered listeners and serves the deploy folder over HTTP
 * (with "list-pu": one PU per line, each a folder holding a pu.xml). Every 2 s it checks the SLA
 * thresholds of the instances (see slaThresholds) and sends an SLA threshold event when a value
 * goes past its threshold and when it comes back.
 */
class GSMImpl extends GridService implements GSM {

    static final long PROVISION_EVENT_ID = 2764185076071141340L;
    static final long SLA_EVENT_ID = 4509876382616411426L;
    private static final long MAX_LEASE = 5 * 60 * 1000L;

    final String deployURL;
    private final HttpServer http;
    private final Map<String, Deployment> deployments = new LinkedHashMap<String, Deployment>();
    /** Runs every change of the deployments, one at a time. */
    private final ExecutorService provisioner = Executors.newSingleThreadExecutor(r -> daemon(r, "GSM provisioner"));
    /** Calls the listeners, in order, outside the GSM's lock. */
    private final ExecutorService notifier = Executors.newSingleThreadExecutor(r -> daemon(r, "GSM notifier"));
    private final ScheduledExecutorService slaWatch = Executors.newSingleThreadScheduledExecutor(r -> daemon(r, "GSM SLA watch"));
    private final Map<Uuid, EventListenerEntry> listeners = new ConcurrentHashMap<Uuid, EventListenerEntry>();
    private final EventLandlord landlord = new EventLandlord();
    private Landlord landlordProxy;

    GSMImpl(StandInGrid grid, int agentId) throws IOException {
        super(grid, "gsm", agentId, null);
        http = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        http.createContext("/", this::serve);
        http.start();
        deployURL = "http://localhost:" + http.getAddress().getPort() + "/";
    }

    private static Thread daemon(Runnable runnable, String name) {
        Thread thread = new Thread(runnable, name);
        thread.setDaemon(true);
        return thread;
    }

    @Override
    void start() throws RemoteException {
        landlordProxy = (Landlord) UnicastRemoteObject.exportObject(landlord, 0);
        super.start();
        slaWatch.scheduleWithFixedDelay(this::checkSLAs, 2, 2, TimeUnit.SECONDS);
    }

    @Override
    void terminate() {
        super.terminate();
        http.stop(0);
        provisioner.shutdownNow();
        slaWatch.shutdownNow();
        notifier.shutdown();
        try {
            UnicastRemoteObject.unexportObject(landlord, true);
            for (Deployment deployment : deployments.values())
                UnicastRemoteObject.unexportObject(deployment, true);
        } catch (NoSuchObjectException e) {
            log("Unexporting failed: " + e);
        }
    }

    @Override
    Admin createAdmin() {
        return new GSMAdmin();
    }

    // ---------------------------------------------------------------- remote calls

    public boolean isManaging() throws RemoteException {
        return true;
    }

    public synchronized PUsDetails getPUsDetails() throws RemoteException {
        List<PUDetails> details = new ArrayList<PUDetails>();
        for (Deployment deployment : deployments.values()) {
            ServiceElement[] services = deployment.opString.getServices();
            Map<String, Object> parameters = services.length == 0 ? Map.of() : services[0].getServiceBeanConfig().getParameters();
            int planned = 0;
            for (ServiceElement element : services)
                planned += element.getPlanned();
            details.add(new PUDetails(deployment.opString.getName(), intParameter(parameters, "cluster.total_members", planned),
                    intParameter(parameters, "cluster.number_of_backups", 0)));
        }
        return new PUsDetails(details.toArray(new PUDetails[0]));
    }

    public void relocate(String opStringName, ServiceID instanceServiceID, ServiceID gscServiceID,
                         ServiceProvisionListener listener) throws RemoteException {
        try {
            relocate(deployment(opStringName), toUuid(instanceServiceID), gscServiceID == null ? null : toUuid(gscServiceID), listener);
        } catch (OperationalStringException e) {
            throw new RemoteException(e.getMessage(), e);
        }
    }

    public EventRegistration register(EventDescriptor descriptor, RemoteEventListener listener, MarshalledObject handback,
                                      long duration) throws UnknownEventException, RemoteException {
        long eventID = descriptor.eventID;
        if (eventID != PROVISION_EVENT_ID && eventID != SLA_EVENT_ID)
            throw new UnknownEventException("No " + descriptor + " events here");
        Uuid cookie = UuidFactory.generate();
        long expiration = System.currentTimeMillis() + grant(duration);
        listeners.put(cookie, new EventListenerEntry(eventID, listener, handback, expiration));
        log("Registered a listener for " + descriptor);
        return new EventRegistration(eventID, proxy, new LandlordLease(cookie, landlordProxy, uuid, expiration), 0);
    }

    private static long grant(long duration) {
        return duration < 0 || duration > MAX_LEASE ? MAX_LEASE : duration;
    }

    private static Uuid toUuid(ServiceID id) {
        return UuidFactory.create(id.getMostSignificantBits(), id.getLeastSignificantBits());
    }

    private synchronized Deployment deployment(String name) throws OperationalStringException {
        Deployment deployment = deployments.get(name);
        if (deployment == null)
            throw new OperationalStringException("No deployment named " + name);
        return deployment;
    }

    /** Runs the change on the provisioner and waits for it. */
    private <T> T await(Callable<T> change) throws OperationalStringException, RemoteException {
        try {
            return provisioner.submit(change).get();
        } catch (ExecutionException e) {
            if (e.getCause() instanceof OperationalStringException)
                throw (OperationalStringException) e.getCause();
            throw new RemoteException("The GSM failed", e.getCause());
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new RemoteException("Interrupted", e);
        }
    }

    // ---------------------------------------------------------------- deployments

    private synchronized Map<String, Object> deploy(OperationalString opString, ServiceProvisionListener listener)
            throws OperationalStringException, RemoteException {
        if (deployments.containsKey(opString.getName()))
            throw new OperationalStringException(opString.getName() + " is already deployed");
        add(opString, listener);
        return new LinkedHashMap<String, Object>();
    }

    /** Keeps the deployment (and its nested ones not deployed yet) and has its instances placed. */
    private void add(OperationalString opString, ServiceProvisionListener listener) throws RemoteException {
        for (OperationalString nested : opString.getNestedOperationalStrings())
            if (!deployments.containsKey(nested.getName()))
                add(nested, listener);
        final Deployment deployment = new Deployment(opString);
        deployment.proxy = UnicastRemoteObject.exportObject(deployment, 0);
        deployments.put(opString.getName(), deployment);
        opString.setDeployed(1);
        log("Deployed " + opString.getName());
        fire(6, opString.getName(), opString, null, null);
        provisioner.execute(() -> {
            synchronized (GSMImpl.this) {
                if (deployments.get(opString.getName()) == deployment)
                    place(deployment, listener, true);
            }
        });
    }

    private synchronized boolean undeploy(String name) throws OperationalStringException {
        remove(deployment(name));
        return true;
    }

    private void remove(Deployment deployment) {
        String name = deployment.opString.getName();
        deployments.remove(name);
        for (GSCImpl.PUInstance[] slots : deployment.slots.values())
            for (GSCImpl.PUInstance instance : slots)
                if (instance != null)
                    instance.gsc().discard(instance);
        try {
            UnicastRemoteObject.unexportObject(deployment, true);
        } catch (NoSuchObjectException e) {
            log("Unexporting the manager of " + name + " failed: " + e);
        }
        deployment.opString.setDeployed(0);
        log("Undeployed " + name);
        fire(7, name, deployment.opString, null, null);
        for (OperationalString nested : deployment.opString.getNestedOperationalStrings())
            if (deployments.containsKey(nested.getName()))
                remove(deployments.get(nested.getName()));
    }

    /** Replaces the deployment's elements by the new ones of the same name, resizing their instances. */
    private synchronized Map<String, Object> update(Deployment deployment, OperationalString opString)
            throws OperationalStringException {
        String name = deployment.opString.getName();
        if (!name.equals(opString.getName()))
            throw new OperationalStringException("Cannot update " + name + " with " + opString.getName());
        Set<String> names = new HashSet<String>();
        for (ServiceElement element : opString.getServices())
            names.add(element.getName());
        for (ServiceElement old : deployment.opString.getServices()) {
            if (!names.contains(old.getName())) {
                GSCImpl.PUInstance[] slots = deployment.slots.remove(old.getName());
                for (int i = 0; slots != null && i < slots.length; i++)
                    if (slots[i] != null)
                        slots[i].gsc().discard(slots[i]);
                fire(5, name, null, old, null);
            }
        }
        deployment.opString = opString;
        opString.setDeployed(1);
        for (ServiceElement element : opString.getServices()) {
            GSCImpl.PUInstance[] old = deployment.slots.get(element.getName());
            if (element.getProvisionType() == 1) {
                GSCImpl.PUInstance[] slots = new GSCImpl.PUInstance[element.getPlanned()];
                for (int i = 0; old != null && i < old.length; i++) {
                    if (i < slots.length)
                        slots[i] = old[i];
                    else if (old[i] != null)
                        old[i].gsc().discard(old[i]);
                }
                deployment.slots.put(element.getName(), slots);
            }
            fire(old == null ? 4 : 1, name, null, element, null);
        }
        log("Updated " + name);
        place(deployment, null, true);
        fire(8, name, opString, null, null);
        return new LinkedHashMap<String, Object>();
    }

    private void relocate(final Deployment deployment, Uuid instanceID, Uuid gscUuid, final ServiceProvisionListener listener)
            throws OperationalStringException {
        final GSCImpl.PUInstance instance;
        GSCImpl target = null;
        synchronized (this) {
            instance = deployment.find(instanceID);
            if (instance == null)
                throw new OperationalStringException("No instance " + instanceID + " in " + deployment.opString.getName());
            for (GSCImpl gsc : grid.gsa.gscs())
                if (gsc.uuid.equals(gscUuid))
                    target = gsc;
            if (gscUuid != null && target == null)
                throw new OperationalStringException("No GSC with instantiator id " + gscUuid);
        }
        final GSCImpl to = target;
        provisioner.execute(() -> {
            synchronized (GSMImpl.this) {
                ServiceElement element = deployment.element(instance.element.getName());
                int slot = instance.instanceId - 1;
                boolean current = element != null && deployment.slots.get(element.getName()) != null
                        && deployment.slots.get(element.getName()).length > slot && deployment.slots.get(element.getName())[slot] == instance;
                GSCImpl gsc = !current ? null : to != null ? to : choose(deployment, element, slot, instance, instance.gsc());
                if (gsc == null || !fits(deployment, element, slot, gsc, instance)) {
                    log("Cannot relocate " + instance.element + " [" + instance.instanceId + "]");
                    tell(listener, l -> l.failed(instance.element, false));
                    return;
                }
                log("Relocating " + element + " [" + instance.instanceId + "] from " + instance.gsc().label() + " to " + gsc.label());
                instance.gsc().discard(instance);
                deployment.slots.get(element.getName())[slot] = null;
                provision(deployment, element, slot, gsc, listener);
            }
        });
    }

    /** Places the instances of the GSC that left elsewhere, or leaves them waiting. */
    void gscRemoved(GSCImpl gsc) throws Exception {
        await(() -> {
            synchronized (GSMImpl.this) {
                for (Deployment deployment : deployments.values()) {
                    for (ServiceElement element : deployment.opString.getServices()) {
                        GSCImpl.PUInstance[] slots = deployment.slots.get(element.getName());
                        for (int i = 0; slots != null && i < slots.length; i++) {
                            if (slots[i] != null && slots[i].gsc() == gsc) {
                                gsc.discard(slots[i]);
                                fire(12, deployment.opString.getName(), null, element, slots[i].beanInstance());
                                slots[i] = null;
                            }
                        }
                    }
                    place(deployment, null, false);
                }
                return null;
            }
        });
    }

    /** Places the waiting instances that the new GSC lets in. */
    void gscAdded(GSCImpl gsc) throws Exception {
        await(() -> {
            synchronized (GSMImpl.this) {
                for (Deployment deployment : deployments.values())
                    place(deployment, null, false);
                return null;
            }
        });
    }

    // ---------------------------------------------------------------- placement

    /** Places every empty slot it can; report: tell of the slots no GSC fits. */
    private void place(Deployment deployment, ServiceProvisionListener listener, boolean report) {
        for (ServiceElement element : deployment.opString.getServices()) {
            GSCImpl.PUInstance[] slots = deployment.slots.get(element.getName());
            for (int i = 0; slots != null && i < slots.length; i++) {
                if (slots[i] != null)
                    continue;
                GSCImpl gsc = choose(deployment, element, i, null, null);
                if (gsc != null) {
                    provision(deployment, element, i, gsc, listener);
                } else if (report) {
                    log("No GSC fits " + element + " [" + (i + 1) + "]; it waits for one");
                    tell(listener, l -> l.failed(element, true));
                    fire(12, deployment.opString.getName(), null, element, null);
                }
            }
        }
    }

    private void provision(Deployment deployment, ServiceElement element, int slot, GSCImpl gsc, ServiceProvisionListener listener) {
        try {
            GSCImpl.PUInstance instance = gsc.instantiate(element, slot + 1);
            deployment.slots.get(element.getName())[slot] = instance;
            ServiceBeanInstance bean = instance.beanInstance();
            tell(listener, l -> l.succeeded(bean));
            fire(11, deployment.opString.getName(), deployment.opString, element, bean);
        } catch (Exception e) {
            log("Instantiating " + element + " [" + (slot + 1) + "] on " + gsc.label() + " failed: " + e);
            tell(listener, l -> l.failed(element, false));
            fire(12, deployment.opString.getName(), null, element, null);
        }
    }

    /** The least used GSC (other than avoid) where the slot fits, or null. */
    private GSCImpl choose(Deployment deployment, ServiceElement element, int slot, GSCImpl.PUInstance moving, GSCImpl avoid) {
        GSCImpl best = null;
        for (GSCImpl gsc : grid.gsa.gscs())
            if (gsc != avoid && fits(deployment, element, slot, gsc, moving)
                    && (best == null || gsc.instances().size() < best.instances().size()))
                best = gsc;
        return best;
    }

    /** Whether slot (0-based) of the element may run on the GSC, not counting the moving instance. */
    private boolean fits(Deployment deployment, ServiceElement element, int slot, GSCImpl gsc, GSCImpl.PUInstance moving) {
        Map<String, Object> parameters = element.getServiceBeanConfig().getParameters();
        Object zones = parameters.get("zones");
        Set<String> gscZones = new HashSet<String>(gsc.zones == null ? List.of() : Arrays.asList(gsc.zones));
        if (zones != null) {
            List<String> wanted = zones instanceof String[] ? Arrays.asList((String[]) zones) : Arrays.asList(zones.toString().split("\\s*,\\s*"));
            if (wanted.stream().noneMatch(gscZones::contains))
                return false;
        }
        int backups = intParameter(parameters, "cluster.number_of_backups", 0);
        int inGsc = 0;
        int onMachine = 0;
        Map<String, Integer> inZone = new LinkedHashMap<String, Integer>();
        for (GSCImpl.PUInstance other : deployment.slots.get(element.getName())) {
            if (other == null || other == moving)
                continue;
            // all the GSCs of this process run on one machine
            onMachine++;
            if (other.gsc() == gsc) {
                inGsc++;
                if (backups > 0 && (other.instanceId - 1) / (backups + 1) == slot / (backups + 1))
                    return false;
            }
            for (String zone : other.gsc().zones == null ? new String[0] : other.gsc().zones)
                inZone.merge(zone, 1, Integer::sum);
        }
        if (inGsc >= intParameter(parameters, "max-instances-per-vm", Integer.MAX_VALUE)
                || onMachine >= intParameter(parameters, "max-instances-per-machine", Integer.MAX_VALUE))
            return false;
        if (parameters.get("max-instances-per-zone") instanceof Map)
            for (Map.Entry<?, ?> limit : ((Map<?, ?>) parameters.get("max-instances-per-zone")).entrySet())
                if (gscZones.contains(limit.getKey())
                        && inZone.getOrDefault(limit.getKey(), 0) >= Integer.parseInt(limit.getValue().toString()))
                    return false;
        return true;
    }

    static int intParameter(Map<String, Object> parameters, String name, int defaultValue) {
        Object value = parameters.get(name);
        return value == null || value.toString().trim().isEmpty() ? defaultValue : Integer.parseInt(value.toString().trim());
    }

    // ---------------------------------------------------------------- listeners and events

    private interface ListenerCall {
        void call(ServiceProvisionListener listener) throws RemoteException;
    }

    private void tell(ServiceProvisionListener listener, ListenerCall call) {
        if (listener != null)
            notifier.execute(() -> {
                try {
                    call.call(listener);
                } catch (Exception e) {
                    log("Telling a provision listener failed: " + e);
                }
            });
    }

    /** Sends a ProvisionMonitorEvent of the action to every registered provision listener. */
    private void fire(int action, String opStringName, OperationalString opString, ServiceElement element,
                      ServiceBeanInstance instance) {
        send(PROVISION_EVENT_ID, registration -> new ProvisionMonitorEvent(proxy, registration.eventID, ++registration.sequence,
                registration.handback, action, opStringName, opString, element, instance));
    }

    /** Sends the event made for each listener registered for the event id. */
    private void send(long eventID, Function<EventListenerEntry, RemoteServiceEvent> events) {
        long now = System.currentTimeMillis();
        for (Map.Entry<Uuid, EventListenerEntry> entry : listeners.entrySet()) {
            final EventListenerEntry registration = entry.getValue();
            if (registration.expiration < now) {
                listeners.remove(entry.getKey());
                continue;
            }
            if (registration.eventID != eventID)
                continue;
            final RemoteServiceEvent event = events.apply(registration);
            notifier.execute(() -> {
                try {
                    registration.listener.notify(event);
                } catch (UnknownEventException | NoSuchObjectException | java.rmi.ConnectException e) {
                    listeners.remove(entry.getKey());
                } catch (RemoteException e) {
                    log("Sending an event failed: " + e);
                }
            });
        }
    }

    /**
     * The SLA thresholds of an "sla" parameter: "heap=P" and "cpu=P", separated by commas or blanks,
     * each a per cent (may have decimals) of the instance's JVM heap in use (of its maximum) or CPU load.
     */
    static Map<String, Double> slaThresholds(Object sla) {
        Map<String, Double> thresholds = new LinkedHashMap<String, Double>();
        for (String threshold : sla == null || sla.toString().isBlank() ? new String[0] : sla.toString().trim().split("[,\\s]+")) {
            String[] kv = threshold.split("=");
            if (kv.length != 2 || !kv[0].matches("heap|cpu"))
                throw new IllegalArgumentException("SLA threshold " + threshold + " is not heap=<per cent> or cpu=<per cent>");
            thresholds.put(kv[0], Double.valueOf(kv[1]));
        }
        return thresholds;
    }

    /** Measures each instance's thresholds and tells the SLA listeners of each value that went past one or came back. */
    private synchronized void checkSLAs() {
        MemoryUsage heap = ManagementFactory.getMemoryMXBean().getHeapMemoryUsage();
        double heapUse = heap.getUsed() * 100D / (heap.getMax() > 0 ? heap.getMax() : heap.getCommitted());
        double cpu = ((com.sun.management.OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean()).getProcessCpuLoad() * 100;
        for (Deployment deployment : deployments.values())
            for (GSCImpl.PUInstance[] slots : deployment.slots.values())
                for (GSCImpl.PUInstance instance : slots)
                    // from 5 s after its start, so that its event finds the instance known to the listeners
                    if (instance != null && System.currentTimeMillis() - instance.started > 5000)
                        checkSLAs(instance, heapUse, cpu);
    }

    private void checkSLAs(GSCImpl.PUInstance instance, double heapUse, double cpu) {
        for (Map.Entry<String, Double> threshold : instance.sla.entrySet()) {
            double value = threshold.getKey().equals("heap") ? heapUse : cpu;
            boolean passed = value > threshold.getValue();
            if (passed ? instance.slaPassed.add(threshold.getKey()) : instance.slaPassed.remove(threshold.getKey())) {
                String text = String.format("%s [%d]: %s %.1f%% %s threshold of %s%%", instance.element.getName(), instance.instanceId,
                        threshold.getKey(), value, passed ? "went past its" : "came back under its", threshold.getValue());
                log("SLA: " + text);
                send(SLA_EVENT_ID, registration -> new SLAThresholdEvent(instance.proxy, ++registration.sequence, registration.handback, text));
            }
        }
    }

    /** An SLA threshold event of an instance (its source); its text says which value went past or came back. */
    static final class SLAThresholdEvent extends RemoteServiceEvent {
        private static final long serialVersionUID = 1L;
        private final String text;

        SLAThresholdEvent(Object source, long seqNum, MarshalledObject handback, String text) {
            super(source, SLA_EVENT_ID, seqNum, handback);
            this.text = text;
        }

        @Override
        public String toString() {
            return text;
        }
    }

    private static final class EventListenerEntry {
        final long eventID;
        final RemoteEventListener listener;
        final MarshalledObject handback;
        volatile long expiration;
        long sequence;

        EventListenerEntry(long eventID, RemoteEventListener listener, MarshalledObject handback, long expiration) {
            this.eventID = eventID;
            this.listener = listener;
            this.handback = handback;
            this.expiration = expiration;
        }
    }

    /** Renews and cancels the leases of the event registrations. */
    private final class EventLandlord implements Landlord, LocalLandlord {

        public long renew(Uuid cookie, long duration) throws UnknownLeaseException {
            EventListenerEntry registration = listeners.get(cookie);
            if (registration == null || registration.expiration < System.currentTimeMillis()) {
                listeners.remove(cookie);
                throw new UnknownLeaseException("No event registration " + cookie);
            }
            long granted = grant(duration);
            registration.expiration = System.currentTimeMillis() + granted;
            return granted;
        }

        public void cancel(Uuid cookie) throws UnknownLeaseException {
            if (listeners.remove(cookie) == null)
                throw new UnknownLeaseException("No event registration " + cookie);
        }

        public Landlord.RenewResults renewAll(Uuid[] cookies, long[] durations) {
            return LandlordUtil.renewAll(this, cookies, durations);
        }

        public Map cancelAll(Uuid[] cookies) {
            return LandlordUtil.cancelAll(this, cookies);
        }
    }

    // ---------------------------------------------------------------- deploy folder

    private void serve(HttpExchange exchange) throws IOException {
        Path root = SystemLocations.singleton().deploy();
        String path = exchange.getRequestURI().getPath();
        byte[] body = null;
        if (path.equals("/list-pu")) {
            body = listPUs(root).getBytes(StandardCharsets.UTF_8);
        } else {
            Path file = root.resolve(path.substring(1)).normalize();
            if (file.startsWith(root) && Files.isRegularFile(file))
                body = Files.readAllBytes(file);
        }
        exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
        if (body != null)
            exchange.getResponseBody().write(body);
        exchange.close();
    }

    private static String listPUs(Path root) throws IOException {
        if (!Files.isDirectory(root))
            return "";
        try (Stream<Path> files = Files.walk(root, FileVisitOption.FOLLOW_LINKS)) {
            return files.filter(f -> f.getFileName().toString().equals("pu.xml") && !f.getParent().equals(root))
                    .map(f -> root.relativize(f.getParent()).toString().replace(File.separatorChar, '/') + "\n")
                    .sorted().collect(Collectors.joining());
        }
    }

    @Override
    synchronized String processingUnits() {
        StringBuilder text = new StringBuilder();
        for (Deployment deployment : deployments.values())
            for (Map.Entry<String, GSCImpl.PUInstance[]> element : deployment.slots.entrySet())
                for (int i = 0; i < element.getValue().length; i++)
                    text.append(deployment.opString.getName()).append('/').append(element.getKey()).append(" [").append(i + 1)
                            .append("] ").append(element.getValue()[i] == null ? "waiting" : "on " + element.getValue()[i].gsc().label())
                            .append('\n');
        return text.toString();
    }

    // ---------------------------------------------------------------- managers and admin

    /** One deployment: its elements' instances by slot (null while waiting), and its remote manager. */
    private final class Deployment implements OperationalStringManager {
        volatile OperationalString opString;
        final Map<String, GSCImpl.PUInstance[]> slots = new LinkedHashMap<String, GSCImpl.PUInstance[]>();
        Remote proxy;

        Deployment(OperationalString opString) {
            this.opString = opString;
            for (ServiceElement element : opString.getServices())
                if (element.getProvisionType() == 1)
                    slots.put(element.getName(), new GSCImpl.PUInstance[element.getPlanned()]);
        }

        ServiceElement element(String name) {
            for (ServiceElement element : opString.getServices())
                if (element.getName().equals(name))
                    return element;
            return null;
        }

        GSCImpl.PUInstance find(Uuid id) {
            for (GSCImpl.PUInstance[] instances : slots.values())
                for (GSCImpl.PUInstance instance : instances)
                    if (instance != null && instance.id.equals(id))
                        return instance;
            return null;
        }

        public OperationalString getOperationalString() throws RemoteException {
            return opString;
        }

        public boolean isManaging() throws RemoteException {
            return true;
        }

        public ServiceBeanInstance[] getServiceBeanInstances(ServiceElement sElem) throws OperationalStringException, RemoteException {
            synchronized (GSMImpl.this) {
                GSCImpl.PUInstance[] instances = slots.get(sElem.getName());
                if (instances == null)
                    throw new OperationalStringException("No dynamic element " + sElem.getName() + " in " + opString.getName());
                List<ServiceBeanInstance> beans = new ArrayList<ServiceBeanInstance>();
                for (GSCImpl.PUInstance instance : instances)
                    if (instance != null)
                        beans.add(instance.beanInstance());
                return beans.toArray(new ServiceBeanInstance[0]);
            }
        }

        public void relocate(ServiceBeanInstance instance, ServiceProvisionListener listener, Uuid instantiatorUuid)
                throws OperationalStringException, RemoteException {
            GSMImpl.this.relocate(this, instance.getServiceBeanID(), instantiatorUuid, listener);
        }

        public Map updateOperationalString(OperationalString opString) throws OperationalStringException, RemoteException {
            return await(() -> update(this, opString));
        }
    }

    class GSMAdmin extends Admin implements ProvisionMonitorAdmin {

        public Map deploy(OperationalString opString) throws OperationalStringException, RemoteException {
            return GSMImpl.this.deploy(opString, null);
        }

        public Map deploy(OperationalString opString, ServiceProvisionListener listener)
                throws OperationalStringException, RemoteException {
            return GSMImpl.this.deploy(opString, listener);
        }

        public boolean undeploy(String opStringName) throws OperationalStringException, RemoteException {
            return await(() -> GSMImpl.this.undeploy(opStringName));
        }

        public boolean hasDeployed(String opStringName) throws RemoteException {
            synchronized (GSMImpl.this) {
                return deployments.containsKey(opStringName);
            }
        }

        public OperationalStringManager getOperationalStringManager(String opStringName)
                throws OperationalStringException, RemoteException {
            return (OperationalStringManager) deployment(opStringName).proxy;
        }

        public OperationalStringManager[] getOperationalStringManagers() throws RemoteException {
            synchronized (GSMImpl.this) {
                List<OperationalStringManager> managers = new ArrayList<OperationalStringManager>();
                for (Deployment deployment : deployments.values())
                    managers.add((OperationalStringManager) deployment.proxy);
                return managers.toArray(new OperationalStringManager[0]);
            }
        }

        public String getDeployURL() throws RemoteException {
            return deployURL;
        }
    }
}
