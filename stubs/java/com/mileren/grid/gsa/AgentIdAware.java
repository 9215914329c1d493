/* Stand-in for the grid's agent-id capability interface (not served by any registry); written from its callers. */
package com.mileren.grid.gsa;

import java.rmi.Remote;
import java.rmi.RemoteException;

/** A service started by a GSA: its agent id there (negative when not started by one) and the GSA's service id. */
public interface AgentIdAware extends Remote {

    int getAgentId() throws RemoteException;

    String getGSAServiceID() throws RemoteException;
}
