/* Stand-in for the service grid's compute node interface (not served by any registry); written from its callers. */
package org.jini.rio.cybernode;

import java.rmi.Remote;
import java.rmi.RemoteException;

import net.jini.admin.Administrable;

import org.jini.rio.core.provision.ServiceRecord;

/** A compute node; its admin is a CybernodeAdmin. */
public interface Cybernode extends Remote, Administrable {

    /** Redeclared here so that a java.rmi proxy treats it as a remote method. */
    Object getAdmin() throws RemoteException;

    void ping() throws RemoteException;

    /** The records of the instances it runs; filter 1 = the active ones. */
    ServiceRecord[] getServiceRecords(int filter) throws RemoteException;
}
