package com.mileren.admin.ui.grid.descriptor;

import org.openspaces.pu.service.PlainServiceDetails;

/**
 * Base of the event container descriptors: polling, notify and async polling containers.
 */
public abstract class EventContainerDescriptor extends PUServiceDescriptor {

    /**
     * Holds no state of its own. The details go to PUServiceDescriptor.
     */
    public EventContainerDescriptor(PlainServiceDetails eventServiceDetails) {
        super(eventServiceDetails);
    }
}
