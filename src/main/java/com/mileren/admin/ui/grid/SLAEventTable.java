package com.mileren.admin.ui.grid;

import com.mileren.admin.ui.MainUI;
import com.torvelio.kernel.JSpaceUtilities;

import net.jini.config.Configuration;
import net.jini.core.lookup.ServiceID;
import net.jini.core.lookup.ServiceItem;

import org.jini.rio.core.ServiceElement;
import org.jini.rio.event.EventDescriptor;
import org.jini.rio.event.RemoteServiceEvent;

/**
 * The "SLA Threshold Events" tab: the SLA threshold events (remote service events with
 * SLA_THRESHOLD_EVENT_ID) sent by the event producing services, each shown by its text. The
 * deployment of an event is that of the service that sent it.
 */
public class SLAEventTable extends RemoteEventTable {
    static final long serialVersionUID = 8126335006935093741L;

    /**
     * The event id SLA threshold events are sent with.
     */
    public static final long SLA_THRESHOLD_EVENT_ID = 4509876382616411426L;

    public SLAEventTable(MainUI mainUI, Configuration config) throws Exception {
        super(config, new EventDescriptor(RemoteServiceEvent.class, SLA_THRESHOLD_EVENT_ID),
                new String[]{"Deployment", "Service", "Event"});
    }

    EventRow createRow(RemoteServiceEvent event) {
        // The event source is matched by equals against the repository's service items. With no
        // match, the service name is empty and the deployment is null.
        ServiceItem source = findItem(event.getSource());
        ServiceID serviceID = source == null ? null : source.serviceID;
        ServiceElement element = serviceID == null ? null : Repository.getServiceElement(serviceID);
        String opStringName = element == null ? null : element.getOperationalStringName();
        String serviceName = source == null ? "" : JSpaceUtilities.retrieveName(source.attributeSets);
        // A null deployment shows as an empty cell and is not counted by getNumEvents. A null
        // service name falls back to the ID's text.
        return new EventRow(opStringName, opStringName == null ? "" : opStringName,
                serviceName == null ? String.valueOf(serviceID) : serviceName, event.toString());
    }

    /**
     * A linear scan of all known service items for every event.
     */
    private static ServiceItem findItem(Object service) {
        for (ServiceItem item : Repository.getInstance().getServiceItems()) {
            if (item.service.equals(service))
                return item;
        }
        return null;
    }
}
