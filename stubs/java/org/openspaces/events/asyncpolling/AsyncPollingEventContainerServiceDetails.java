/* Stand-in for the PU container's async polling event container details (not served by any registry); written from its callers. */
package org.openspaces.events.asyncpolling;

import org.openspaces.pu.service.PlainServiceDetails;

/** An asynchronous polling event container in a processing unit; null values are unset. */
public class AsyncPollingEventContainerServiceDetails extends PlainServiceDetails {
    private static final long serialVersionUID = 1L;

    private final Integer concurrentConsumers;
    private final Long receiveTimeout;

    public AsyncPollingEventContainerServiceDetails(String id, String description, String longDescription,
                                                    Integer concurrentConsumers, Long receiveTimeout) {
        super(id, "event-container", "async-polling", description, longDescription);
        this.concurrentConsumers = concurrentConsumers;
        this.receiveTimeout = receiveTimeout;
    }

    public Integer getConcurrentConsumers() {
        return concurrentConsumers;
    }

    public Long getReceiveTimeout() {
        return receiveTimeout;
    }
}
