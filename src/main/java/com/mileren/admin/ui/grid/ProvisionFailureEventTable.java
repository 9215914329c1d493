/*
 * Turns provision monitor events into rows of the failure table. Only events whose action equals
 * SERVICE_FAILURE become rows; any other action yields null and is dropped. The failure cell tells
 * an event without a service instance apart from one with an instance, naming that instance's host
 * address when known.
 */
package com.mileren.admin.ui.grid;

import com.mileren.admin.ui.MainUI;

import net.jini.config.Configuration;

import org.jini.rio.core.ServiceBeanInstance;
import org.jini.rio.event.EventDescriptor;
import org.jini.rio.event.RemoteServiceEvent;
import org.jini.rio.monitor.ProvisionMonitorEvent;

/**
 * The "Provision Failure Events" tab: the GSM events that report a service failure (action
 * SERVICE_FAILURE), whether an instance failed or could not be provisioned at all.
 */
public class ProvisionFailureEventTable extends RemoteEventTable {
    static final long serialVersionUID = -6092185431573722381L;

    static final int SERVICE_FAILURE = 12;
    static final long PROVISION_MONITOR_EVENT_ID = 2764185076071141340L;

    public ProvisionFailureEventTable(MainUI mainUI, Configuration config) throws Exception {
        super(config, new EventDescriptor(ProvisionMonitorEvent.class, PROVISION_MONITOR_EVENT_ID),
                new String[]{"Deployment", "Service", "Failure"});
    }

    EventRow createRow(RemoteServiceEvent event) {
        ProvisionMonitorEvent pme = (ProvisionMonitorEvent) event;
        // Returning null makes RemoteEventTable.notify ignore the event.
        if (pme.getAction() != SERVICE_FAILURE)
            return null;
        ServiceBeanInstance instance = pme.getServiceBeanInstance();
        String failure = instance == null ? "Not provisioned" :
                "Failed on " + (instance.getHostAddress() == null ? "unknown host" : instance.getHostAddress());
        String opStringName = pme.getOperationalStringName();
        // The deployment name is both the row's key, counted by getNumEvents, and its first
        // visible cell; a missing service element leaves the Service cell empty.
        return new EventRow(opStringName, opStringName, pme.getServiceElement() == null ? "" :
                pme.getServiceElement().getName(), failure);
    }
}
