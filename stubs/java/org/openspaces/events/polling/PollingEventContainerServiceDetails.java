/* Stand-in for the PU container's polling event container details (not served by any registry); written from its callers. */
package org.openspaces.events.polling;

import org.openspaces.pu.service.PlainServiceDetails;

/** A polling event container in a processing unit; null values are unset. */
public class PollingEventContainerServiceDetails extends PlainServiceDetails {
    private static final long serialVersionUID = 1L;

    private final Integer concurrentConsumers;
    private final Long receiveTimeout;
    private final String receiveOperationHandler;
    private final Boolean passArrayAsIs;

    public PollingEventContainerServiceDetails(String id, String description, String longDescription,
                                               Integer concurrentConsumers, Long receiveTimeout,
                                               String receiveOperationHandler, Boolean passArrayAsIs) {
        super(id, "event-container", "polling", description, longDescription);
        this.concurrentConsumers = concurrentConsumers;
        this.receiveTimeout = receiveTimeout;
        this.receiveOperationHandler = receiveOperationHandler;
        this.passArrayAsIs = passArrayAsIs;
    }

    public Integer getConcurrentConsumers() {
        return concurrentConsumers;
    }

    public Long getReceiveTimeout() {
        return receiveTimeout;
    }

    public String getReceiveOperationHandler() {
        return receiveOperationHandler;
    }

    public Boolean isPassArrayAsIs() {
        return passArrayAsIs;
    }
}
