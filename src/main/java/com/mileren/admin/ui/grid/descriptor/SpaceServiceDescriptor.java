package com.mileren.admin.ui.grid.descriptor;

import net.jini.core.lookup.ServiceID;

import org.openspaces.core.space.SpaceServiceDetails;

/**
 * A space instance descriptor.
 * 
 */
public class SpaceServiceDescriptor extends PUServiceDescriptor {
    
    /**
     * Create a new SpaceServiceDescriptor given a space service details.
     * 
     * @param spaceServiceDetails
     */
    public SpaceServiceDescriptor(SpaceServiceDetails spaceServiceDetails) {
        super(spaceServiceDetails);
    }
    
    /**
     * Return the space name.
     * 
     * @return the space name
     */
    public String getSpaceName() {
        // Null name, URL and container name are shown as "n/a"; getServiceID below returns null as
        // is.
        String spaceName = ((SpaceServiceDetails)getPlainServiceDetails()).getName();
        return spaceName == null ? "n/a" : spaceName;
    }
    
    /**
     * Return the space url.
     * 
     * @return the space url
     */
    public String getUrl() {
        String url = ((SpaceServiceDetails)getPlainServiceDetails()).getUrl();
        return url == null ? "n/a" : url;
    }
    
    /**
     * Return the space container name.
     * 
     * @return the space container name
     */
    public String getSpaceContainerName() {
        String containerName = ((SpaceServiceDetails)getPlainServiceDetails()).getContainerName();
        return containerName == null ? "n/a" : containerName;       
    }
    
    /**
     * Return the space jini service id.
     * 
     * @return the space jini service id
     */
    public ServiceID getServiceID() {
        return ((SpaceServiceDetails)getPlainServiceDetails()).getServiceID();
    }
    
    /**
     * Return true if the space is clustered.
     * 
     * @return true if the space is clustered
     */
    public boolean iSClustered() {
        // Reports whether the space is clustered, straight from the space details.
        return ((SpaceServiceDetails)getPlainServiceDetails()).isClustered();
    }
}
