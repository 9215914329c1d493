/* Stand-in for the space server's remote interface (not served by any registry); written from its callers. */
package com.mileren.server.space;

import com.mileren.security.directory.CredentialsProvider;
import com.mileren.security.service.SecurityContext;
import com.torvelio.core.DropClassException;
import com.torvelio.core.IJSpace;
import com.torvelio.core.admin.IInternalRemoteJSpaceAdmin;
import com.torvelio.core.admin.StatisticsAdmin;

import java.rmi.MarshalledObject;
import java.rmi.RemoteException;
import java.util.Map;
import java.util.function.Function;

import net.jini.core.event.EventRegistration;
import net.jini.core.event.RemoteEventListener;
import net.jini.core.transaction.Transaction;
import net.jini.core.transaction.TransactionException;
import net.jini.core.transaction.server.TransactionManager;

/**
 * What a space proxy calls on its space; the space is also its own admin and the manager of the
 * transactions its proxies create. See IJSpace for the operations.
 */
public interface IRemoteSpace extends IInternalRemoteJSpaceAdmin, StatisticsAdmin, TransactionManager {

    boolean isStartedWithinGSC() throws RemoteException;

    /** For a secured space: checks the credentials and answers what the user is granted. */
    SecurityContext login(CredentialsProvider credentialsProvider) throws RemoteException;

    String write(Object entry, Transaction txn, long lease) throws TransactionException, RemoteException;

    Object read(Object template, Transaction txn, long timeout, boolean take)
            throws TransactionException, RemoteException, InterruptedException;

    Object[] readMultiple(Object template, Transaction txn, int maxEntries, boolean take)
            throws TransactionException, RemoteException;

    /** Uid to property values of the entries readMultiple would find (at most maxEntries; 0: all); for the JDBC driver. */
    Map<String, Map<String, Object>> readProperties(Object template, int maxEntries) throws RemoteException;

    Object update(String uid, Object entry, Transaction txn) throws TransactionException, RemoteException;

    int change(Object template, Map<String, Object> changes, Transaction txn) throws TransactionException, RemoteException;

    int count(Object template, Transaction txn) throws TransactionException, RemoteException;

    void clear(Object template, Transaction txn) throws TransactionException, RemoteException;

    <T> T execute(Function<IJSpace, T> task) throws RemoteException;

    EventRegistration notify(Object template, Transaction txn, RemoteEventListener listener, long lease,
                             MarshalledObject<?> handback) throws TransactionException, RemoteException;

    MarshalledObject<Object> readByUid(String uid) throws RemoteException;

    void dropClass(String className) throws DropClassException, RemoteException;
}
