package com.mileren.admin.ui.grid.descriptor;

/**
 * 
 * A simple wrapper for the monitors of a service.
 *
 */
public abstract class PlainServiceMonitorsDescriptor {
    private String           _id;

    public PlainServiceMonitorsDescriptor(Object serviceDescriptorObject) throws Exception {
        // The id is read by reflection, so any object with a getId method returning a String is
        // accepted.
        _id = (String)serviceDescriptorObject.getClass().getMethod("getId").invoke(serviceDescriptorObject);
    }

    

    public String getId() {
        return _id;
    }
}
