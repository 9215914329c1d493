/* Stand-in for the space API's Jini lookup attribute ContainerName (not served by any registry); written from its callers. */
package com.torvelio.lookup.entry;

import net.jini.entry.AbstractEntry;

/** Lookup attribute: the space container a container or space belongs to. */
public class ContainerName extends AbstractEntry {
    private static final long serialVersionUID = 1L;

    public String name;

    public ContainerName() {
    }

    public ContainerName(String name) {
        this.name = name;
    }
}
