/* Stand-in for the grid's ESM service interface (not served by any registry); written from its callers. */
package com.mileren.grid.esm;

import java.rmi.Remote;
import java.rmi.RemoteException;

import net.jini.admin.Administrable;

/** The elastic service manager; its admin is a ServiceBeanAdmin. */
public interface ESM extends Remote, Administrable {

    /** Redeclared here so that a java.rmi proxy treats it as a remote method. */
    Object getAdmin() throws RemoteException;
}
