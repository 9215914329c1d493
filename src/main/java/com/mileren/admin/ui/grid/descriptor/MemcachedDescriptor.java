/*
 * Wraps memcached service details and adds the port to the accessors the base descriptor already
 * provides.
 */
package com.mileren.admin.ui.grid.descriptor;

import org.openspaces.memcached.MemcachedServiceDetails;

/**
 * Descriptor of a memcached service.
 * 
 */
public class MemcachedDescriptor extends PUServiceDescriptor {
    public MemcachedDescriptor(MemcachedServiceDetails memcachedServiceDetails) {
        super(memcachedServiceDetails);
    }
    
    public int getPort() {
        return ((MemcachedServiceDetails)getPlainServiceDetails()).getPort();
    }    
    
    
    /**
     * Joins the description and the port with a colon, so a description "d" and port 11211 give
     * "d:11211".
     */
    public String toString() {
         return getDescription() + ":" + getPort();
     }
}
