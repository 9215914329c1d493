/* Stand-in for the grid's system settings (not served by any registry); written from its callers. */
package com.mileren.start;

import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import net.jini.core.discovery.LookupLocator;

/** The settings of this process, read from system properties when asked. */
public class SystemInfo {
    public static final String LOCATORS_PROPERTY = "com.gs.jini_lus.locators";
    public static final String GROUPS_PROPERTY = "com.gs.jini_lus.groups";

    private static final SystemInfo SINGLETON = new SystemInfo();

    private final Lookup lookup = new Lookup();
    private final Network network = new Network();

    public static SystemInfo singleton() {
        return SINGLETON;
    }

    public Lookup lookup() {
        return lookup;
    }

    public Network network() {
        return network;
    }

    /** The lookup groups and locators, comma separated in their system properties. */
    public static class Lookup {
        /** The groups, or null when none are set (all groups). */
        public String[] groupsArray() {
            List<String> groups = split(System.getProperty(GROUPS_PROPERTY));
            return groups.isEmpty() ? null : groups.toArray(new String[0]);
        }

        /** The locators ("host[:port]" or "jini://host[:port]"); empty when none are set. */
        public LookupLocator[] locatorsArray() {
            List<LookupLocator> locators = new ArrayList<LookupLocator>();
            for (String locator : split(System.getProperty(LOCATORS_PROPERTY))) {
                try {
                    locators.add(new LookupLocator(locator.startsWith("jini://") ? locator : "jini://" + locator));
                } catch (MalformedURLException e) {
                    throw new IllegalArgumentException("Bad lookup locator: " + locator, e);
                }
            }
            return locators.toArray(new LookupLocator[0]);
        }

        public void setLocators(String locators) {
            System.setProperty(LOCATORS_PROPERTY, locators);
        }

        private static List<String> split(String value) {
            List<String> parts = new ArrayList<String>();
            if (value != null)
                for (String part : value.split(","))
                    if (part.trim().length() > 0)
                        parts.add(part.trim());
            return parts;
        }
    }

    /** This machine on the network. */
    public static class Network {
        public InetAddress getHost() {
            try {
                return InetAddress.getLocalHost();
            } catch (UnknownHostException e) {
                return InetAddress.getLoopbackAddress();
            }
        }

        public String getHostId() {
            return getHost().getHostAddress();
        }
    }
}
