/*
 * Pairs a remote service's bean id and class name, both fixed when it is built, with invoked and
 * failed counters. The counters start at 0 and change only through their setters.
 */
package com.mileren.admin.ui.grid.descriptor;

public class RemoteServiceWrapper {
    private String           _beanId;
    private String           _className;
    private long             _invoked;
    private long             _failed;

    public RemoteServiceWrapper(String beanId, String className) {
        _beanId    = beanId;
        _className = className;
    }

    
    public String getClassName() {
        return _className;
    }

    
    public String getBeanId() {
        return _beanId;
    }

    
    public long getInvoked() {
        return _invoked;
    }

    
    public long getFailed() {
        return _failed;
    }

    
    /**
     * The stored invoked count is replaced, not incremented.
     */
    public void setInvoked(long processedEvents) {
        _invoked = processedEvents;
    }

    
    public void setFailed(long failedEvents) {
        _failed = failedEvents;
    }
}
