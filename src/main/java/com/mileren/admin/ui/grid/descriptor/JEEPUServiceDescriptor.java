package com.mileren.admin.ui.grid.descriptor;

import org.openspaces.pu.container.jee.JeeServiceDetails;

/**
 * JEE PU Descriptor.
 * 
 */
public class JEEPUServiceDescriptor extends PUServiceDescriptor {
    
    /**
     * Creates a new JEE PU Descriptor.
     * 
     * @param jeeServiceDetails
     */
    public JEEPUServiceDescriptor(JeeServiceDetails jeeServiceDetails) {
        super(jeeServiceDetails);
    }   
    
    public String getHost() {
        String host = ((JeeServiceDetails)getPlainServiceDetails()).getHost();
        // Null host and context path become "n/a" for display.
        return host == null ? "n/a" : host;
    }
    
    public int getPort() {
        return ((JeeServiceDetails)getPlainServiceDetails()).getPort();
    }
    public int getSslPort() {
        return ((JeeServiceDetails)getPlainServiceDetails()).getSslPort();
    }
    private int getSslConnectorPort() {
        return ((JeeServiceDetails)getPlainServiceDetails()).getSslConnectorPort();
    }
    
    public String getContextPath() {
        String contextPath = ((JeeServiceDetails)getPlainServiceDetails()).getContextPath();
        return contextPath == null ? "n/a" : contextPath;
    }
    
    /**
     * The server URL.
     * if ssl enable, return https, else return http
     * 
     * @return the server URL
     */
    public String getURL() {
        // Only a positive SSL connector port selects https; 0 or a negative value means plain
        // http.
        int sslConnectorPort = getSslConnectorPort();
        
        if (sslConnectorPort > 0){
            // The description is used as the host and port part of the URL.
            return "https://"+getDescription(); 
        }else{
            return "http://"+getDescription();
        }
    }    
    
    /** 
     * @return true if The current service instance is part of a shared instance.
     */
    public boolean isShared() {
        return ((JeeServiceDetails)getPlainServiceDetails()).isShared();
    }

    /**
     * return the mode type: Shared/Plain
     * @return "Shared" if the instance is shared, otherwise "Plain"
     */
    public String getMode() {
        return (isShared()? "Shared" : "Plain");
    }  
}
