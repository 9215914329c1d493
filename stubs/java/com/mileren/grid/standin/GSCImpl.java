/* Part of the stand-in grid (a host program the console runs against; not served by any registry): its GSCs. */
package com.mileren.grid.standin;

import com.mileren.grid.gsc.GSC;
import com.mileren.internal.os.OSDetails;
import com.mileren.server.space.SpaceContainerImpl;
import com.mileren.server.space.SpaceImpl;
import com.mileren.start.SystemLocations;
import com.sun.net.httpserver.HttpServer;
import com.torvelio.core.IJSpace;
import com.torvelio.core.admin.ContainerConfig;
import com.torvelio.core.client.SpaceURL;
import com.torvelio.core.client.SpaceURLParser;
import com.torvelio.kernel.JSpaceUtilities;
import com.torvelio.lookup.entry.ClusterName;
import com.torvelio.lookup.entry.ContainerName;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

import net.jini.core.entry.Entry;
import net.jini.core.lookup.ServiceID;
import net.jini.core.lookup.ServiceRegistration;
import net.jini.id.Uuid;
import net.jini.id.UuidFactory;
import net.jini.lookup.entry.Name;

import org.jini.rio.core.ServiceBeanInstance;
import org.jini.rio.core.ServiceElement;
import org.jini.rio.core.provision.ServiceRecord;
import org.jini.rio.cybernode.CybernodeAdmin;
import org.jini.rio.entry.ApplianceInfo;
import org.jini.rio.opstring.OpStringLoader;
import org.openspaces.core.space.SpaceServiceDetails;
import org.openspaces.pu.container.jee.JeeServiceDetails;
import org.openspaces.pu.container.jee.stats.WebRequestsServiceMonitors;
import org.openspaces.pu.container.servicegrid.PUMonitors;
import org.openspaces.pu.container.servicegrid.PUServiceBean;

/**
 * A grid service container: runs the processing unit instances the GSM places on it. An instance
 * reads its PU's descriptor (pu.xml, in OpStringLoader's format, in the PU's folder as the GSM
 * serves it, or in a local folder named by the "pu" parameter); the parameters of its first service,
 * overridden by the deployment's, say what it runs: "space" makes it run an embedded space, named by
 * the value or, when that is empty, after the deployment's element. The space runs in a container of
 * its own, both registered in the lookup service; with cluster parameters it is member id (its
 * partition) and backup_id (0 for the primary) of the cluster, by the instance's place in it. The
 * bean-level properties "space/gs.space.url.arg.X" become attribute X of its URL, and the other
 * "space/K" properties its settings K. The space is secured (it asks for a login) in a secured grid or
 * with the deployment's "secured" parameter; its container is also bound by name in the grid's RMI
 * registry. A "web" parameter (a folder) makes it a web application
 * serving that folder's files, counting the requests. Event containers and remote services: see PUServices.
 * An "sla" parameter holds the instance's SLA thresholds, which the GSM watches (GSMImpl.slaThresholds).
 */
class GSCImpl extends GridService implements GSC {

    private final List<PUInstance> instances = new ArrayList<PUInstance>();
    private boolean terminated;

    GSCImpl(StandInGrid grid, int agentId, String[] zones) {
        super(grid, "gsc", agentId, zones);
    }

    @Override
    Admin createAdmin() {
        return new GSCAdmin();
    }

    @Override
    synchronized void terminate() {
        terminated = true;
        for (PUInstance instance : new ArrayList<PUInstance>(instances))
            discard(instance);
        super.terminate();
    }

    public Uuid getInstantiatorUuid() throws RemoteException {
        return uuid;
    }

    public synchronized ServiceRecord[] getServiceRecords(int filter) throws RemoteException {
        ServiceRecord[] records = new ServiceRecord[instances.size()];
        OSDetails os = OSDetails.local();
        for (int i = 0; i < records.length; i++)
            records[i] = new ServiceRecord(instances.get(i).id, instances.get(i).element, instances.get(i).instanceId,
                    os.getHostName(), os.getHostAddress());
        return records;
    }

    synchronized List<PUInstance> instances() {
        return new ArrayList<PUInstance>(instances);
    }

    @Override
    synchronized String processingUnits() {
        StringBuilder text = new StringBuilder();
        for (PUInstance instance : instances)
            text.append(instance.element).append(" [").append(instance.instanceId).append("] ").append(instance.id).append('\n');
        return text.toString();
    }

