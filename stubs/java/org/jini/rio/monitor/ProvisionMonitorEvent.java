/* Stand-in for the service grid's provision monitor event (not served by any registry); written from its callers. */
package org.jini.rio.monitor;

import java.rmi.MarshalledObject;

import org.jini.rio.core.OperationalString;
import org.jini.rio.core.ServiceBeanInstance;
import org.jini.rio.core.ServiceElement;
import org.jini.rio.event.RemoteServiceEvent;

/**
 * A change in a provision monitor's deployments. Action codes, as the console reads them:
 * 1 element updated, 4 element added, 5 element removed, 6 deployed, 7 undeployed,
 * 8 deployment updated, 11 instance provisioned, 12 instance failed, 13 manager changed.
 * Fields that do not apply to the action are null.
 */
public class ProvisionMonitorEvent extends RemoteServiceEvent {
    private static final long serialVersionUID = 1L;

    private final int action;
    private final String opStringName;
    private final OperationalString opString;
    private final ServiceElement sElem;
    private final ServiceBeanInstance instance;

    public ProvisionMonitorEvent(Object source, long eventID, long seqNum, MarshalledObject handback, int action,
                                 String opStringName, OperationalString opString, ServiceElement sElem,
                                 ServiceBeanInstance instance) {
        super(source, eventID, seqNum, handback);
        this.action = action;
        this.opStringName = opStringName;
        this.opString = opString;
        this.sElem = sElem;
        this.instance = instance;
    }

    public int getAction() {
        return action;
    }

    public String getOperationalStringName() {
        return opStringName;
    }

    public OperationalString getOperationalString() {
        return opString;
    }

    public ServiceElement getServiceElement() {
        return sElem;
    }

    public ServiceBeanInstance getServiceBeanInstance() {
        return instance;
    }
}
