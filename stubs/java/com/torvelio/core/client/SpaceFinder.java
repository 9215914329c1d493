/* Stand-in for the space API's space finder (not served by any registry); written from its callers. */
package com.torvelio.core.client;

import com.mileren.server.space.SpaceContainerImpl;
import com.mileren.server.space.SpaceImpl;
import com.mileren.start.SystemInfo;
import com.torvelio.core.IJSpace;
import com.torvelio.core.IJSpaceContainer;
import com.torvelio.core.NoSuchNameException;
import com.torvelio.core.admin.ContainerConfig;
import com.torvelio.core.admin.SpaceConfig;
import com.torvelio.kernel.JSpaceUtilities;
import com.torvelio.lookup.entry.ClusterName;
import com.torvelio.lookup.entry.ContainerName;

import java.io.IOException;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import net.jini.core.discovery.LookupLocator;
import net.jini.core.entry.Entry;
import net.jini.core.lookup.ServiceID;
import net.jini.core.lookup.ServiceRegistrar;
import net.jini.core.lookup.ServiceTemplate;
import net.jini.discovery.LookupDiscoveryManager;
import net.jini.id.Uuid;
import net.jini.id.UuidFactory;
import net.jini.lease.LeaseRenewalManager;
import net.jini.lookup.JoinManager;
import net.jini.lookup.entry.Name;

/**
 * Finds the space (or, for a URL without a space name, the container) a URL names.
 * jini://host/container/space asks the lookup services at the URL's "locators" attribute, the
 * system property com.gs.jini_lus.locators and the URL's host (unless "*"), retrying every half
 * second until the "timeout" attribute (ms, default 5000) runs out; "*" as container matches any.
 * java://host/container/space starts the space in this JVM (once; later finds return it), with
 * the URL's attributes as its cluster settings (see SpaceImpl); its container and spaces join the
 * lookup services of the URL's "groups" and "locators" attributes, else of the JVM's settings
 * (com.gs.jini_lus.groups, com.gs.jini_lus.locators), while this JVM runs. rmi://host[:port]/container[/space]
 * takes the container bound under its name in the RMI registry at host:port (default port 1099),
 * and from it the space's clustered proxy.
 */
public class SpaceFinder {

    private static final Map<String, SpaceContainerImpl> EMBEDDED = new HashMap<String, SpaceContainerImpl>();
    private static final Map<String, LookupDiscoveryManager> DISCOVERY = new HashMap<String, LookupDiscoveryManager>();
    private static final LeaseRenewalManager LEASES = new LeaseRenewalManager();

    public static Object find(String url) throws Exception {
        return find(SpaceURLParser.parseURL(url));
    }

    public static Object find(SpaceURL url) throws Exception {
        if (url.getProtocol().equals("java:"))
            return embedded(url);
        if (url.getProtocol().equals("rmi:")) {
            int colon = url.getHost().lastIndexOf(':');
            IJSpaceContainer container = (IJSpaceContainer) LocateRegistry.getRegistry(
                    colon < 0 ? url.getHost() : url.getHost().substring(0, colon),
                    colon < 0 ? Registry.REGISTRY_PORT : Integer.parseInt(url.getHost().substring(colon + 1)))
                    .lookup(url.getContainerName());
            return url.getSpaceName() == null ? container : container.getClusteredSpace(url.getSpaceName());
        }
        if (!url.getProtocol().equals("jini:"))
            throw new MalformedURLException("Protocol " + url.getProtocol() + " is not supported: " + url);
        List<LookupLocator> locators = locators(url);
        if (!url.getHost().equals("*"))
            locators.add(JSpaceUtilities.createLookupLocator(url.getHost()));
        if (locators.isEmpty())
            throw new MalformedURLException("No lookup locators for " + url + " (URL host, locators or com.gs.jini_lus.locators)");
        List<Entry> entries = new ArrayList<Entry>();
        // a space carries its container's ContainerName, a container only its Name
        if (!url.getContainerName().equals("*"))
            entries.add(url.getSpaceName() != null ? new ContainerName(url.getContainerName()) : new Name(url.getContainerName()));
        if (url.getSpaceName() != null)
            entries.add(new Name(url.getSpaceName()));
        ServiceTemplate template = new ServiceTemplate(null,
                new Class[]{url.getSpaceName() != null ? IJSpace.class : IJSpaceContainer.class}, entries.toArray(new Entry[0]));
        String timeout = url.getProperty("timeout");
        long deadline = System.currentTimeMillis() + (timeout == null ? 5000 : Long.parseLong(timeout));
        Exception failure = null;
        do {
            for (LookupLocator locator : locators) {
                try {
                    ServiceRegistrar registrar = locator.getRegistrar(2000);
                    Object found = registrar.lookup(template);
                    if (found != null)
                        return found;
                } catch (Exception e) {
                    failure = e;
                }
            }
            Thread.sleep(500);
        } while (System.currentTimeMillis() < deadline);
        NoSuchNameException notFound = new NoSuchNameException("Cannot find " + url + " through " + locators);
        if (failure != null)
            notFound.initCause(failure);
        throw notFound;
    }