    /** Starts instance number instanceId (1-based) of the element here and registers it in the lookup service. */
    synchronized PUInstance instantiate(ServiceElement element, int instanceId) throws Exception {
        if (terminated)
            throw new IllegalStateException(label() + " has stopped");
        Map<String, Object> parameters = new LinkedHashMap<String, Object>(puParameters(element));
        parameters.putAll(element.getServiceBeanConfig().getParameters());
        PUInstance instance = new PUInstance(element, instanceId);
        instance.proxy = UnicastRemoteObject.exportObject(instance, 0);
        instances.add(instance);
        try {
            if (parameters.containsKey("space"))
                instance.startSpace(parameters);
            if (parameters.containsKey("web"))
                instance.startWeb(new File(parameters.get("web").toString()));
            instance.services = new PUServices(parameters, instance.space);
            instance.sla = GSMImpl.slaThresholds(parameters.get("sla"));
            instance.registration = grid.register(new ServiceID(instance.id.getMostSignificantBits(),
                            instance.id.getLeastSignificantBits()), instance.proxy,
                    new Entry[]{new Name(element.getName()), new ApplianceInfo(OSDetails.local().getHostName())});
        } catch (Exception e) {
            discard(instance);
            throw e;
        }
        log("Instantiated " + element + " [" + instanceId + "] as " + instance.id);
        return instance;
    }

    synchronized void discard(PUInstance instance) {
        if (!instances.remove(instance))
            return;
        if (instance.container != null) {
            grid.unregister(instance.spaceRegistration);
            grid.unregister(instance.containerRegistration);
            try {
                // a relocated instance may have bound its new container under the name already
                if (instance.container.getStub().equals(grid.rmiRegistry.lookup(instance.container.getName())))
                    grid.rmiRegistry.unbind(instance.container.getName());
            } catch (Exception e) {
                log("Unbinding container " + instance.container.getName() + " failed: " + e);
            }
            try {
                if (instance.space != null)
                    instance.container.destroySpace(instance.space.getName());
                instance.container.shutdown();
            } catch (Exception e) {
                log("Stopping container " + instance.container.getName() + " failed: " + e);
            }
        }
        if (instance.web != null)
            instance.web.stop(0);
        if (instance.services != null)
            instance.services.stop();
        grid.unregister(instance.registration);
        try {
            UnicastRemoteObject.unexportObject(instance, true);
        } catch (RemoteException e) {
            log("Unexporting " + instance.id + " failed: " + e);
        }
        log("Discarded " + instance.element + " [" + instance.instanceId + "] " + instance.id);
    }

    /** The parameters of the first service in the PU's descriptor. */
    private Map<String, Object> puParameters(ServiceElement element) throws Exception {
        Object pu = element.getServiceBeanConfig().getParameters().get("pu");
        if (pu == null)
            throw new IllegalArgumentException(element + " names no processing unit (parameter \"pu\")");
        File folder = new File(pu.toString());
        URL descriptor = folder.isDirectory() ? new File(folder, "pu.xml").toURI().toURL()
                : new URL(new URL(grid.gsm.deployURL), pu + "/pu.xml");
        return new OpStringLoader(null).parseOperationalString(descriptor)[0].getServices()[0]
                .getServiceBeanConfig().getParameters();
    }

    /** A processing unit instance running in this GSC. */
    class PUInstance implements PUServiceBean {
        final Uuid id = UuidFactory.generate();
        final ServiceElement element;
        final int instanceId;
        Remote proxy;
        ServiceRegistration registration;
        SpaceContainerImpl container;
        SpaceImpl space;
        ServiceID spaceID;
        ServiceRegistration containerRegistration;
        ServiceRegistration spaceRegistration;
        HttpServer web;
        /** Web requests: total, active, total time (ms). */
        final AtomicLong[] webRequests = {new AtomicLong(), new AtomicLong(), new AtomicLong()};
        PUServices services;
        final long started = System.currentTimeMillis();
        /** SLA thresholds by measure, and the measures past their threshold now (the GSM's). */
        Map<String, Double> sla = Map.of();
        final Set<String> slaPassed = new HashSet<String>();

        PUInstance(ServiceElement element, int instanceId) {
            this.element = element;
            this.instanceId = instanceId;
        }

