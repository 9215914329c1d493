/* Part of the stand-in grid (a host program the console runs against; not served by any registry): its lookup service's back end. */
package com.mileren.grid.standin;

import com.torvelio.lookup.entry.RegistrarBackend;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

import net.jini.core.entry.Entry;

/**
 * The process of the lookup service, run by the GSA: it answers for the Reggie of this grid, whose
 * own registration carries it as a RegistrarBackend attribute from the start (what the console
 * reads through the registrar's getRegistrar()).
 */
class LUSImpl extends GridService {

    /** Exported at once: the lookup service starts with its back end among its attributes. */
    LUSImpl(StandInGrid grid, int agentId) throws RemoteException {
        super(grid, "lus", agentId, null);
        proxy = UnicastRemoteObject.exportObject(this, 0);
    }

    Entry backend() {
        return new RegistrarBackend(proxy);
    }

    @Override
    void start() {
        log("Started " + label() + " [" + grid.registrar.getServiceID() + "] at " + grid.getLocators());
    }

    @Override
    void terminate() {
        log("Stopping " + label());
        try {
            UnicastRemoteObject.unexportObject(this, true);
        } catch (RemoteException e) {
            // already gone
        }
    }
}