    /** The lookup locators of the URL's "locators" attribute, else of the system property com.gs.jini_lus.locators. */
    private static List<LookupLocator> locators(SpaceURL url) throws MalformedURLException {
        List<LookupLocator> locators = new ArrayList<LookupLocator>();
        String configured = url.getProperty("locators");
        if (configured == null)
            configured = System.getProperty("com.gs.jini_lus.locators");
        if (configured != null)
            for (String locator : configured.split("[,;]"))
                if (locator.trim().length() > 0)
                    locators.add(JSpaceUtilities.createLookupLocator(locator.trim()));
        return locators;
    }

    private static synchronized Object embedded(SpaceURL url) throws Exception {
        SpaceContainerImpl container = EMBEDDED.get(url.getContainerName());
        if (container == null) {
            String[] groups = url.getProperty("groups") != null ? url.getProperty("groups").split(",")
                    : SystemInfo.singleton().lookup().groupsArray();
            ContainerConfig config = new ContainerConfig(url.getContainerName(), InetAddress.getLocalHost().getHostName(), true, false);
            config.homeDir = System.getProperty("user.dir");
            config.lookupGroups = groups == null ? "" : String.join(",", groups);
            container = new SpaceContainerImpl(config, false, true);
            EMBEDDED.put(url.getContainerName(), container);
            DISCOVERY.put(url.getContainerName(), new LookupDiscoveryManager(groups, locators(url).toArray(new LookupLocator[0]), null));
            Uuid id = UuidFactory.generate();
            join(url, container.getStub(), new ServiceID(id.getMostSignificantBits(), id.getLeastSignificantBits()),
                    new Entry[]{new Name(url.getContainerName())});
        }
        if (url.getSpaceName() == null)
            return container.getStub();
        for (String name : container.getSpaceNames())
            if (name.equals(url.getSpaceName()))
                return container.getClusteredSpace(name);
        SpaceImpl space = container.createSpace(url, new Properties());
        IJSpace proxy = space.getProxy(true);
        SpaceConfig config = space.getConfig();
        join(url, proxy, JSpaceUtilities.getSpaceServiceID(proxy), new Entry[]{new Name(url.getSpaceName()),
                new ContainerName(url.getContainerName()), new ClusterName(config.isClustered() ? config.getClusterInfo().getClusterName() : "NONE")});
        return proxy;
    }

    /** Keeps the service registered in the lookup services of its container's groups and locators while this JVM runs. */
    private static void join(SpaceURL url, Object service, ServiceID id, Entry[] attributes) throws IOException {
        new JoinManager(service, attributes, id, DISCOVERY.get(url.getContainerName()), LEASES);
    }
}
