/*
 * Snapshots an asynchronous polling event container's settings when it is built. The concurrent
 * consumer count and receive timeout are read once from the service details, and a missing value
 * is stored as 0. The getters then return those stored copies.
 */
package com.mileren.admin.ui.grid.descriptor;

import org.openspaces.events.asyncpolling.AsyncPollingEventContainerServiceDetails;

public class AsyncPollingEventContainerDescriptor extends EventContainerDescriptor {
    private int              _concCustomers;
    private long             _receiveTimeout;

    public AsyncPollingEventContainerDescriptor(AsyncPollingEventContainerServiceDetails eventServiceDetails) {
        super(eventServiceDetails);
        Integer    concurrentConsumersObj = eventServiceDetails.getConcurrentConsumers();
        // Unboxing a null Integer would throw, so null is turned into 0 before it is assigned.
        _concCustomers = concurrentConsumersObj == null ? 0 : concurrentConsumersObj;
        Long    receiveTimeoutObj = eventServiceDetails.getReceiveTimeout();
        _receiveTimeout = receiveTimeoutObj == null ? 0 : receiveTimeoutObj;
    }


    public int getConcCustomers() {
        return _concCustomers;
    }

    public long getReceiveTimeout() {
        return _receiveTimeout;
    }
}
