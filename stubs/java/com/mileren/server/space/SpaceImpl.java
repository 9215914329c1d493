/* Stand-in for the grid's space engine (not served by any registry): one in-memory space instance, written from the console's calls. */
package com.mileren.server.space;

import com.mileren.cluster.activeelection.InactiveSpaceException;
import com.mileren.cluster.activeelection.SpaceMode;
import com.mileren.document.SpaceDocument;
import com.mileren.internal.client.spaceproxy.DirectSpaceProxy;
import com.mileren.internal.jvm.JVMDetails;
import com.mileren.internal.jvm.JVMInfoProvider;
import com.mileren.internal.jvm.JVMStatistics;
import com.mileren.internal.metadata.ITypeDesc;
import com.mileren.internal.os.OSDetails;
import com.mileren.internal.os.OSInfoProvider;
import com.mileren.internal.os.OSStatistics;
import com.mileren.security.SecurityFactory;
import com.mileren.security.directory.CredentialsProvider;
import com.mileren.security.directory.UserDataAccessException;
import com.mileren.security.service.SecurityContext;
import com.mileren.server.blobstore.BlobStoreStatistics;
import com.torvelio.core.DropClassException;
import com.torvelio.core.IJSpace;
import com.torvelio.core.IJSpaceContainer;
import com.torvelio.core.SpaceSecurityException;
import com.torvelio.core.admin.RuntimeHolder;
import com.torvelio.core.admin.SpaceConfig;
import com.torvelio.core.admin.SpaceRuntimeInfo;
import com.torvelio.core.admin.TemplateInfo;
import com.torvelio.core.client.SpaceFinder;
import com.torvelio.core.client.SpaceURL;
import com.torvelio.core.client.SpaceURLParser;
import com.torvelio.core.client.TransactionInfo;
import com.torvelio.core.client.UnderTxnLockedObject;
import com.torvelio.core.cluster.ClusterMemberInfo;
import com.torvelio.core.cluster.ClusterPolicy;
import com.torvelio.core.exception.SpaceUnavailableException;
import com.torvelio.core.filters.StatisticsContext;
import com.torvelio.core.filters.StatisticsHolder;

import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.MalformedURLException;
import java.nio.charset.StandardCharsets;
import java.rmi.MarshalledObject;
import java.rmi.RemoteException;
import java.rmi.server.RemoteObject;
import java.rmi.server.RemoteServer;
import java.rmi.server.ServerNotActiveException;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLongArray;
import java.util.function.Function;

import javax.management.openmbean.CompositeData;
import javax.management.openmbean.CompositeDataSupport;
import javax.management.openmbean.CompositeType;
import javax.management.openmbean.OpenDataException;
import javax.management.openmbean.OpenType;
import javax.management.openmbean.SimpleType;

import net.jini.core.event.EventRegistration;
import net.jini.core.event.RemoteEvent;
import net.jini.core.event.RemoteEventListener;
import net.jini.core.event.UnknownEventException;
import net.jini.core.transaction.CannotJoinException;
import net.jini.core.transaction.Transaction;
import net.jini.core.transaction.TransactionException;
import net.jini.core.transaction.UnknownTransactionException;
import net.jini.core.transaction.server.ServerTransaction;
import net.jini.core.transaction.server.TransactionParticipant;
import net.jini.id.Uuid;
import net.jini.id.UuidFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * One space instance keeping its entries in memory, by class. It is its own admin and the
 * manager of the transactions its proxies create. How it was created (its SpaceURL) gives its
 * cluster: cluster_schema, total_members=N[,B] (N partitions of one primary and B backups), id
 * (1..N), backup_id (0 for the primary), mirror=true for a mirror service, mirror_member for the
 * cluster's mirror ("container:space"). Cluster members live in containers named
 * space_container{id}[_{backup_id}], found through the lookup services of the URL's "locators".
 * Backups refuse data operations (a running backup still answers ping); the
 * stand-in does not replicate, so a replication target reads active while it runs and disconnected
 * otherwise. With secured=true logins are checked against the security directory.
 */
public class SpaceImpl implements IRemoteSpace, JVMInfoProvider, OSInfoProvider, SpaceConnectionsMBean {
    private static final Logger LOGGER = LoggerFactory.getLogger(SpaceImpl.class);

    /** Statistics operation codes. */
    static final int WRITE = 0, READ = 2, TAKE = 3, NOTIFY = 4, UPDATE = 9, READ_MULTIPLE = 12, TAKE_MULTIPLE = 14,
            NOTIFY_TRIGGER = 15, NOTIFY_ACK = 16, EXECUTE = 20, CHANGE = 25;
    private static final String[] METRICS = new String[26];
    static {
        METRICS[WRITE] = "write";
        METRICS[READ] = "read";
        METRICS[TAKE] = "take";
        METRICS[NOTIFY] = "notify-registration";
        METRICS[UPDATE] = "update";
        METRICS[READ_MULTIPLE] = "read-multiple";
        METRICS[TAKE_MULTIPLE] = "take-multiple";
        METRICS[NOTIFY_TRIGGER] = "notify-sent";
        METRICS[NOTIFY_ACK] = "notify-acknowledged";
        METRICS[EXECUTE] = "execute";
        METRICS[CHANGE] = "change";
    }
    /** Replication status of a running target, and of one that has no replication channel. */
    public static final int REPLICATION_ACTIVE = 0, REPLICATION_DISCONNECTED = 2;
    /** Settings every space has, with the values used when its deployment sets none. */
    private static final String[][] DEFAULTS = {{SpaceConfig.CACHE_POLICY, "1"}, // all in cache: what this store does
            {"space-config.engine.memory_usage.enabled", "true"},
            {"space-config.engine.memory_usage.high_watermark_percentage", "95"},
            {"space-config.engine.memory_usage.write_only_block_percentage", "85"},
            {"space-config.engine.memory_usage.write_only_check_percentage", "80"},
            {"space-config.engine.memory_usage.low_watermark_percentage", "75"},
            {"space-config.engine.memory_usage.eviction_batch_size", "500"}};
    static final String BLOBSTORE_CACHE_SIZE = "space-config.engine.blobstore_cache_size";

