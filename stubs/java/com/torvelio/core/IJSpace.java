/* Stand-in for the space API's client proxy interface (not served by any registry); written from its callers. */
package com.torvelio.core;

import com.mileren.cluster.activeelection.InactiveSpaceException;
import com.mileren.internal.client.spaceproxy.IDirectSpaceProxy;
import com.torvelio.core.client.SpaceURL;

import java.io.IOException;
import java.rmi.MarshalledObject;
import java.rmi.RemoteException;
import java.util.Map;
import java.util.function.Function;

import net.jini.core.event.EventRegistration;
import net.jini.core.event.RemoteEventListener;
import net.jini.core.transaction.Transaction;
import net.jini.core.transaction.TransactionException;

/**
 * A space as its clients see it: a serializable proxy holding the space's remote reference.
 * Entries are any serializable objects or SpaceDocuments, kept by class; a template matches the
 * entries of its class (or subclasses) whose properties equal its non-null properties, and a null
 * template matches everything. Transactions come from the space's own manager (createTransaction).
 */
public interface IJSpace {

    String getName();

    SpaceURL getURL();

    boolean isSecured();

    boolean isStartedWithinGSC() throws RemoteException;

    IDirectSpaceProxy getDirectProxy();

    /** The remote admin: an IInternalRemoteJSpaceAdmin and StatisticsAdmin. */
    Object getAdmin() throws RemoteException;

    /** Answers while the space runs; a backup too, though it serves no operations. */
    void ping() throws RemoteException, InactiveSpaceException;

    /** Writes an entry for lease ms (Long.MAX_VALUE: forever) and returns its uid. */
    String write(Object entry, Transaction txn, long lease) throws TransactionException, RemoteException;

    /** The first match, waiting up to timeout ms; null if none. */
    Object read(Object template, Transaction txn, long timeout) throws TransactionException, RemoteException, InterruptedException;

    Object[] readMultiple(Object template, Transaction txn, int maxEntries) throws TransactionException, RemoteException;

    Object take(Object template, Transaction txn, long timeout) throws TransactionException, RemoteException, InterruptedException;

    Object[] takeMultiple(Object template, Transaction txn, int maxEntries) throws TransactionException, RemoteException;

    /** Replaces the entry with this uid; returns the old value, or null if there is none. */
    Object update(String uid, Object entry, Transaction txn) throws TransactionException, RemoteException;

    /** Sets the given properties on every match; returns how many entries changed. */
    int change(Object template, Map<String, Object> changes, Transaction txn) throws TransactionException, RemoteException;

    int count(Object template, Transaction txn) throws TransactionException, RemoteException;

    void clear(Object template, Transaction txn) throws TransactionException, RemoteException;

    /** Runs the (serializable) task inside the space's JVM with a proxy of the space. */
    <T> T execute(Function<IJSpace, T> task) throws RemoteException;

    /** Sends a RemoteEvent to the listener for every entry written or updated that matches. */
    EventRegistration notify(Object template, Transaction txn, RemoteEventListener listener, long lease,
                             MarshalledObject<?> handback) throws TransactionException, RemoteException;

    /** The entry with this uid, or null; ClassNotFoundException if its class is not here. */
    Object readByUid(String uid) throws IOException, ClassNotFoundException;

    void dropClass(String className) throws DropClassException, RemoteException;

    /** A transaction of the space's own (embedded) manager; commit or abort it when done. */
    Transaction.Created createTransaction(long lease) throws RemoteException;
}
