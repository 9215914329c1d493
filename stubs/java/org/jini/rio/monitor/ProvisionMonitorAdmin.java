/* Stand-in for the service grid's provision monitor admin (not served by any registry); written from its callers. */
package org.jini.rio.monitor;

import org.jini.rio.core.jsb.ServiceBeanAdmin;

/** The admin of a provision monitor. */
public interface ProvisionMonitorAdmin extends DeployAdmin, ServiceBeanAdmin {
}