    private final String name;
    private final SpaceURL url;
    private final boolean withinGSC;
    private final SpaceConfig config;
    private final ClusterPolicy policy;
    private final SpaceMode mode;
    private final String memberName;
    private final boolean secured;
    private final Uuid uuid = UuidFactory.generate();
    private final IRemoteSpace remote;
    private final IJSpaceContainer container;
    private final AtomicLongArray counters = new AtomicLongArray(METRICS.length);
    private final Map<String, Map<String, Entry>> byClass = new LinkedHashMap<String, Map<String, Entry>>();
    private final Map<String, Entry> byUid = new HashMap<String, Entry>();
    private final Map<String, TypeDesc> types = new LinkedHashMap<String, TypeDesc>();
    private final List<Registration> registrations = new ArrayList<Registration>();
    private final Map<Long, Txn> txns = new LinkedHashMap<Long, Txn>();
    /** Client host to {operations, time of the last}: the remote clients whose data operations reached the space. */
    private final Map<String, long[]> clients = new TreeMap<String, long[]>();
    private long lastId;
    /** With cache policy 3 (blob store): the uids of the entries held in its cache, least recently used first; else null. */
    private final Map<String, Boolean> blobStoreCache;
    private long cacheHits, cacheMisses;
    private volatile long pid = ProcessHandle.current().pid();
    private ExecutorService notifier;

    /**
     * A space named by the URL, in the given container; spaceProperties are its "space-config.*"
     * settings. When export is set the space is exported with UnicastRemoteObject and its proxies
     * hold its stub (the container must then be exported already).
     */
    public SpaceImpl(SpaceURL url, Properties spaceProperties, IJSpaceContainer container, String containerName,
                     boolean withinGSC, boolean export) throws RemoteException {
        this.name = url.getSpaceName();
        this.withinGSC = withinGSC;
        this.memberName = containerName + ":" + name;
        Properties props = new Properties();
        props.putAll(spaceProperties);
        for (String[] setting : DEFAULTS)
            if (props.getProperty(setting[0]) == null)
                props.setProperty(setting[0], setting[1]);
        boolean blobStore = "3".equals(props.getProperty(SpaceConfig.CACHE_POLICY));
        if (blobStore && props.getProperty(BLOBSTORE_CACHE_SIZE) == null)
            props.setProperty(BLOBSTORE_CACHE_SIZE, "10000"); // entries
        final int cacheSize = blobStore ? Integer.parseInt(props.getProperty(BLOBSTORE_CACHE_SIZE)) : 0;
        blobStoreCache = cacheSize == 0 ? null : new LinkedHashMap<String, Boolean>(16, 0.75f, true) {
            @Override
            protected boolean removeEldestEntry(Map.Entry<String, Boolean> eldest) {
                return size() > cacheSize;
            }
        };
        String clusterSchema = url.getProperty("cluster_schema");
        String total = url.getProperty("total_members");
        int id = Integer.parseInt(prop(url, "id", "1"));
        int backupId = Integer.parseInt(prop(url, "backup_id", "0"));
        mode = backupId > 0 ? SpaceMode.BACKUP : SpaceMode.PRIMARY;
        secured = Boolean.parseBoolean(url.getProperty("secured"));
        String locators = url.getProperty("locators") == null ? "" : "&locators=" + url.getProperty("locators");
        policy = clusterSchema == null && total == null ? null
                : clusterPolicy(clusterSchema, total == null ? "1" : total, id, backupId, url.getProperty("mirror_member"), locators);
        config = new SpaceConfig(name, prop(url, "schema", "default"), props, policy,
                Boolean.parseBoolean(url.getProperty("mirror")));
        if (export)
            UnicastRemoteObject.exportObject(this, 0);
        this.remote = export ? (IRemoteSpace) RemoteObject.toStub(this) : this;
        this.container = export ? (IJSpaceContainer) RemoteObject.toStub(container) : container;
        this.url = url;
    }

    private static String prop(SpaceURL url, String name, String defaultValue) {
        String value = url.getProperty(name);
        return value == null ? defaultValue : value;
    }

