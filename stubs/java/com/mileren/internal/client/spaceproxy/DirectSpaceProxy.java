/* Stand-in for the space client's proxy (not served by any registry); written from its callers. */
package com.mileren.internal.client.spaceproxy;

import com.mileren.cluster.activeelection.InactiveSpaceException;
import com.mileren.security.directory.CredentialsProvider;
import com.mileren.security.service.SecuredService;
import com.mileren.security.service.SecurityContext;
import com.mileren.server.space.IRemoteSpace;
import com.torvelio.core.DropClassException;
import com.torvelio.core.IJSpace;
import com.torvelio.core.IJSpaceContainer;
import com.torvelio.core.SpaceSecurityException;
import com.torvelio.core.client.SpaceURL;

import java.io.IOException;
import java.io.Serializable;
import java.rmi.MarshalledObject;
import java.rmi.RemoteException;
import java.util.Map;
import java.util.function.Function;

import net.jini.core.event.EventRegistration;
import net.jini.core.event.RemoteEventListener;
import net.jini.core.transaction.Transaction;
import net.jini.core.transaction.TransactionException;
import net.jini.core.transaction.server.ServerTransaction;
import net.jini.core.transaction.server.TransactionManager;
import net.jini.id.ReferentUuid;
import net.jini.id.Uuid;

/**
 * The serializable proxy of one space: it holds the space's remote reference and its container's,
 * and is what the grid registers in lookup. A clustered proxy stands for the space's cluster but
 * its operations reach this member only. Proxies of one space are equal.
 */
public class DirectSpaceProxy implements IDirectSpaceProxy, ReferentUuid, SecuredService, Serializable {
    private static final long serialVersionUID = 1L;

    private final String name;
    private final SpaceURL url;
    private final Uuid uuid;
    private final IRemoteSpace space;
    private final IJSpaceContainer container;
    private final boolean clustered;

    public DirectSpaceProxy(String name, SpaceURL url, Uuid uuid, IRemoteSpace space, IJSpaceContainer container,
                            boolean clustered) {
        this.name = name;
        this.url = url;
        this.uuid = uuid;
        this.space = space;
        this.container = container;
        this.clustered = clustered;
    }

    public String getName() {
        return name;
    }

    public SpaceURL getURL() {
        return url;
    }

    /** The stand-in spaces run without security. */
    public boolean isSecured() {
        return false;
    }

    public boolean isServiceSecured() {
        return false;
    }

    public SecurityContext login(CredentialsProvider credentialsProvider) {
        throw new SpaceSecurityException("Space " + name + " is not secured; there is nothing to log in to");
    }

    public boolean isStartedWithinGSC() throws RemoteException {
        return space.isStartedWithinGSC();
    }

    public IDirectSpaceProxy getDirectProxy() {
        return this;
    }

    public boolean isClustered() {
        return clustered;
    }

    public IJSpaceContainer getContainer() {
        return container;
    }

    public IRemoteSpace getRemoteJSpace() {
        return space;
    }

    public IJSpace getNonClusteredProxy() {
        return clustered ? new DirectSpaceProxy(name, url, uuid, space, container, false) : this;
    }

    public Object getAdmin() {
        return space;
    }

    public void ping() throws RemoteException, InactiveSpaceException {
        space.ping();
    }

    public String write(Object entry, Transaction txn, long lease) throws TransactionException, RemoteException {
        return space.write(entry, txn, lease);
    }

    public Object read(Object template, Transaction txn, long timeout)
            throws TransactionException, RemoteException, InterruptedException {
        return space.read(template, txn, timeout, false);
    }

    public Object[] readMultiple(Object template, Transaction txn, int maxEntries) throws TransactionException, RemoteException {
        return space.readMultiple(template, txn, maxEntries, false);
    }

    public Object take(Object template, Transaction txn, long timeout)
            throws TransactionException, RemoteException, InterruptedException {
        return space.read(template, txn, timeout, true);
    }

    public Object[] takeMultiple(Object template, Transaction txn, int maxEntries) throws TransactionException, RemoteException {
        return space.readMultiple(template, txn, maxEntries, true);
    }

    public Object update(String uid, Object entry, Transaction txn) throws TransactionException, RemoteException {
        return space.update(uid, entry, txn);
    }

    public int change(Object template, Map<String, Object> changes, Transaction txn) throws TransactionException, RemoteException {
        return space.change(template, changes, txn);
    }

    public int count(Object template, Transaction txn) throws TransactionException, RemoteException {
        return space.count(template, txn);
    }

    public void clear(Object template, Transaction txn) throws TransactionException, RemoteException {
        space.clear(template, txn);
    }

    public <T> T execute(Function<IJSpace, T> task) throws RemoteException {
        return space.execute(task);
    }

    public EventRegistration notify(Object template, Transaction txn, RemoteEventListener listener, long lease,
                                    MarshalledObject<?> handback) throws TransactionException, RemoteException {
        return space.notify(template, txn, listener, lease, handback);
    }

    public Object readByUid(String uid) throws IOException, ClassNotFoundException {
        MarshalledObject<Object> entry = space.readByUid(uid);
        return entry == null ? null : entry.get();
    }

    public void dropClass(String className) throws DropClassException, RemoteException {
        space.dropClass(className);
    }

    public Transaction.Created createTransaction(long lease) throws RemoteException {
        try {
            TransactionManager.Created created = space.create(lease);
            return new Transaction.Created(new ServerTransaction(space, created.id), created.lease);
        } catch (net.jini.core.lease.LeaseDeniedException e) {
            throw new RemoteException(e.getMessage(), e);
        }
    }

    public Uuid getReferentUuid() {
        return uuid;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DirectSpaceProxy && ((DirectSpaceProxy) o).uuid.equals(uuid);
    }

    @Override
    public int hashCode() {
        return uuid.hashCode();
    }

    @Override
    public String toString() {
        return name;
    }
}
