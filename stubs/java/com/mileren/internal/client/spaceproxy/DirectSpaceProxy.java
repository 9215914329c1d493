/* Stand-in for the space client's proxy (not served by any registry); written from its callers. */
package com.mileren.internal.client.spaceproxy;

import com.mileren.cluster.activeelection.InactiveSpaceException;
import com.mileren.security.Authentication;
import com.mileren.security.authorities.SpaceAuthority.SpacePrivilege;
import com.mileren.security.directory.CredentialsProvider;
import com.mileren.security.service.SecuredService;
import com.mileren.security.service.SecurityContext;
import com.mileren.server.space.IRemoteSpace;
import com.mileren.server.space.SpaceImpl;
import com.torvelio.core.DropClassException;
import com.torvelio.core.IJSpace;
import com.torvelio.core.IJSpaceContainer;
import com.torvelio.core.SpaceSecurityException;
import com.torvelio.core.client.SpaceFinder;
import com.torvelio.core.client.SpaceURL;
import com.torvelio.core.cluster.ClusterMemberInfo;
import com.torvelio.core.cluster.ClusterPolicy;

import java.io.IOException;
import java.io.Serializable;
import java.rmi.MarshalledObject;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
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
 * and is what the grid registers in lookup. A clustered proxy stands for the space's cluster: it
 * writes each entry to the primary of the partition its routing value picks (SpaceImpl.routingValue),
 * and reads, takes, counts and clears on every partition's primary; under a transaction, and for
 * the other operations, it reaches this member only. A secured space's proxy serves an operation
 * only after a login (to this proxy, or the one it was made from) granting the operation's space
 * privilege. Proxies of one space are equal.
 */
public class DirectSpaceProxy implements IDirectSpaceProxy, ReferentUuid, SecuredService, Serializable {
    private static final long serialVersionUID = 1L;

    private final String name;
    private final SpaceURL url;
    private final Uuid uuid;
    private final IRemoteSpace space;
    private final IJSpaceContainer container;
    private final boolean clustered;
    /** What the login granted; null before one. */
    private volatile Authentication authentication;
    /** The primaries of the partitions, in order, once a clustered operation needed them. */
    private transient volatile List<IRemoteSpace> primaries;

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

    /** A space created with secured=true. */
    public boolean isSecured() {
        return Boolean.parseBoolean(url.getProperty("secured"));
    }

    public boolean isServiceSecured() {
        return isSecured();
    }

    /** The space checks the credentials; this proxy's operations then carry what they grant. */
    public SecurityContext login(CredentialsProvider credentialsProvider) throws RemoteException {
        SecurityContext context = space.login(credentialsProvider);
        authentication = context.getAuthentication();
        return context;
    }

    /** Refuses the operation on a secured space unless the login granted the privilege. */
    private void check(SpacePrivilege privilege) {
        Authentication granted = authentication;
        if (isSecured() && (granted == null || !granted.getGrantedAuthorities().isGranted(privilege)))
            throw new SpaceSecurityException("Space " + name + " refuses " + privilege
                    + (granted == null ? ": no user is logged in to it" : ": the user is not granted it"));
    }

    /** The partitions' primaries a clustered operation without transaction reaches; else this member. */
    private List<IRemoteSpace> targets(Transaction txn) throws RemoteException {
        if (!clustered || txn != null)
            return Collections.singletonList(space);
        List<IRemoteSpace> found = primaries;
        if (found == null) {
            ClusterPolicy policy = space.getConfig().getClusterPolicy();
            found = new ArrayList<IRemoteSpace>();
            for (int p = 0; p < policy.partitions; p++) {
                ClusterMemberInfo primary = policy.members[p * (policy.backups + 1)];
                if (primary.memberName.equals(url.getContainerName() + ":" + name))
                    found.add(space);
                else
                    try {
                        found.add(((IJSpace) SpaceFinder.find(primary.memberURL)).getDirectProxy().getRemoteJSpace());
                    } catch (RemoteException e) {
                        throw e;
                    } catch (Exception e) {
                        throw new RemoteException("Cannot find " + primary.memberName + " of cluster " + policy.clusterName, e);
                    }
            }
            primaries = found;
        }
        return found;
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
        if (!clustered)
            return this;
        DirectSpaceProxy member = new DirectSpaceProxy(name, url, uuid, space, container, false);
        member.authentication = authentication;
        return member;
    }

    public Object getAdmin() {
        return space;
    }

