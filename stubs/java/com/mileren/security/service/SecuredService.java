/* Stand-in for the remote interface of secured grid services (not served by any registry); written from its
 * callers. */
package com.mileren.security.service;

import com.mileren.security.directory.CredentialsProvider;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface SecuredService extends Remote {

    boolean isServiceSecured() throws RemoteException;

    /**
     * Checks the credentials (AuthenticationException if they are wrong) and answers what the user is granted.
     */
    SecurityContext login(CredentialsProvider credentialsProvider) throws RemoteException;
}
