/*
 * Records every discovery and discard event the discovery manager reports, in one list shared by
 * discovery threads and the UI. discovered appends one record per registrar with its host:port,
 * groups and time. discarded closes the newest open record with the same service ID. Readers get
 * copies through getRecords, and getGroups derives the groups of the open records from such a
 * copy.
 */
package com.mileren.admin.discovery;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import net.jini.core.discovery.LookupLocator;
import net.jini.core.lookup.ServiceID;
import net.jini.core.lookup.ServiceRegistrar;
import net.jini.discovery.DiscoveryEvent;
import net.jini.discovery.DiscoveryListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Keeps the history of the lookup services discovered and discarded: one record per discovery,
 * closed when that lookup service is discarded.
 */
public class RecordingDiscoveryListener implements DiscoveryListener {

    private static final Logger LOGGER = LoggerFactory.getLogger("com.mileren.admin.ui");

    private final List<Record> _records = new ArrayList<Record>();

    public void discovered(DiscoveryEvent event) {
        Map groups = event.getGroups();
        for (ServiceRegistrar registrar : event.getRegistrars()) {
            // Stays "unknown" when asking the registrar for its locator fails, for example on a
            // remote call error. The failure is only logged at debug level.
            String locator = "unknown";
            try {
                LookupLocator lookupLocator = registrar.getLocator();
                locator = lookupLocator.getHost() + ":" + lookupLocator.getPort();
            } catch (Exception e) {
                if (LOGGER.isDebugEnabled())
                    LOGGER.debug(e.toString(), e);
            }
            // The event maps each registrar to its group array. A missing map or entry is stored
            // as an empty array, so readers never get null groups.
            String[] registrarGroups = groups == null ? null : (String[]) groups.get(registrar);
            // All list access is synchronized on the list, since events arrive on discovery
            // threads while the UI reads.
            synchronized (_records) {
                _records.add(new Record(registrar.getServiceID(), locator,
                        registrarGroups == null ? new String[0] : registrarGroups, System.currentTimeMillis()));
            }
        }
    }

    public void discarded(DiscoveryEvent event) {
        synchronized (_records) {
            for (ServiceRegistrar registrar : event.getRegistrars()) {
                // Scanning from the newest record back closes only the latest open record for that
                // service ID. A service discovered again after a discard therefore keeps its older
                // closed record.
                for (int index = _records.size() - 1; index >= 0; index--) {
                    Record record = _records.get(index);
                    if (record.getServiceID().equals(registrar.getServiceID()) && record.isActive()) {
                        record._discardedTime = System.currentTimeMillis();
                        break;
                    }
                }
            }
        }
    }

    /**
     * All records, oldest first.
     */
    public List<Record> getRecords() {
        synchronized (_records) {
            // A copy is returned so callers can iterate without the lock. The Record objects
            // themselves are shared, not copied.
            return new ArrayList<Record>(_records);
        }
    }

    /**
     * The groups of the lookup services currently discovered, sorted.
     */
    public Set<String> getGroups() {
        Set<String> groups = new TreeSet<String>();
        for (Record record : getRecords()) {
            if (record.isActive())
                groups.addAll(Arrays.asList(record.getGroups()));
        }
        return groups;
    }

    public static class Record {
        private final ServiceID _serviceID;
        private final String _locator;
        private final String[] _groups;
        private final long _discoveredTime;
        /**
         * -1 marks an open record. The field is volatile because the discovery thread writes it
         * and the UI reads it without the lock.
         */
        private volatile long _discardedTime = -1;

        Record(ServiceID serviceID, String locator, String[] groups, long discoveredTime) {
            _serviceID = serviceID;
            _locator = locator;
            _groups = groups;
            _discoveredTime = discoveredTime;
        }

        public ServiceID getServiceID() {
            return _serviceID;
        }

        /** host:port of the lookup service. */
        public String getLocator() {
            return _locator;
        }

        public String[] getGroups() {
            return _groups;
        }

        public long getDiscoveredTime() {
            return _discoveredTime;
        }

        /** -1 while the lookup service is still discovered. */
        public long getDiscardedTime() {
            return _discardedTime;
        }

        public boolean isActive() {
            return _discardedTime < 0;
        }
    }
}
