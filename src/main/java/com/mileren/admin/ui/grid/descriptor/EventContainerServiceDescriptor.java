/*
 * Reads an event container's processed count, failed count and status by reflection from any
 * object that has getProcessedEvents, getFailedEvents and getStatus methods. The id comes from the
 * parent's reflective getId call, and toString joins the id with both counts.
 */
package com.mileren.admin.ui.grid.descriptor;

public class EventContainerServiceDescriptor extends PlainServiceMonitorsDescriptor {
    private long             _processedEvents;
    private long             _failedEvents;
    private String           _status;

    public EventContainerServiceDescriptor(Object serviceDescriptorObject) throws Exception {
        super(serviceDescriptorObject);
        // A missing method throws NoSuchMethodException, and a null Long return throws
        // NullPointerException on unboxing; both leave the constructor unhandled.
        _processedEvents  = (Long)serviceDescriptorObject.getClass().getMethod("getProcessedEvents").invoke(serviceDescriptorObject);
        _failedEvents     = (Long)serviceDescriptorObject.getClass().getMethod("getFailedEvents").invoke(serviceDescriptorObject);
        _status           = (String)serviceDescriptorObject.getClass().getMethod("getStatus").invoke(serviceDescriptorObject);
    }

    public long getProcessedEvents() {
        return _processedEvents;
    }

    public long getFailedEvents() {
        return _failedEvents;
    }
    

    public String getStatus() {
        return _status;
    }


    public String toString() {
         return "ID=" + getId() + ", failed: " + _failedEvents + " processed:" + _processedEvents;
     }
}
