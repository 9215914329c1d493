/*
 * Copies a notify event container's settings from its service details into fields once, when it is
 * built. Missing text settings become "n/a" and missing flags become false, and a short label of
 * the notified operations is built from three of the flags. The processed and failed counters
 * start at 0 and change only through their setters, so a caller must refresh them.
 */
package com.mileren.admin.ui.grid.descriptor;

import org.openspaces.events.notify.NotifyEventContainerServiceDetails;

public class NotifyEventContainerDescriptor extends EventContainerDescriptor {
    private String           _batchSize;
    private String           _batchTime;
    private String           _commType;
    private boolean          _isTakeOnNotify;
    private boolean          _isPassArrayAsIs;
    private boolean          _isFifo;
    private boolean          _isNotifyWrite;
    private boolean          _isNotifyUpdate;
    private boolean          _isNotifyTake;
    private String           _notifyOperationsPresentation;

    private long             _processed;
    private long             _failed;

    public NotifyEventContainerDescriptor(NotifyEventContainerServiceDetails eventServiceDetails) throws Exception {
        super(eventServiceDetails);
        // Batch size, batch time and communication type are kept as text through toString, so any
        // value type shows as it prints and null shows as "n/a".
        Object obj = eventServiceDetails.getBatchSize();
        _batchSize = obj == null ? "n/a" : obj.toString();

        obj = eventServiceDetails.getBatchTime();
        _batchTime = obj == null ? "n/a" : obj.toString();

        obj = eventServiceDetails.getCommType();
        _commType = obj == null ? "n/a" : obj.toString();

        // Each flag result is held in an Object and checked for null before the Boolean cast,
        // because unboxing null would throw.
        obj = eventServiceDetails.isPerformTakeOnNotify();
        _isTakeOnNotify = obj == null ? false : (Boolean)obj;

        obj = eventServiceDetails.isPassArrayAsIs();
        _isPassArrayAsIs = obj == null ? false : (Boolean)obj;

        obj = eventServiceDetails.isFifo();
        _isFifo = obj == null ? false : (Boolean)obj;

        obj = eventServiceDetails.isNotifyWrite();
        _isNotifyWrite = obj == null ? false : (Boolean)obj;

        obj = eventServiceDetails.isNotifyTake();
        _isNotifyTake = obj == null ? false : (Boolean)obj;

        obj = eventServiceDetails.isNotifyUpdate();
        _isNotifyUpdate = obj == null ? false : (Boolean)obj;

        // The label lists write, update and take in that fixed order, each followed by a space.
        // With write and take set it is "[W] [T] ", and with none set it stays empty.
        _notifyOperationsPresentation = "";
        if (_isNotifyWrite)
            _notifyOperationsPresentation = "[W] ";
        if (_isNotifyUpdate)
            _notifyOperationsPresentation += "[U] ";
        if (_isNotifyTake)
            _notifyOperationsPresentation += "[T] ";
    }


    public String getBatchSize() {
        return _batchSize;
    }

    public String getBatchTime() {
        return _batchTime;
    }

    public String getCommType() {
        return _commType;
    }

    public boolean isTakeOnNotify() {
        return _isTakeOnNotify;
    }

    public boolean isPassArrayAsIs() {
        return _isPassArrayAsIs;
    }

    public boolean isFifo() {
        return _isFifo;
    }
    
    public String getNotifyOperationsPresentation() {
        return _notifyOperationsPresentation;
    }


    
    public long getProcessed() {
        return _processed;
    }


    
    public long getFailed() {
        return _failed;
    }


    public void setProcessed(long processedEvents) {
        _processed = processedEvents;
    }


    
    public void setFailed(long failedEvents) {
        _failed = failedEvents;
    }
}
