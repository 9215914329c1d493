/* Stand-in for the service grid's compute node admin (not served by any registry); written from its callers. */
package org.jini.rio.cybernode;

import org.jini.rio.core.jsb.ServiceBeanAdmin;

/** The admin of a compute node. */
public interface CybernodeAdmin extends ServiceBeanAdmin {
}
