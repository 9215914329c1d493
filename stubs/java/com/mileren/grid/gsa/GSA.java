/* Stand-in for the grid's GSA (agent) service interface (not served by any registry); written from its callers. */
package com.mileren.grid.gsa;

import com.mileren.log.LogEntries;
import com.mileren.log.LogEntryMatcher;
import com.mileren.log.LogProcessType;

import java.rmi.Remote;
import java.rmi.RemoteException;

import net.jini.admin.Administrable;

/** The grid service agent: starts and watches the grid's processes on one machine; its admin is a ServiceBeanAdmin. */
public interface GSA extends Remote, Administrable {

    /** Redeclared here so that a java.rmi proxy treats it as a remote method. */
    Object getAdmin() throws RemoteException;

    void ping() throws RemoteException;

    AgentProcessesDetails getDetails() throws RemoteException;

    /** The log lines of the process of the given type and pid that the matcher selects. */
    LogEntries logEntries(LogProcessType type, long pid, LogEntryMatcher matcher) throws RemoteException;
}