        void startSpace(Map<String, Object> parameters) throws Exception {
            String name = parameters.get("space").toString().trim().isEmpty() ? element.getName() : parameters.get("space").toString().trim();
            boolean clustered = parameters.containsKey("cluster.total_members") || parameters.containsKey("cluster.schema");
            int backups = GSMImpl.intParameter(parameters, "cluster.number_of_backups", 0);
            int partitions = GSMImpl.intParameter(parameters, "cluster.total_members", element.getPlanned() / (backups + 1));
            int id = (instanceId - 1) / (backups + 1) + 1;
            int backupId = (instanceId - 1) % (backups + 1);
            String host = OSDetails.local().getHostName();
            String containerName = name + "_container" + (clustered ? id + (backupId > 0 ? "_" + backupId : "") : "");
            StringBuilder url = new StringBuilder("jini://*/" + containerName + "/" + name + "?groups=" + String.join(",", grid.groups)
                    + "&locators=" + grid.getLocators() + "&machineHostname=" + host
                    + (grid.secured || Boolean.TRUE.equals(parameters.get("secured")) ? "&secured=true" : ""));
            if (clustered)
                url.append("&total_members=").append(partitions).append(',').append(backups).append("&id=").append(id)
                        .append(backupId > 0 ? "&backup_id=" + backupId : "")
                        .append(parameters.containsKey("cluster.schema") ? "&cluster_schema=" + parameters.get("cluster.schema") : "");
            Properties settings = new Properties();
            for (Map.Entry<String, Object> parameter : parameters.entrySet()) {
                if (!parameter.getKey().startsWith("space/"))
                    continue;
                String key = parameter.getKey().substring("space/".length());
                if (key.startsWith("gs.space.url.arg."))
                    url.append('&').append(key.substring("gs.space.url.arg.".length())).append('=').append(parameter.getValue());
                else
                    settings.setProperty(key, String.valueOf(parameter.getValue()));
            }
            ContainerConfig config = new ContainerConfig(containerName, host, true, true);
            config.homeDir = SystemLocations.singleton().home().toString();
            config.lookupGroups = String.join(",", grid.groups);
            container = new SpaceContainerImpl(config, true, true);
            space = container.createSpace(SpaceURLParser.parseURL(url.toString()), settings);
            space.setPid(pid);
            IJSpace spaceProxy = space.getProxy(true);
            spaceID = JSpaceUtilities.getSpaceServiceID(spaceProxy);
            Entry hostEntry = new ApplianceInfo(host);
            Uuid containerID = UuidFactory.generate();
            containerRegistration = grid.register(new ServiceID(containerID.getMostSignificantBits(),
                    containerID.getLeastSignificantBits()), container.getStub(),
                    new Entry[]{new Name(containerName), hostEntry});
            spaceRegistration = grid.register(spaceID, spaceProxy, new Entry[]{new Name(name), new ContainerName(containerName),
                    new ClusterName(clustered ? name : "NONE"), hostEntry});
            grid.rmiRegistry.rebind(containerName, container.getStub());
            log("Started space " + spaceProxy.getURL() + " (" + space.getSpaceMode() + ")");
        }

        GSCImpl gsc() {
            return GSCImpl.this;
        }

        ServiceBeanInstance beanInstance() {
            return new ServiceBeanInstance(id, element.getServiceBeanConfig(), proxy, OSDetails.local().getHostAddress());
        }

        /** Serves the files of the folder (index.html for the folder itself) at /<element name>/ on a port of its own. */
        void startWeb(File folder) throws IOException {
            String context = "/" + element.getName();
            web = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
            web.createContext(context, exchange -> {
                long start = System.currentTimeMillis();
                webRequests[1].incrementAndGet();
                String path = exchange.getRequestURI().getPath().substring(context.length()).replaceFirst("^/", "");
                File file = new File(folder, path.isEmpty() ? "index.html" : path);
                byte[] body = file.isFile() && file.getCanonicalPath().startsWith(folder.getCanonicalPath())
                        ? Files.readAllBytes(file.toPath()) : null;
                exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
                if (body != null)
                    exchange.getResponseBody().write(body);
                exchange.close();
                webRequests[1].decrementAndGet();
                webRequests[0].incrementAndGet();
                webRequests[2].addAndGet(System.currentTimeMillis() - start);
            });
            web.start();
        }

        public Object[] listServiceDetails() throws RemoteException {
            List<Object> details = new ArrayList<Object>();
            if (space != null) {
                SpaceURL url = space.getProxy(false).getURL();
                details.add(new SpaceServiceDetails(space.getName(), "embedded", space.getName(), url.getURL(),
                        space.getName(), url.getURL(), container.getName(), spaceID, space.getConfig().isClustered()));
            }
            if (web != null) {
                String address = "localhost:" + web.getAddress().getPort() + "/" + element.getName();
                details.add(new JeeServiceDetails(id.toString(), "web", address, address, "localhost",
                        web.getAddress().getPort(), -1, -1, "/" + element.getName(), false));
            }
            if (services != null)
                services.addDetails(details);
            return details.toArray();
        }

        public SpaceURL[] listSpacesURLs() throws RemoteException {
            return space == null ? new SpaceURL[0] : new SpaceURL[]{space.getProxy(false).getURL()};
        }

        public PUMonitors getPUMonitors() throws RemoteException {
            List<Object> monitors = new ArrayList<Object>();
            if (web != null)
                monitors.add(new WebRequestsServiceMonitors(webRequests[0].get(), webRequests[1].get(), webRequests[2].get()));
            if (services != null)
                services.addMonitors(monitors);
            return new PUMonitors(monitors.toArray());
        }
    }

    class GSCAdmin extends Admin implements CybernodeAdmin {
    }
}
