/* Stand-in for the service grid's service bean configuration (not served by any registry); written from its callers. */
package org.jini.rio.core;

import java.io.Serializable;
import java.util.Map;

/**
 * How one service of a deployment is configured: its name, the deployment it belongs to, the
 * lookup groups it joins and its parameters (name to value).
 */
public class ServiceBeanConfig implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String name;
    private final String operationalStringName;
    private final String[] groups;
    private final Map<String, Object> parameters;

    public ServiceBeanConfig(String name, String operationalStringName, String[] groups,
                             Map<String, Object> parameters) {
        this.name = name;
        this.operationalStringName = operationalStringName;
        this.groups = groups;
        this.parameters = parameters;
    }

    public String getName() {
        return name;
    }

    public String getOperationalStringName() {
        return operationalStringName;
    }

    public String[] getGroups() {
        return groups;
    }

    public Map<String, Object> getParameters() {
        return parameters;
    }
}
