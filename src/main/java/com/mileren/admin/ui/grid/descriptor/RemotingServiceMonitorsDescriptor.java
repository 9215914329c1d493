/*
 * Reads a remoting service monitor's bean id, processed count and failed count by reflection from
 * any object with getBeanId, getProcessed and getFailed methods. The values are stored once, and
 * toString joins them.
 */
package com.mileren.admin.ui.grid.descriptor;

public class RemotingServiceMonitorsDescriptor {
    private String           _id;
    private long             _processed;
    private long             _failed;

    public RemotingServiceMonitorsDescriptor(Object serviceDescriptorObject) throws Exception {
        // A missing method escapes the constructor as an exception, and so does a null count when
        // its Long is unboxed.
        _id = (String)serviceDescriptorObject.getClass().getMethod("getBeanId").invoke(serviceDescriptorObject);
        _processed = (Long)serviceDescriptorObject.getClass().getMethod("getProcessed").invoke(serviceDescriptorObject);
        _failed = (Long)serviceDescriptorObject.getClass().getMethod("getFailed").invoke(serviceDescriptorObject);
    }

    
    public String getId() {
        return _id;
    }

    
    public long getProcessed() {
        return _processed;
    }

    
    public long getFailed() {
        return _failed;
    }

    public String toString() {
        return "ID=" + getId() + ", failed: " + _failed + " processed:" + _processed;
    }
}
