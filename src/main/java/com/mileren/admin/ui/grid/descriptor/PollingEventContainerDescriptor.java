/*
 * Copies a polling event container's settings from its service details when it is built. The
 * concurrent consumer count and receive timeout default to 0, the receive operation handler to
 * "n/a" and the pass-array flag to false when absent. The processed and failed counters start at 0
 * and change only through their setters.
 */
package com.mileren.admin.ui.grid.descriptor;

import org.openspaces.events.polling.PollingEventContainerServiceDetails;

public class PollingEventContainerDescriptor extends EventContainerDescriptor {
    private int              _concCustomers;
    private long             _receiveTimeout;
    private String           _receiveOperationsHandler;
    private boolean          _isPassArrayAsIs;
    private long             _processed;
    private long             _failed;

    public PollingEventContainerDescriptor(PollingEventContainerServiceDetails eventServiceDetails) {
        super(eventServiceDetails);
        // Each value passes through an Object so that null can be tested before the cast and the
        // unboxing, which would throw on null.
        Object obj = eventServiceDetails.getConcurrentConsumers();
        _concCustomers = obj == null ? 0 : (Integer)obj;
        obj = eventServiceDetails.getReceiveTimeout();
        _receiveTimeout = obj == null ? 0 : (Long)obj;

        obj = eventServiceDetails.getReceiveOperationHandler();
        _receiveOperationsHandler = obj == null ? "n/a" : (String)obj;

        obj = eventServiceDetails.isPassArrayAsIs();
        _isPassArrayAsIs = obj == null ? false : (Boolean)obj;
    }


    public int getConcCustomers() {
        return _concCustomers;
    }

    public long getReceiveTimeout() {
        return _receiveTimeout;
    }


    
    public String getReceiveOperationsHandler() {
        return _receiveOperationsHandler;
    }


    
    public boolean isPassArrayAsIs() {
        return _isPassArrayAsIs;
    }


    
    public long getProcessed() {
        return _processed;
    }


    
    public long getFailed() {
        return _failed;
    }


    /**
     * The setters replace the stored count rather than adding to it.
     */
    public void setProcessed(long processedEvents) {
        _processed = processedEvents;
    }


    
    public void setFailed(long failedEvents) {
        this._failed = failedEvents;
    }
}
