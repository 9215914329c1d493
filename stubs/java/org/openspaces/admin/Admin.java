/* Stand-in for the grid admin API's entry point (not served by any registry); written from its callers. */
package org.openspaces.admin;

import net.jini.core.discovery.LookupLocator;

import org.openspaces.admin.space.Spaces;

/** Discovers the spaces registered with the lookup services of the given groups and locators. */
public class Admin {
    private final Spaces spaces;

    Admin(String[] groups, LookupLocator[] locators, boolean discoverUnmanagedSpaces) {
        spaces = new Spaces(groups, locators, discoverUnmanagedSpaces);
    }

    public Spaces getSpaces() {
        return spaces;
    }
}
