/* Stand-in for the grid's dump capability (not served by any registry); written from its callers. */
package com.mileren.internal.dump;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Map;

/** Implemented by grid services that dump their state into files and hand them out. */
public interface InternalDumpProvider extends Remote {
    /**
     * Generates a dump of the given kinds ("summary", "thread", "network", "log", "processingUnits",
     * "heap", ...) and keeps its files until they are downloaded.
     */
    InternalDumpResult generateDump(String cause, Map<String, Object> context, String... contributors) throws RemoteException;

    /** Up to maxLength bytes of a file of the named dump from the given position; empty at its end. */
    byte[] downloadDump(String name, String fileName, long position, int maxLength) throws RemoteException;
}
