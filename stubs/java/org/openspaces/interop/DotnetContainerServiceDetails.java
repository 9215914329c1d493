/* Stand-in for the PU container's .NET container details (not served by any registry); written from its callers. */
package org.openspaces.interop;

import org.openspaces.pu.service.PlainServiceDetails;

/** A .NET container in a processing unit. */
public class DotnetContainerServiceDetails extends PlainServiceDetails {
    private static final long serialVersionUID = 1L;

    public DotnetContainerServiceDetails(String id, String serviceSubType, String description, String longDescription) {
        super(id, "dotnet", serviceSubType, description, longDescription);
    }
}
