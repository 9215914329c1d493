/*
 * Holds one service details object and forwards the type, description, long description and id
 * getters to it. Each getter reads the details on every call, so nothing is cached here.
 * Subclasses cast the result of getPlainServiceDetails to their own details type to reach their
 * extra fields.
 */
package com.mileren.admin.ui.grid.descriptor;

import org.openspaces.pu.service.PlainServiceDetails;

/**
 * 
 * Base descriptor providing convenient access to the {@link PlainServiceDetails} of a service.
 * 
 * 
 */
public class PUServiceDescriptor {
    private final PlainServiceDetails    _plainServiceDetails;

    public PUServiceDescriptor(PlainServiceDetails plainServiceDetails) {
        _plainServiceDetails      = plainServiceDetails;
    }
   

    /**
     * The type reported is the service's sub type.
     */
    public String getType() {
        return _plainServiceDetails.getServiceSubType();
    }

    public String getDescription() {
        return _plainServiceDetails.getDescription();
    }

    public String getLongDescription() {
        return _plainServiceDetails.getLongDescription();
    }

    public String getId() {
        return _plainServiceDetails.getId();
    }

    public PlainServiceDetails getPlainServiceDetails() {
        return _plainServiceDetails;
    }

}
