/* Stand-in for the space's JDBC driver (not served by any registry); written from its callers. */
package com.torvelio.jdbc.driver;

import com.mileren.document.SpaceDocument;
import com.mileren.internal.client.spaceproxy.IDirectSpaceProxy;
import com.mileren.internal.metadata.ITypeDesc;
import com.mileren.security.directory.DefaultCredentialsProvider;
import com.mileren.security.service.SecuredService;
import com.mileren.server.space.IRemoteSpace;
import com.torvelio.core.IJSpace;
import com.torvelio.core.client.SpaceFinder;
import com.torvelio.core.cluster.ClusterPolicy;

import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Answers SELECT queries from a space: "SELECT * FROM SYSTABLES" lists its classes, and
 * "SELECT uid,* | col,... FROM class [WHERE col = value AND ... AND rownum < n]" its entries' uids
 * and properties. With the client info property MULTI_SPACE "true", a clustered space is queried on
 * the primaries of all its partitions, otherwise on the connected member alone. Only the JDBC
 * members the query window uses are implemented.
 */
public class GDriver {
    public static final String MULTI_SPACE = "multiSpace";
    private static final String SYSTABLES = "SYSTABLES", TABLE_NAME = "TABLE_NAME", UID = "uid";
    private static final Pattern SELECT = Pattern.compile("(?is)\\s*select\\s+(.+?)\\s+from\\s+([\\w.$]+)(?:\\s+where\\s+(.+?))?\\s*;?\\s*");
    private static final Pattern CONDITION = Pattern.compile("(?is)\\s*([\\w.$]+)\\s*(<=|<|=)\\s*('(?:[^']|'')*'|[^\\s']+)\\s*(?:and\\b\\s*|$)");
    private static final Object UNSUPPORTED = new Object();

    /** Connects to the given space; user and password in info log in to a secured space. */
    public Connection connect(IJSpace space, Properties info) throws SQLException {
        try {
            if (space.isSecured() && info.getProperty("user") != null && space.getDirectProxy() instanceof SecuredService) {
                ((SecuredService) space.getDirectProxy()).login(
                        new DefaultCredentialsProvider(info.getProperty("user"), info.getProperty("password")));
            }
        } catch (Exception e) {
            throw new SQLException("Cannot log in to space " + space.getName() + ": " + e, e);
        }
        final Properties clientInfo = new Properties();
        final boolean[] closed = {false};
        return jdbc(Connection.class, (method, args) -> {
            switch (method) {
                case "createStatement":
                    return statement(space, Boolean.parseBoolean(clientInfo.getProperty(MULTI_SPACE)));
                case "setClientInfo":
                    clientInfo.setProperty((String) args[0], (String) args[1]);
                    return null;
                case "getClientInfo":
                    return clientInfo.getProperty((String) args[0]);
                // Unlike a JDBC Connection, where calls other than close, isClosed and isValid
                // throw SQLException once it is closed, close here only sets the flag that
                // isClosed reports, and createStatement and the client info calls keep working.
                case "close":
                    closed[0] = true;
                    return null;
                case "isClosed":
                    return closed[0];
                default:
                    return UNSUPPORTED;
            }
        });
    }

    private interface Calls {
        Object call(String method, Object[] args) throws Exception;
    }

    /** A JDBC object answering the calls it knows; others fail with SQLFeatureNotSupportedException. */
    private static <T> T jdbc(Class<T> type, Calls calls) {
        return type.cast(Proxy.newProxyInstance(GDriver.class.getClassLoader(), new Class<?>[] {type}, (proxy, m, args) -> {
            switch (m.getName()) {
                case "toString":
                    return "GDriver " + type.getSimpleName();
                case "hashCode":
                    return System.identityHashCode(proxy);
                case "equals":
                    return proxy == args[0];
                default:
                    Object result = calls.call(m.getName(), args);
                    if (result == UNSUPPORTED) {
                        throw new SQLFeatureNotSupportedException(type.getSimpleName() + "." + m.getName());
                    }
                    return result;
            }
        }));
    }

    private Statement statement(IJSpace space, boolean multiSpace) {
        final ResultSet[] current = {null};
        return jdbc(Statement.class, (method, args) -> {
            switch (method) {
                case "execute":
                    current[0] = query(space, multiSpace, (String) args[0]);
                    return true;
                case "getResultSet":
                    return current[0];
                case "getUpdateCount":
                    return -1;
                // JDBC closes a statement's current ResultSet when the statement is closed; here
                // nothing happens, and the last result set stays readable.
                case "close":
                    return null;
                default:
                    return UNSUPPORTED;
            }
        });
    }

