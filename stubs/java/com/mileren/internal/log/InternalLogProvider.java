/* Stand-in for the grid's log capability (not served by any registry); written from its callers. */
package com.mileren.internal.log;

import com.mileren.log.LogEntries;
import com.mileren.log.LogEntryMatcher;

import java.rmi.Remote;
import java.rmi.RemoteException;

/** Implemented by grid services that give out the lines of their own log. */
public interface InternalLogProvider extends Remote {
    /** The lines of this service's log that the matcher selects. */
    LogEntries logEntriesDirect(LogEntryMatcher matcher) throws RemoteException;
}
