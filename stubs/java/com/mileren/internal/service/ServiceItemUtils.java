/* Stand-in for the grid's service item helper (not served by any registry); written from its callers. */
package com.mileren.internal.service;

import com.mileren.security.service.SecuredService;

import net.jini.core.lookup.ServiceItem;

public class ServiceItemUtils {
    /** The item's service as a SecuredService, or null if it is not one. */
    public static SecuredService getSecuredService(ServiceItem item) {
        return item.service instanceof SecuredService ? (SecuredService) item.service : null;
    }

    /** The item's service if it takes part in security (it is a SecuredService), else null. */
    public static SecuredService getSecuredServiceIfRelevant(ServiceItem item) {
        return getSecuredService(item);
    }
}
