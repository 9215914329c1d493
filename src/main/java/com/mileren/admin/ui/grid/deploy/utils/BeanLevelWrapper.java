package com.mileren.admin.ui.grid.deploy.utils;

import java.util.Properties;

/**
 * One bean level of the deployment properties: a bean name and its properties. The "Context" level
 * applies to the whole processing unit.
 */
public class BeanLevelWrapper {

    private String _beanName;
    private final boolean _isContext;
    /**
     * Starts as an empty set, so getProperties never returns null.
     */
    private Properties _properties = new Properties();

    public BeanLevelWrapper(String beanName, boolean isContext) {
        _beanName = beanName;
        _isContext = isContext;
    }

    public String getBeanName() {
        return _beanName;
    }

    public void setBeanName(String beanName) {
        _beanName = beanName;
    }

    public boolean isContext() {
        return _isContext;
    }

    /**
     * Never null; a null argument to setProperties leaves an empty set.
     */
    public Properties getProperties() {
        return _properties;
    }

    public void setProperties(Properties properties) {
        // A null argument becomes a new empty set. Any other set is kept as given, so later
        // changes made through either reference are shared.
        _properties = properties == null ? new Properties() : properties;
    }
}
