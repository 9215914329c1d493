package com.mileren.admin.ui.util;

import com.torvelio.lookup.entry.RegistrarBackend;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.jini.core.entry.Entry;
import net.jini.core.lookup.ServiceID;
import net.jini.core.lookup.ServiceItem;
import net.jini.core.lookup.ServiceMatches;
import net.jini.core.lookup.ServiceRegistrar;
import net.jini.core.lookup.ServiceTemplate;
import net.jini.discovery.LookupGroups;
import net.jini.lookup.entry.Name;
import net.jini.lookup.entry.ServiceInfo;

/**
 * Simple utilities class for Jini based service discovery.
 */
public class DiscoveryUtil {

    /**
     * Transforms a predefined set of group names. By default a service will be
     * discovered only in public groups; however, if the only user specified
     * group is "all" then "all" will be returned to indicate that the service
     * should be discovered in all groups. If none has been set, this will
     * return [""]; if the group is "public" this will return [""] which refers
     * to the public group; if someone sets more than one group including public
     * or all, they'll be used as well as the public group.
     *
     * @param groups group names
     * @return Adjusted group list.
     */
    public static String[] transformGroupNames(String[] groups) {
        // The caller's array is edited in place. For example, {"public", "g1"} becomes {"", "g1"}
        // in that same array.
        String[] adjustedGroups = groups;

        // group(s) not specified, default (public)
        if (groups == null || groups.length == 0) {
            // Null or empty input is replaced by the public group [""] before the checks below.
            adjustedGroups = new String[]{""};
        }

        if (adjustedGroups != null && adjustedGroups.length > 0) {
            // only "all" specified
            if (adjustedGroups.length == 1 && adjustedGroups[0].equals("all")) {
                adjustedGroups = LookupGroups.all();
            } else {
                /*
                 * translate "public" string to "" for use in
                 * DiscoveryGroupManagement
                 */
                for (int i = 0; i < adjustedGroups.length; i++) {
                    if (adjustedGroups[i].equals("public")) {
                        adjustedGroups[i] = "";
                    }
                }
            }
        }
        return adjustedGroups;
    }

    /**
     * Get the names for the services from the given ServiceItem
     *
     * @param item <code>ServiceItem</code>
     * @return String[] the names of the service
     */
    public static String[] getServiceNames(final ServiceItem item) {
        // Every Name attribute is collected, in attribute order.
        ArrayList list = new ArrayList();
        if (item == null) {
            throw new NullPointerException("item is null");
        }

        for (int x = 0; x < item.attributeSets.length; x++) {
            if (item.attributeSets[x] instanceof Name) {
                list.add(((Name) item.attributeSets[x]).name);
            }
        }
        // the following check is for our servicedisplay UI so that
        // real services show the name versus 'service admin' name
        if (list.size() == 0) {
            for (int x = 0; x < item.attributeSets.length; x++) {
                if (item.attributeSets[x] instanceof ServiceInfo) {
                    list.add(((ServiceInfo) item.attributeSets[x]).name);
                    break;
                }
            }
        }
        // The last resort is the proxy's class name, so the result is never empty. This step needs
        // item.service to be non-null.
        if (list.size() == 0) {
            list.add(item.service.getClass().getName());
        }
        return (String[]) (list.toArray(new String[list.size()]));
    }

    private static final Map<ServiceID, Object> REGISTRARS = new ConcurrentHashMap<ServiceID, Object>();

    /**
     * The object of a lookup service through which its JVM, OS, zone, log and dump details are
     * read. The served Jini ServiceRegistrar has no getRegistrar(): the grid's lookup service hands
     * that object out as a RegistrarBackend attribute of its own registration. A registrar without
     * one is returned itself; callers check or catch the provider casts.
     */
    public static Object getRegistrar(ServiceRegistrar registrar) {
        Object backend = REGISTRARS.get(registrar.getServiceID());
        if (backend != null)
            return backend;
        try {
            ServiceMatches matches = registrar.lookup(new ServiceTemplate(registrar.getServiceID(), null,
                    new Entry[]{new RegistrarBackend()}), 1);
            for (ServiceItem item : matches.items)
                for (Entry entry : item.attributeSets)
                    if (entry instanceof RegistrarBackend && ((RegistrarBackend) entry).registrar != null) {
                        REGISTRARS.put(registrar.getServiceID(), ((RegistrarBackend) entry).registrar);
                        return ((RegistrarBackend) entry).registrar;
                    }
        } catch (RemoteException e) {
            // an unreachable lookup service answers through its proxy only
        }
        return registrar;
    }

}