    public void ping() throws RemoteException, InactiveSpaceException {
        space.ping();
    }

    public String write(Object entry, Transaction txn, long lease) throws TransactionException, RemoteException {
        check(SpacePrivilege.WRITE);
        List<IRemoteSpace> targets = targets(txn);
        Object routing = targets.size() == 1 || entry == null ? null : SpaceImpl.routingValue(entry);
        return targets.get(Math.floorMod(routing == null ? 0 : routing.hashCode(), targets.size())).write(entry, txn, lease);
    }

    public Object read(Object template, Transaction txn, long timeout)
            throws TransactionException, RemoteException, InterruptedException {
        check(SpacePrivilege.READ);
        return readOrTake(template, txn, timeout, false);
    }

    /** The first match on any target; with several targets each is asked in turn until the timeout. */
    private Object readOrTake(Object template, Transaction txn, long timeout, boolean take)
            throws TransactionException, RemoteException, InterruptedException {
        List<IRemoteSpace> targets = targets(txn);
        if (targets.size() == 1)
            return targets.get(0).read(template, txn, timeout, take);
        long deadline = timeout <= 0 || timeout > Long.MAX_VALUE / 2 ? timeout : System.currentTimeMillis() + timeout;
        while (true) {
            for (IRemoteSpace target : targets) {
                Object found = target.read(template, txn, 0, take);
                if (found != null)
                    return found;
            }
            if (timeout <= 0 || deadline - System.currentTimeMillis() <= 0)
                return null;
            Thread.sleep(Math.min(100, deadline - System.currentTimeMillis()));
        }
    }

    /** Up to maxEntries (0: all) matches, gathered target by target. */
    private Object[] multiple(Object template, Transaction txn, int maxEntries, boolean take)
            throws TransactionException, RemoteException {
        List<Object> found = new ArrayList<Object>();
        for (IRemoteSpace target : targets(txn))
            if (maxEntries <= 0 || found.size() < maxEntries)
                found.addAll(Arrays.asList(target.readMultiple(template, txn, maxEntries <= 0 ? 0 : maxEntries - found.size(), take)));
        return found.toArray();
    }

    public Object[] readMultiple(Object template, Transaction txn, int maxEntries) throws TransactionException, RemoteException {
        check(SpacePrivilege.READ);
        return multiple(template, txn, maxEntries, false);
    }

    public Object take(Object template, Transaction txn, long timeout)
            throws TransactionException, RemoteException, InterruptedException {
        check(SpacePrivilege.TAKE);
        return readOrTake(template, txn, timeout, true);
    }

    public Object[] takeMultiple(Object template, Transaction txn, int maxEntries) throws TransactionException, RemoteException {
        check(SpacePrivilege.TAKE);
        return multiple(template, txn, maxEntries, true);
    }

    public Object update(String uid, Object entry, Transaction txn) throws TransactionException, RemoteException {
        check(SpacePrivilege.WRITE);
        return space.update(uid, entry, txn);
    }

    public int change(Object template, Map<String, Object> changes, Transaction txn) throws TransactionException, RemoteException {
        check(SpacePrivilege.WRITE);
        return space.change(template, changes, txn);
    }

    public int count(Object template, Transaction txn) throws TransactionException, RemoteException {
        check(SpacePrivilege.READ);
        int count = 0;
        for (IRemoteSpace target : targets(txn))
            count += target.count(template, txn);
        return count;
    }

    public void clear(Object template, Transaction txn) throws TransactionException, RemoteException {
        check(SpacePrivilege.TAKE);
        for (IRemoteSpace target : targets(txn))
            target.clear(template, txn);
    }

    public <T> T execute(Function<IJSpace, T> task) throws RemoteException {
        check(SpacePrivilege.EXECUTE);
        return space.execute(task);
    }

    public EventRegistration notify(Object template, Transaction txn, RemoteEventListener listener, long lease,
                                    MarshalledObject<?> handback) throws TransactionException, RemoteException {
        check(SpacePrivilege.READ);
        return space.notify(template, txn, listener, lease, handback);
    }

    public Object readByUid(String uid) throws IOException, ClassNotFoundException {
        check(SpacePrivilege.READ);
        MarshalledObject<Object> entry = space.readByUid(uid);
        return entry == null ? null : entry.get();
    }

    public void dropClass(String className) throws DropClassException, RemoteException {
        check(SpacePrivilege.ALTER);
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
