/* Stand-in for the grid's lookup service back end, which its registrar hands out through getRegistrar() (not served by any registry; the served Jini registrar lacks that method): a lookup attribute of the registrar's own registration. */
package com.torvelio.lookup.entry;

import net.jini.entry.AbstractEntry;

/** Lookup attribute: the object through which the lookup service's JVM, OS, zone, log and dump details are read. */
public class RegistrarBackend extends AbstractEntry {
    private static final long serialVersionUID = 1L;

    public Object registrar;

    public RegistrarBackend() {
    }

    public RegistrarBackend(Object registrar) {
        this.registrar = registrar;
    }
}
