/* Stand-in for the grid admin API's spaces (not served by any registry); written from its callers. */
package org.openspaces.admin.space;

import com.torvelio.core.IJSpace;
import com.torvelio.core.client.SpaceURL;
import com.torvelio.lookup.entry.ContainerName;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.jini.core.discovery.LookupLocator;
import net.jini.core.entry.Entry;
import net.jini.core.lookup.ServiceID;
import net.jini.core.lookup.ServiceItem;
import net.jini.core.lookup.ServiceTemplate;
import net.jini.discovery.LookupDiscoveryManager;
import net.jini.lease.LeaseRenewalManager;
import net.jini.lookup.ServiceDiscoveryEvent;
import net.jini.lookup.ServiceDiscoveryListener;
import net.jini.lookup.ServiceDiscoveryManager;

import org.openspaces.admin.space.events.SpaceInstanceLifecycleEventListener;
import org.openspaces.admin.space.events.SpaceLifecycleEventListener;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The spaces registered in the lookup services of the given groups and locators, kept by name as
 * their instances come and go. An instance's partition and role come from its URL (id, backup_id,
 * total_members).
 */
public class Spaces {
    private static final Logger LOGGER = LoggerFactory.getLogger(Spaces.class);

    private final boolean discoverUnmanagedSpaces;
    private final Map<String, Space> spaces = new LinkedHashMap<String, Space>();
    private final Map<ServiceID, SpaceInstance> instances = new HashMap<ServiceID, SpaceInstance>();
    private final List<SpaceLifecycleEventListener> listeners = new ArrayList<SpaceLifecycleEventListener>();

    /** Null groups: all groups. Without discoverUnmanagedSpaces only spaces started in a grid container are reported. */
    public Spaces(String[] groups, LookupLocator[] locators, boolean discoverUnmanagedSpaces) {
        this.discoverUnmanagedSpaces = discoverUnmanagedSpaces;
        try {
            ServiceDiscoveryManager sdm = new ServiceDiscoveryManager(new LookupDiscoveryManager(groups, locators, null),
                    new LeaseRenewalManager());
            sdm.createLookupCache(new ServiceTemplate(null, new Class[] {IJSpace.class}, null), null,
                    new ServiceDiscoveryListener() {
                        public void serviceAdded(ServiceDiscoveryEvent event) {
                            added(event.getPostEventServiceItem());
                        }

                        public void serviceRemoved(ServiceDiscoveryEvent event) {
                            removed(event.getPreEventServiceItem().serviceID);
                        }

                        // Changes to a registered instance are ignored here, so an instance keeps
                        // the primary or backup role that its URL gave when it was first found;
                        // the grid admin API instead follows an instance whose mode changes, such
                        // as a backup that becomes primary after a failover.
                        public void serviceChanged(ServiceDiscoveryEvent event) {
                        }
                    });
        } catch (IOException e) {
            throw new IllegalStateException("Cannot start lookup discovery", e);
        }
    }

    /**
     * Reports the spaces (and instances) known so far, then those that come and go. Instance events
     * reach listeners that also implement SpaceInstanceLifecycleEventListener.
     */
    public synchronized void addLifecycleListener(SpaceLifecycleEventListener listener) {
        listeners.add(listener);
        for (Space space : spaces.values()) {
            listener.spaceAdded(space);
            for (SpaceInstance instance : space.instances) {
                if (listener instanceof SpaceInstanceLifecycleEventListener) {
                    ((SpaceInstanceLifecycleEventListener) listener).spaceInstanceAdded(instance);
                }
            }
        }
    }

    private void added(ServiceItem item) {
        IJSpace proxy = (IJSpace) item.service;
        try {
            // A cluster's mirror keeps no entries of its own: it is no space instance.
            if (Boolean.parseBoolean(proxy.getURL().getProperty("mirror"))
                    || !discoverUnmanagedSpaces && !proxy.isStartedWithinGSC()) {
                return;
            }
        } catch (Exception e) {
            LOGGER.warn("Space " + proxy.getName() + " does not answer; it is left out", e);
            return;
        }
        SpaceURL url = proxy.getURL();
        String total = url.getProperty("total_members");
        int partitions = total == null ? 1 : Integer.parseInt(total.split(",")[0].trim());
        int partitionId = url.getProperty("id") == null ? 0 : Integer.parseInt(url.getProperty("id")) - 1;
        boolean primary = url.getProperty("backup_id") == null || Integer.parseInt(url.getProperty("backup_id")) == 0;
        String instanceName = proxy.getName();
        for (Entry entry : item.attributeSets) {
            if (entry instanceof ContainerName) {
                instanceName = ((ContainerName) entry).name + ":" + instanceName;
            }
        }
        synchronized (this) {
            if (instances.containsKey(item.serviceID)) {
                return;
            }
            Space space = spaces.get(proxy.getName());
            boolean newSpace = space == null;
            if (newSpace) {
                space = new Space(proxy.getName(), partitions);
            }
            if (partitionId < 0 || partitionId >= space.getPartitions().length) {
                LOGGER.warn("Space instance " + instanceName + " names partition " + (partitionId + 1) + " of "
                        + space.getPartitions().length + "; it is left out");
                return;
            }
            SpacePartition partition = space.getPartitions()[partitionId];
            SpaceInstance instance = new SpaceInstance(proxy, primary, instanceName, partition);
            instances.put(item.serviceID, instance);
            space.instances.add(instance);
            partition.instances.add(instance);
            if (newSpace) {
                spaces.put(space.getName(), space);
                for (SpaceLifecycleEventListener listener : listeners) {
                    listener.spaceAdded(space);
                }
            }
            fire(instance, true);
        }
    }

    private synchronized void removed(ServiceID serviceID) {
        SpaceInstance instance = instances.remove(serviceID);
        if (instance == null) {
            return;
        }
        Space space = instance.getSpace();
        space.instances.remove(instance);
        instance.getPartition().instances.remove(instance);
        fire(instance, false);
        if (space.instances.isEmpty()) {
            spaces.remove(space.getName());
            for (SpaceLifecycleEventListener listener : listeners) {
                listener.spaceRemoved(space);
            }
        }
    }

    private void fire(SpaceInstance instance, boolean added) {
        for (SpaceLifecycleEventListener listener : listeners) {
            if (listener instanceof SpaceInstanceLifecycleEventListener) {
                if (added) {
                    ((SpaceInstanceLifecycleEventListener) listener).spaceInstanceAdded(instance);
                } else {
                    ((SpaceInstanceLifecycleEventListener) listener).spaceInstanceRemoved(instance);
                }
            }
        }
    }
}