    private ClusterPolicy clusterPolicy(String schema, String total, int id, int backupId, String mirrorMember, String locators) {
        String[] nb = total.split(",");
        int partitions = Integer.parseInt(nb[0].trim());
        int backups = nb.length > 1 ? Integer.parseInt(nb[1].trim()) : 0;
        List<ClusterMemberInfo> members = new ArrayList<ClusterMemberInfo>();
        try {
            for (int p = 1; p <= partitions; p++) {
                for (int b = 0; b <= backups; b++) {
                    String c = p == id && b == backupId ? memberName.substring(0, memberName.lastIndexOf(':'))
                            : name + "_container" + p + (b > 0 ? "_" + b : "");
                    String url = "jini://*/" + c + "/" + name + "?total_members=" + partitions + "," + backups + "&id=" + p
                            + (b > 0 ? "&backup_id=" + b : "") + (schema == null ? "" : "&cluster_schema=" + schema) + locators;
                    members.add(new ClusterMemberInfo(c + ":" + name, SpaceURLParser.parseURL(url), name, false));
                }
            }
            if (mirrorMember != null) {
                String[] cs = mirrorMember.split(":");
                members.add(new ClusterMemberInfo(mirrorMember,
                        SpaceURLParser.parseURL("jini://*/" + cs[0] + "/" + cs[1] + "?mirror=true" + locators), name, true));
            }
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
        return new ClusterPolicy(name, schema, partitions, backups, members.toArray(new ClusterMemberInfo[0]), mirrorMember);
    }

    /** A proxy of this space; a clustered one only for a clustered space. */
    public IJSpace getProxy(boolean clustered) {
        return new DirectSpaceProxy(name, url, uuid, remote, container, clustered && policy != null);
    }

    // ---- entries ----

    private static final int OP_WRITE = 1, OP_TAKE = 2, OP_UPDATE = 3;

    private static final class Entry {
        final String uid;
        final String className;
        final List<String> types;
        Object value;
        Map<String, Object> props;
        final long expiration;
        Txn lock;
        int op;
        Object pending;
        Map<String, Object> pendingProps;
        final Set<Txn> readers = new HashSet<Txn>();

        Entry(String uid, Object value, long expiration) {
            this.uid = uid;
            this.className = typeName(value);
            this.types = typeChain(value);
            this.value = value;
            this.props = properties(value, false);
            this.expiration = expiration;
        }
    }

    private static final class Txn {
        final long id;
        final long expiration;
        int status = ACTIVE;
        final Set<Entry> locked = new LinkedHashSet<Entry>();

        Txn(long id, long expiration) {
            this.id = id;
            this.expiration = expiration;
        }
    }

    private static final class Registration {
        final String uid;
        final long eventId;
        final Template template;
        final RemoteEventListener listener;
        final MarshalledObject<?> handback;
        final long expiration;
        long sequence;

        Registration(String uid, long eventId, Template template, RemoteEventListener listener,
                     MarshalledObject<?> handback, long expiration) {
            this.uid = uid;
            this.eventId = eventId;
            this.template = template;
            this.listener = listener;
            this.handback = handback;
            this.expiration = expiration;
        }
    }

    /** What the space learnt about a class from the entries written to it. */
    private static final class TypeDesc implements ITypeDesc, Serializable {
        private static final long serialVersionUID = 1L;
        private final String typeName;
        private final String[] superClassesNames;
        /** Replaced, not changed, when a property is learnt, so a descriptor handed out stays as it is. */
        private Map<String, String> properties = new LinkedHashMap<String, String>();

        TypeDesc(Object entry) {
            List<String> chain = typeChain(entry);
            typeName = chain.get(0);
            superClassesNames = chain.subList(1, chain.size()).toArray(new String[0]);
        }

        void learn(Object entry) {
            if (!(entry instanceof SpaceDocument) && !properties.isEmpty())
                return;
            Map<String, String> learnt = new LinkedHashMap<String, String>(properties);
            if (entry instanceof SpaceDocument) {
                for (Map.Entry<String, Object> p : ((SpaceDocument) entry).getProperties().entrySet())
                    if (!learnt.containsKey(p.getKey()) || p.getValue() != null && learnt.get(p.getKey()) == null)
                        learnt.put(p.getKey(), p.getValue() == null ? null : p.getValue().getClass().getName());
            } else if (learnt.isEmpty()) {
                for (Field f : fields(entry.getClass()))
                    learnt.put(f.getName(), f.getType().getName());
            }
            if (!learnt.equals(properties))
                properties = learnt;
        }

        public String getTypeName() {
            return typeName;
        }

        public String[] getSuperClassesNames() {
            return superClassesNames;
        }

        public String[] getPropertiesNames() {
            return properties.keySet().toArray(new String[0]);
        }

        public String[] getPropertiesTypes() {
            return properties.values().toArray(new String[0]);
        }

        /** Entries get their ids (uids) from the space. */
        public String getIdPropertyName() {
            return null;
        }

        /** An entry's first property routes it to a partition (see routingValue). */
        public String getRoutingPropertyName() {
            return properties.isEmpty() ? null : properties.keySet().iterator().next();
        }

        /** The store scans; it keeps no indexes. */
        public String[] getIndexedPropertiesNames() {
            return new String[0];
        }
    }

    static String typeName(Object o) {
        return o instanceof SpaceDocument ? ((SpaceDocument) o).getTypeName() : o.getClass().getName();
    }

    static List<String> typeChain(Object o) {
        List<String> chain = new ArrayList<String>();
        if (o instanceof SpaceDocument)
            chain.add(((SpaceDocument) o).getTypeName());
        else
            for (Class<?> c = o.getClass(); c != null && c != Object.class; c = c.getSuperclass())
                chain.add(c.getName());
        return chain;
    }

    /**
     * The value that picks an entry's partition when a clustered proxy writes it: its first
     * property (a document's first property set, an object's first field), or null if it has none.
     */
    public static Object routingValue(Object entry) {
        if (entry instanceof SpaceDocument) {
            Iterator<Object> values = ((SpaceDocument) entry).getProperties().values().iterator();
            return values.hasNext() ? values.next() : null;
        }
        List<Field> fields = fields(entry.getClass());
        try {
            return fields.isEmpty() ? null : fields.get(0).get(entry);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static List<Field> fields(Class<?> type) {
        List<Field> fields = new ArrayList<Field>();
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass())
            for (Field f : c.getDeclaredFields())
                if ((f.getModifiers() & (Modifier.STATIC | Modifier.TRANSIENT)) == 0) {
                    f.setAccessible(true);
                    fields.add(f);
                }
        return fields;
    }

    /** Property values of an entry; for a template only the non-null ones (primitives are wildcards). */
    private static Map<String, Object> properties(Object o, boolean template) {
        Map<String, Object> props = new HashMap<String, Object>();
        if (o instanceof SpaceDocument) {
            for (Map.Entry<String, Object> p : ((SpaceDocument) o).getProperties().entrySet())
                if (!template || p.getValue() != null)
                    props.put(p.getKey(), p.getValue());
            return props;
        }
        try {
            for (Field f : fields(o.getClass())) {
                Object v = f.get(o);
                if (!template || v != null && !f.getType().isPrimitive())
                    props.put(f.getName(), v);
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return props;
    }

    private static final class Template {
        final String type;
        final Map<String, Object> props;

        Template(Object template) {
            type = template == null ? null : typeName(template);
            props = template == null ? null : properties(template, true);
        }

        boolean matches(List<String> types, Map<String, Object> entryProps) {
            if (type == null)
                return true;
            if (!types.contains(type))
                return false;
            for (Map.Entry<String, Object> p : props.entrySet())
                if (!p.getValue().equals(entryProps.get(p.getKey())))
                    return false;
            return true;
        }
    }

    private static long expiration(long lease) {
        long now = System.currentTimeMillis();
        return lease <= 0 || lease > Long.MAX_VALUE - now ? Long.MAX_VALUE : now + lease;
    }

    private String newUid() {
        return uuid + "^" + (++lastId);
    }

    private void record(int op) {
        counters.incrementAndGet(op);
    }

    private void checkActive() throws SpaceUnavailableException {
        try {
            String host = RemoteServer.getClientHost();
            synchronized (clients) {
                long[] client = clients.computeIfAbsent(host, h -> new long[2]);
                client[0]++;
                client[1] = System.currentTimeMillis();
            }
        } catch (ServerNotActiveException e) {
            // a call from this JVM, not over a connection
        }
        if (mode == SpaceMode.BACKUP)
            throw new SpaceUnavailableException("Space " + memberName + " is a backup and serves no operations");
    }

    private void checkPrimary() throws InactiveSpaceException {
        if (mode == SpaceMode.BACKUP)
            throw new InactiveSpaceException("Space " + memberName + " is a backup");
    }

    private Txn txn(Transaction txn) throws TransactionException {
        if (txn == null)
            return null;
        if (!(txn instanceof ServerTransaction) || !((ServerTransaction) txn).mgr.equals(remote))
            throw new TransactionException("Only transactions created by this space are supported");
        return txn(((ServerTransaction) txn).id);
    }

    private synchronized Txn txn(long id) throws UnknownTransactionException {
        Txn t = txns.get(id);
        if (t != null && t.expiration < System.currentTimeMillis()) {
            finish(t, false);
            t = null;
        }
        if (t == null)
            throw new UnknownTransactionException("No active transaction " + id + " in space " + memberName);
        return t;
    }

    private boolean visible(Entry e, Txn t) {
        if (e.expiration < System.currentTimeMillis())
            return false;
        if (e.lock == null)
            return true;
        return e.lock == t ? e.op != OP_TAKE : e.op == OP_UPDATE;
    }

    /** Visible and neither locked nor read by another transaction. */
    private boolean free(Entry e, Txn t) {
        return visible(e, t) && (e.lock == null || e.lock == t) && (e.readers.isEmpty() || e.readers.size() == 1 && e.readers.contains(t));
    }

    private static Object valueFor(Entry e, Txn t) {
        return t != null && e.lock == t && e.op == OP_UPDATE ? e.pending : e.value;
    }

    private static Map<String, Object> propsFor(Entry e, Txn t) {
        return t != null && e.lock == t && e.op == OP_UPDATE ? e.pendingProps : e.props;
    }

    private List<Entry> matches(Template template, Txn t, boolean free, int max) {
        List<Entry> found = new ArrayList<Entry>();
        for (Map<String, Entry> bucket : byClass.values()) {
            if (bucket.isEmpty())
                continue;
            Entry first = bucket.values().iterator().next();
            if (template.type != null && !first.types.contains(template.type))
                continue;
            for (Iterator<Entry> it = bucket.values().iterator(); it.hasNext() && found.size() < max; ) {
                Entry e = it.next();
                if (e.expiration < System.currentTimeMillis() && e.lock == null && e.readers.isEmpty()) {
                    it.remove();
                    byUid.remove(e.uid);
                } else if ((free ? free(e, t) : visible(e, t)) && template.matches(e.types, propsFor(e, t)))
                    found.add(e);
            }
        }
        return found;
    }

    /** Counts a read of the entry as a blob store cache hit or miss; a missed entry enters the cache. */
    private Entry cached(Entry e) {
        if (blobStoreCache != null && blobStoreCache.get(e.uid) != null)
            cacheHits++;
        else if (blobStoreCache != null) {
            cacheMisses++;
            blobStoreCache.put(e.uid, Boolean.TRUE);
        }
        return e;
    }

    private void remove(Entry e) {
        if (blobStoreCache != null)
            blobStoreCache.remove(e.uid);
        Map<String, Entry> bucket = byClass.get(e.className);
        if (bucket != null)
            bucket.remove(e.uid);
        byUid.remove(e.uid);
    }

    private Object readOrTake(Entry e, Txn t, boolean take) {
        Object value = valueFor(e, t);
        if (take && (t == null || e.lock == t && e.op == OP_WRITE)) {
            remove(e);
            if (t != null)
                t.locked.remove(e);
        } else if (take) {
            e.lock = t;
            e.op = OP_TAKE;
            t.locked.add(e);
        } else if (t != null && e.lock == null) {
            e.readers.add(t);
            t.locked.add(e);
        }
        return value;
    }

    private void learn(Object entry) {
        String type = typeName(entry);
        TypeDesc desc = types.get(type);
        if (desc == null)
            types.put(type, desc = new TypeDesc(entry));
        desc.learn(entry);
    }

    /** Replaces an entry's value, at once or under the transaction. */
    private void replace(Entry e, Object value, Txn t) {
        learn(value);
        if (t == null || e.lock == t && e.op == OP_WRITE) {
            e.value = value;
            e.props = properties(value, false);
            if (t == null)
                fire(e);
        } else {
            e.lock = t;
            e.op = OP_UPDATE;
            e.pending = value;
            e.pendingProps = properties(value, false);
            t.locked.add(e);
        }
    }

    // ---- data operations ----

    public boolean isStartedWithinGSC() {
        return withinGSC;
    }

    public String write(Object entry, Transaction txn, long lease) throws TransactionException, RemoteException {
        record(WRITE);
        checkActive();
        if (entry == null)
            throw new IllegalArgumentException("Cannot write a null entry");
        Txn t = txn(txn);
        synchronized (this) {
            Entry e = new Entry(newUid(), entry, expiration(lease));
            learn(entry);
            Map<String, Entry> bucket = byClass.get(e.className);
            if (bucket == null)
                byClass.put(e.className, bucket = new LinkedHashMap<String, Entry>());
            bucket.put(e.uid, e);
            byUid.put(e.uid, e);
            if (blobStoreCache != null)
                blobStoreCache.put(e.uid, Boolean.TRUE);
            if (t == null) {
                fire(e);
            } else {
                e.lock = t;
                e.op = OP_WRITE;
                t.locked.add(e);
            }
            notifyAll();
            return e.uid;
        }
    }

    public Object read(Object template, Transaction txn, long timeout, boolean take)
            throws TransactionException, RemoteException, InterruptedException {
        record(take ? TAKE : READ);
        checkActive();
        Txn t = txn(txn);
        Template tmpl = new Template(template);
        long deadline = expiration(timeout);
        synchronized (this) {
            while (true) {
                List<Entry> found = matches(tmpl, t, take, 1);
                if (!found.isEmpty()) {
                    Object value = readOrTake(cached(found.get(0)), t, take);
                    if (take)
                        notifyAll();
                    return value;
                }
                long wait = deadline - System.currentTimeMillis();
                if (timeout <= 0 || wait <= 0)
                    return null;
                wait(wait);
            }
        }
    }

    public Object[] readMultiple(Object template, Transaction txn, int maxEntries, boolean take)
            throws TransactionException, RemoteException {
        record(take ? TAKE_MULTIPLE : READ_MULTIPLE);
        checkActive();
        Txn t = txn(txn);
        synchronized (this) {
            List<Object> values = new ArrayList<Object>();
            for (Entry e : matches(new Template(template), t, take, maxEntries <= 0 ? Integer.MAX_VALUE : maxEntries))
                values.add(readOrTake(cached(e), t, take));
            if (take)
                notifyAll();
            return values.toArray();
        }
    }

    public Map<String, Map<String, Object>> readProperties(Object template, int maxEntries) throws RemoteException {
        record(READ_MULTIPLE);
        checkActive();
        synchronized (this) {
            Map<String, Map<String, Object>> found = new LinkedHashMap<String, Map<String, Object>>();
            for (Entry e : matches(new Template(template), null, false, maxEntries <= 0 ? Integer.MAX_VALUE : maxEntries))
                found.put(e.uid, new HashMap<String, Object>(e.props));
            return found;
        }
    }

    public Object update(String uid, Object entry, Transaction txn) throws TransactionException, RemoteException {
        record(UPDATE);
        checkActive();
        Txn t = txn(txn);
        synchronized (this) {
            Entry e = byUid.get(uid);
            if (e == null || !free(e, t))
                return null;
            if (!typeName(entry).equals(e.className))
                throw new IllegalArgumentException("Entry " + uid + " is a " + e.className + ", not a " + typeName(entry));
            Object old = valueFor(e, t);
            replace(e, entry, t);
            notifyAll();
            return old;
        }
    }

    public int change(Object template, Map<String, Object> changes, Transaction txn) throws TransactionException, RemoteException {
        record(CHANGE);
        checkActive();
        Txn t = txn(txn);
        synchronized (this) {
            List<Entry> found = matches(new Template(template), t, true, Integer.MAX_VALUE);
            for (Entry e : found)
                replace(e, changed(valueFor(e, t), changes), t);
            notifyAll();
            return found.size();
        }
    }

    private static Object changed(Object value, Map<String, Object> changes) {
        try {
            Object copy = new MarshalledObject<Object>(value).get();
            for (Map.Entry<String, Object> c : changes.entrySet()) {
                if (copy instanceof SpaceDocument) {
                    ((SpaceDocument) copy).setProperty(c.getKey(), c.getValue());
                    continue;
                }
                Field field = null;
                for (Field f : fields(copy.getClass()))
                    if (f.getName().equals(c.getKey()))
                        field = f;
                if (field == null)
                    throw new IllegalArgumentException(copy.getClass().getName() + " has no property " + c.getKey());
                field.set(copy, c.getValue());
            }
            return copy;
        } catch (IOException | ClassNotFoundException | IllegalAccessException e) {
            throw new IllegalStateException("Cannot change " + typeName(value) + ": " + e, e);
        }
    }

    public int count(Object template, Transaction txn) throws TransactionException, RemoteException {
        checkActive();
        Txn t = txn(txn);
        synchronized (this) {
            return matches(new Template(template), t, false, Integer.MAX_VALUE).size();
        }
    }

    public void clear(Object template, Transaction txn) throws TransactionException, RemoteException {
        checkActive();
        Txn t = txn(txn);
        synchronized (this) {
            for (Entry e : matches(new Template(template), t, true, Integer.MAX_VALUE))
                readOrTake(e, t, true);
            notifyAll();
        }
    }

    public <T> T execute(Function<IJSpace, T> task) throws RemoteException {
        record(EXECUTE);
        checkActive();
        return task.apply(getProxy(false));
    }

    public EventRegistration notify(Object template, Transaction txn, RemoteEventListener listener, long lease,
                                    MarshalledObject<?> handback) throws TransactionException, RemoteException {
        record(NOTIFY);
        checkActive();
        txn(txn);
        synchronized (this) {
            if (template != null)
                learn(template);
            Registration r = new Registration(newUid(), ++lastId, new Template(template), listener, handback, expiration(lease));
            registrations.add(r);
            return new EventRegistration(r.eventId, getProxy(false), null, 0);
        }
    }

    /** Sends an event to each registration matching a committed entry. */
    private void fire(Entry e) {
        long now = System.currentTimeMillis();
        for (Iterator<Registration> it = registrations.iterator(); it.hasNext(); ) {
            final Registration r = it.next();
            if (r.expiration < now) {
                it.remove();
                continue;
            }
            if (!r.template.matches(e.types, e.props))
                continue;
            record(NOTIFY_TRIGGER);
            final RemoteEvent event = new RemoteEvent(getProxy(false), r.eventId, ++r.sequence, r.handback);
            if (notifier == null)
                notifier = Executors.newSingleThreadExecutor(runnable -> {
                    Thread thread = new Thread(runnable, "space " + memberName + " notifier");
                    thread.setDaemon(true);
                    return thread;
                });
            notifier.execute(() -> {
                try {
                    r.listener.notify(event);
                    record(NOTIFY_ACK);
                } catch (UnknownEventException ex) {
                    synchronized (SpaceImpl.this) {
                        registrations.remove(r);
                    }
                } catch (Exception ex) {
                    LOGGER.debug("Notification to " + r.listener + " failed", ex);
                }
            });
        }
    }

    public synchronized MarshalledObject<Object> readByUid(String uid) throws RemoteException {
        Entry e = byUid.get(uid);
        if (e == null || e.expiration < System.currentTimeMillis())
            return null;
        try {
            return new MarshalledObject<Object>(e.value);
        } catch (IOException ex) {
            throw new RemoteException("Cannot marshal entry " + uid, ex);
        }
    }

    public synchronized void dropClass(String className) throws DropClassException {
        // a class this member never held (a backup holds what is replicated, nothing here) is nothing to drop
        if (!types.containsKey(className))
            return;
        Map<String, Entry> bucket = byClass.get(className);
        if (bucket != null)
            for (Entry e : bucket.values())
                if (e.lock != null || !e.readers.isEmpty())
                    throw new DropClassException("Entries of " + className + " are locked by a transaction");
        if (bucket != null)
            for (Entry e : byClass.remove(className).values())
                byUid.remove(e.uid);
        types.remove(className);
        registrations.removeIf(r -> className.equals(r.template.type));
    }

    // ---- transactions ----

    public synchronized Created create(long lease) {
        Txn t = new Txn(++lastId, expiration(lease));
        txns.put(t.id, t);
        return new Created(t.id, null);
    }

    public void join(long id, TransactionParticipant part, long crashCount) throws CannotJoinException {
        throw new CannotJoinException("Transactions of space " + memberName + " take no other participants");
    }

    public int getState(long id) throws UnknownTransactionException {
        return txn(id).status;
    }

    public void commit(long id) throws UnknownTransactionException {
        finish(txn(id), true);
    }

    public void commit(long id, long waitFor) throws UnknownTransactionException {
        commit(id);
    }

    public void abort(long id) throws UnknownTransactionException {
        finish(txn(id), false);
    }

    public void abort(long id, long waitFor) throws UnknownTransactionException {
        abort(id);
    }

    private synchronized void finish(Txn t, boolean commit) {
        txns.remove(t.id);
        t.status = commit ? COMMITTED : ABORTED;
        for (Entry e : t.locked) {
            e.readers.remove(t);
            if (e.lock != t)
                continue;
            e.lock = null;
            if (commit && e.op == OP_UPDATE) {
                e.value = e.pending;
                e.props = e.pendingProps;
            }
            if (commit ? e.op == OP_TAKE : e.op == OP_WRITE)
                remove(e);
            else if (commit)
                fire(e);
            e.op = 0;
            e.pending = null;
            e.pendingProps = null;
        }
        notifyAll();
    }

    // ---- admin ----

    public String getName() {
        return name;
    }

    /** Checks the credentials against the security directory; the context grants the user's authorities. */
    public SecurityContext login(CredentialsProvider credentialsProvider) throws RemoteException {
        if (!secured)
            throw new SpaceSecurityException("Space " + memberName + " is not secured; there is nothing to log in to");
        try {
            return new SecurityContext(SecurityFactory.createSecurityManager(new Properties())
                    .authenticate(credentialsProvider.getUserDetails()));
        } catch (IOException | UserDataAccessException e) {
            throw new RemoteException("Reading the security directory failed", e);
        }
    }

    public SpaceConfig getConfig() {
        return config;
    }

    /** Answers while the space runs, a backup's included. */
    public void ping() {
    }

    /** Primary or backup, from how the space was created. */
    public SpaceMode getSpaceMode() {
        return mode;
    }

    /**
     * The other members of this space's partition (and the mirror), each active if it is found
     * in lookup and answers ping, else disconnected.
     */
    public Object[] getReplicationStatus() {
        List<String> targets = new ArrayList<String>();
        List<Integer> statuses = new ArrayList<Integer>();
        if (policy != null) {
            for (int i = 0; i < policy.members.length; i++) {
                ClusterMemberInfo m = policy.members[i];
                boolean samePartition = i < policy.partitions * (policy.backups + 1)
                        && policy.backups > 0 && i / (policy.backups + 1) == partitionIndex();
                if (m.memberName.equals(memberName) || !samePartition && !m.isMirror())
                    continue;
                targets.add(m.memberName);
                int status = REPLICATION_DISCONNECTED;
                try {
                    ((IJSpace) SpaceFinder.find(SpaceURL.concatAttrIfNotExist(m.memberURL.getURL(), "timeout", "0"))).ping();
                    status = REPLICATION_ACTIVE;
                } catch (Exception e) {
                    LOGGER.debug("Replication target " + m.memberName + " is not running", e);
                }
                statuses.add(status);
            }
        }
        int[] codes = new int[statuses.size()];
        for (int i = 0; i < codes.length; i++)
            codes[i] = statuses.get(i);
        return new Object[]{targets.toArray(new String[0]), codes};
    }

    private int partitionIndex() {
        for (int i = 0; i < policy.members.length; i++)
            if (policy.members[i].memberName.equals(memberName))
                return i / (policy.backups + 1);
        return -1;
    }

    public synchronized SpaceRuntimeInfo getRuntimeInfo() {
        SpaceRuntimeInfo info = new SpaceRuntimeInfo();
        long now = System.currentTimeMillis();
        for (String type : types.keySet()) {
            Map<String, Entry> bucket = byClass.get(type);
            int entries = 0, templates = 0;
            if (bucket != null)
                for (Entry e : bucket.values())
                    if (e.expiration >= now)
                        entries++;
            for (Registration r : registrations)
                if (r.expiration >= now && type.equals(r.template.type))
                    templates++;
            info.add(type, entries, templates);
        }
        return info;
    }

    public synchronized ITypeDesc getClassDescriptor(String className) {
        return types.get(className);
    }

    public synchronized List<TemplateInfo> getTemplatesInfo(String className) {
        List<TemplateInfo> infos = new ArrayList<TemplateInfo>();
        for (Registration r : registrations)
            if (className.equals(r.template.type)) {
                String[] names = types.get(className).getPropertiesNames();
                Object[] values = new Object[names.length];
                for (int i = 0; i < names.length; i++)
                    values[i] = r.template.props.get(names[i]);
                infos.add(new TemplateInfo(r.uid, r.expiration, false, values));
            }
        return infos;
    }

    /**
     * The cluster as XML: cluster-name, cluster-schema, cluster-members/member (member-name,
     * member-url, mirror), groups/group (group-name, group-members/member-name, and for partitions
     * with backups repl-policy/replication-mode), one group per partition.
     */
    public byte[] getClusterConfigFile() {
        if (policy == null)
            return null;
        StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<cluster-config>\n");
        x.append("  ").append(tag("cluster-name", policy.clusterName)).append('\n');
        x.append("  ").append(tag("cluster-schema", policy.clusterSchema)).append("\n  <cluster-members>\n");
        for (ClusterMemberInfo m : policy.members)
            x.append("    <member>").append(tag("member-name", m.memberName)).append(tag("member-url", m.memberURL.getURL()))
                    .append(tag("mirror", String.valueOf(m.isMirror()))).append("</member>\n");
        x.append("  </cluster-members>\n  <groups>\n");
        String replication = policy.clusterSchema != null && policy.clusterSchema.contains("async") ? "async" : "sync";
        for (int p = 0; p < policy.partitions; p++) {
            x.append("    <group>").append(tag("group-name", policy.clusterName + "_" + (p + 1))).append("<group-members>");
            for (int b = 0; b <= policy.backups; b++)
                x.append(tag("member-name", policy.members[p * (policy.backups + 1) + b].memberName));
            x.append("</group-members>");
            if (policy.backups > 0)
                x.append("<repl-policy>").append(tag("replication-mode", replication)).append("</repl-policy>");
            x.append("</group>\n");
        }
        return x.append("  </groups>\n</cluster-config>\n").toString().getBytes(StandardCharsets.UTF_8);
    }

    private static String tag(String name, String value) {
        String v = value == null ? "" : value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        return "<" + name + ">" + v + "</" + name + ">";
    }

    public RuntimeHolder getRuntimeHolder() throws InactiveSpaceException {
        checkPrimary();
        return new RuntimeHolder(null);
    }

    public synchronized List<TransactionInfo> getTransactionsInfo() {
        List<TransactionInfo> infos = new ArrayList<TransactionInfo>();
        for (Txn t : new ArrayList<Txn>(txns.values())) {
            if (t.expiration < System.currentTimeMillis())
                finish(t, false);
            else
                infos.add(new TransactionInfo(t.id, TransactionInfo.LOCAL, t.status));
        }
        return infos;
    }

    public synchronized List<UnderTxnLockedObject> getLockedObjects(Object txnId) {
        List<UnderTxnLockedObject> locked = new ArrayList<UnderTxnLockedObject>();
        Txn t = txnId == null ? null : txns.get(Long.valueOf(txnId.toString()));
        if (t != null)
            for (Entry e : t.locked) {
                boolean writeLock = e.lock == t;
                int op = !writeLock ? UnderTxnLockedObject.OP_READ : e.op == OP_WRITE ? UnderTxnLockedObject.OP_WRITE
                        : e.op == OP_TAKE ? UnderTxnLockedObject.OP_TAKE : UnderTxnLockedObject.OP_UPDATE;
                locked.add(new UnderTxnLockedObject(e.uid, e.className,
                        writeLock ? UnderTxnLockedObject.LOCK_WRITE : UnderTxnLockedObject.LOCK_READ, op));
            }
        return locked;
    }

    public boolean isStatisticsAvailable() {
        return true;
    }

    public Map<Integer, StatisticsContext> getStatistics(Integer[] operationCodes) {
        Map<Integer, StatisticsContext> statistics = new HashMap<Integer, StatisticsContext>();
        for (Integer code : operationCodes)
            if (code != null && code >= 0 && code < METRICS.length && METRICS[code] != null)
                statistics.put(code, new StatisticsContext(counters.get(code)));
        return statistics;
    }

    /**
     * A blob store space's cache counters (no off-heap or hot-data cache here: those stay 0); none
     * for other spaces.
     */
    public synchronized StatisticsHolder getHolder() {
        return new StatisticsHolder(blobStoreCache == null ? null
                : new BlobStoreStatistics(cacheHits, cacheMisses, 0, blobStoreCache.size(), 0));
    }

    /** Metrics "space_operations_<operation>" and "space_data_<entries|notify-templates>". */
    public Map<String, Object> getMetricSnapshots(List<String> prefixes) {
        Map<String, Object> metrics = new TreeMap<String, Object>();
        for (int code = 0; code < METRICS.length; code++)
            if (METRICS[code] != null)
                metrics.put("space_operations_" + METRICS[code], counters.get(code));
        SpaceRuntimeInfo info = getRuntimeInfo();
        long entries = 0, templates = 0;
        for (int i = 0; i < info.m_ClassNames.size(); i++) {
            entries += info.m_NumOFEntries.get(i);
            templates += info.m_NumOFTemplates.get(i);
        }
        metrics.put("space_data_entries", entries);
        metrics.put("space_data_notify-templates", templates);
        metrics.keySet().removeIf(metric -> prefixes.stream().noneMatch(metric::startsWith));
        return metrics;
    }

    /** One entry per client host: "Client Host", "Operations", "Last Operation". */
    public CompositeData[] getConnections() throws OpenDataException {
        String[] items = {"Client Host", "Operations", "Last Operation"};
        CompositeType type = new CompositeType("SpaceConnection", "A client of the space", items, items,
                new OpenType<?>[]{SimpleType.STRING, SimpleType.LONG, SimpleType.DATE});
        List<CompositeData> connections = new ArrayList<CompositeData>();
        synchronized (clients) {
            for (Map.Entry<String, long[]> client : clients.entrySet())
                connections.add(new CompositeDataSupport(type, items,
                        new Object[]{client.getKey(), client.getValue()[0], new java.util.Date(client.getValue()[1])}));
        }
        return connections.toArray(new CompositeData[0]);
    }

    /** Reports the given pid as the space's process (that of the stand-in grid's GSC it runs in). */
    public void setPid(long pid) {
        this.pid = pid;
    }

    public JVMDetails getJVMDetails() {
        return JVMDetails.local(pid);
    }

    public JVMStatistics getJVMStatistics() {
        return JVMStatistics.local();
    }

    public OSDetails getOSDetails() {
        return OSDetails.local();
    }

    public OSStatistics getOSStatistics() {
        return OSStatistics.local();
    }
}
