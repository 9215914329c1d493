package com.mileren.admin.ui.grid.descriptor;

import org.openspaces.interop.DotnetContainerServiceDetails;
import org.openspaces.pu.service.PlainServiceDetails;

/**
 * DOTNet PU Descriptor.
 * 
 */
public class DotNetPUServiceDescriptor extends PUServiceDescriptor {
    /**
     * Creates a new instance of the .NET Descriptor.
     * 
     * @param dotnetServiceDetails
     * @throws Exception
     */
    public DotNetPUServiceDescriptor(DotnetContainerServiceDetails dotnetServiceDetails) throws Exception {
        // The details are cast through Object to PlainServiceDetails, so a details object that is
        // not a PlainServiceDetails fails here with a ClassCastException.
        super((PlainServiceDetails) (Object) dotnetServiceDetails);
    }
}
