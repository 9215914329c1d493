/* Stand-in for the space API's remote space admin interface (not served by any registry); written from its callers. */
package com.torvelio.core.admin;

import com.mileren.cluster.activeelection.ElectionInProcessException;
import com.mileren.cluster.activeelection.InactiveSpaceException;
import com.torvelio.core.client.TransactionInfo;
import com.torvelio.core.client.UnderTxnLockedObject;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.List;

public interface IRemoteJSpaceAdmin extends Remote {

    /** The space's name. */
    String getName() throws RemoteException;

    SpaceConfig getConfig() throws RemoteException;

    /** Answers while the space runs, a backup's included. */
    void ping() throws RemoteException, InactiveSpaceException;

    /** Class names with their entry and notify template counts. */
    SpaceRuntimeInfo getRuntimeInfo() throws RemoteException;

    /** The transactions that are open in the space. */
    List<TransactionInfo> getTransactionsInfo() throws RemoteException;

    /** The entries a transaction holds locks on. */
    List<UnderTxnLockedObject> getLockedObjects(Object txnId) throws RemoteException;

    /** {String[] target member names, int[] statuses}; see SpaceImpl for the status codes. */
    Object[] getReplicationStatus() throws RemoteException, ElectionInProcessException, InactiveSpaceException;
}
