/* Stand-in for the grid admin API's factory (not served by any registry); written from its callers. */
package org.openspaces.admin;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

import net.jini.core.discovery.LookupLocator;

/** Collects the lookup groups and locators an Admin discovers with. */
public class AdminFactory {
    private final List<String> groups = new ArrayList<String>();
    private final List<LookupLocator> locators = new ArrayList<LookupLocator>();
    private boolean discoverUnmanagedSpaces;

    /** Also reports spaces started outside a grid container. */
    public AdminFactory discoverUnmanagedSpaces() {
        discoverUnmanagedSpaces = true;
        return this;
    }

    /** Adds comma separated lookup groups. */
    public AdminFactory addGroups(String groups) {
        for (String group : groups.split(",")) {
            if (group.trim().length() > 0) {
                this.groups.add(group.trim());
            }
        }
        return this;
    }

    /** Adds a lookup locator, host[:port] or jini://host[:port]. */
    public AdminFactory addLocator(String locator) {
        try {
            locators.add(new LookupLocator(locator.startsWith("jini://") ? locator : "jini://" + locator));
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException("Bad locator: " + locator, e);
        }
        return this;
    }

    /** With no groups added, lookup services of all groups are discovered. */
    public Admin createAdmin() {
        return new Admin(groups.isEmpty() ? null : groups.toArray(new String[0]), locators.toArray(new LookupLocator[0]), discoverUnmanagedSpaces);
    }
}