    private ResultSet query(IJSpace space, boolean multiSpace, String sql) throws SQLException {
        Matcher select = SELECT.matcher(sql);
        if (!select.matches()) {
            throw new SQLException("Only SELECT <columns> FROM <class> [WHERE ...] is supported: " + sql);
        }
        String table = select.group(2);
        Map<String, String> equals = new LinkedHashMap<String, String>();
        int limit = Integer.MAX_VALUE;
        String where = select.group(3) == null ? "" : select.group(3);
        Matcher c = CONDITION.matcher(where);
        for (int end = 0; end < where.length(); end = c.end()) {
            if (!c.find(end) || c.start() != end) {
                throw new SQLException("Cannot read the condition: " + where.substring(end));
            }
            String value = c.group(3).startsWith("'") ? c.group(3).substring(1, c.group(3).length() - 1).replace("''", "'") : c.group(3);
            if (c.group(1).equalsIgnoreCase("rownum") && !c.group(2).equals("=")) {
                limit = Math.min(limit, Integer.parseInt(value) - (c.group(2).equals("<") ? 1 : 0));
            } else if (c.group(2).equals("=")) {
                equals.put(c.group(1), value);
            } else {
                throw new SQLException("Only = is supported on " + c.group(1));
            }
        }
        try {
            List<IRemoteSpace> targets = targets(space, multiSpace);
            List<String> columns = new ArrayList<String>();
            List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
            if (table.equalsIgnoreCase(SYSTABLES)) {
                columns.add(TABLE_NAME);
                Set<String> classes = new LinkedHashSet<String>();
                for (IRemoteSpace target : targets) {
                    classes.addAll(target.getRuntimeInfo().m_ClassNames);
                }
                for (String name : classes) {
                    rows.add(Collections.<String, Object>singletonMap(TABLE_NAME, name));
                }
            } else {
                ITypeDesc type = typeOf(targets, table);
                columns.addAll(Arrays.asList(type.getPropertiesNames()));
                int max = equals.isEmpty() && limit < Integer.MAX_VALUE ? limit : 0;
                for (IRemoteSpace target : targets) {
                    for (Map.Entry<String, Map<String, Object>> entry : target.readProperties(new SpaceDocument(type.getTypeName()), max).entrySet()) {
                        Map<String, Object> row = new LinkedHashMap<String, Object>(entry.getValue());
                        row.put(UID, entry.getKey());
                        rows.add(row);
                    }
                }
            }
            List<String> selected = new ArrayList<String>();
            for (String item : select.group(1).split(",")) {
                if (item.trim().equals("*")) {
                    selected.addAll(columns);
                } else {
                    selected.add(column(item.trim(), columns, table));
                }
            }
            List<Object[]> result = new ArrayList<Object[]>();
            for (Map<String, Object> row : rows) {
                if (result.size() >= limit) {
                    break;
                }
                boolean match = true;
                for (Map.Entry<String, String> condition : equals.entrySet()) {
                    match &= String.valueOf(row.get(column(condition.getKey(), columns, table))).equals(condition.getValue());
                }
                if (match) {
                    Object[] values = new Object[selected.size()];
                    for (int i = 0; i < values.length; i++) {
                        values[i] = row.get(selected.get(i));
                    }
                    result.add(values);
                }
            }
            return resultSet(selected, result);
        } catch (SQLException e) {
            throw e;
        } catch (Exception e) {
            throw new SQLException(e.toString(), e);
        }
    }

    /** The space's member, or for a multi-space query of a clustered space the primary of each partition. */
    private static List<IRemoteSpace> targets(IJSpace space, boolean multiSpace) throws Exception {
        IDirectSpaceProxy direct = space.getDirectProxy();
        List<IRemoteSpace> targets = new ArrayList<IRemoteSpace>();
        ClusterPolicy policy = multiSpace && direct.isClustered() ? direct.getRemoteJSpace().getConfig().getClusterPolicy() : null;
        if (policy == null) {
            targets.add(direct.getRemoteJSpace());
        } else {
            for (int p = 0; p < policy.partitions; p++) {
                IJSpace member = (IJSpace) SpaceFinder.find(policy.members[p * (policy.backups + 1)].memberURL);
                targets.add(member.getDirectProxy().getRemoteJSpace());
            }
        }
        return targets;
    }

    /** The class a table names, exactly or else ignoring case. */
    private static ITypeDesc typeOf(List<IRemoteSpace> targets, String table) throws Exception {
        for (IRemoteSpace target : targets) {
            ITypeDesc type = target.getClassDescriptor(table);
            for (String name : target.getRuntimeInfo().m_ClassNames) {
                if (type == null && name.equalsIgnoreCase(table)) {
                    type = target.getClassDescriptor(name);
                }
            }
            if (type != null) {
                return type;
            }
        }
        throw new SQLException("Table not found: " + table);
    }

    private static String column(String name, List<String> columns, String table) throws SQLException {
        for (String column : columns) {
            if (column.equalsIgnoreCase(name)) {
                return column;
            }
        }
        if (name.equalsIgnoreCase(UID) && !table.equalsIgnoreCase(SYSTABLES)) {
            return UID;
        }
        throw new SQLException("No column " + name + " in " + table);
    }

    private static ResultSet resultSet(List<String> columns, List<Object[]> rows) {
        final ResultSetMetaData meta = jdbc(ResultSetMetaData.class, (method, args) -> {
            switch (method) {
                case "getColumnCount":
                    return columns.size();
                case "getColumnLabel":
                case "getColumnName":
                    return columns.get((Integer) args[0] - 1);
                default:
                    return UNSUPPORTED;
            }
        });
        final int[] row = {-1};
        return jdbc(ResultSet.class, (method, args) -> {
            switch (method) {
                case "next":
                    return ++row[0] < rows.size();
                case "getObject":
                    // JDBC ResultSet also supports getObject by column label, which fails here
                    // with SQLFeatureNotSupportedException. An index outside 1..column count, or a
                    // call before the first next or after the last row, throws
                    // IndexOutOfBoundsException rather than the SQLException JDBC specifies.
                    return args[0] instanceof Integer ? rows.get(row[0])[(Integer) args[0] - 1] : UNSUPPORTED;
                case "getMetaData":
                    return meta;
                // JDBC has next and getObject throw SQLException on a closed result set; here
                // close does nothing and both keep working.
                case "close":
                    return null;
                default:
                    return UNSUPPORTED;
            }
        });
    }
}
