/* Stand-in for the service grid's boot utilities (not served by any registry); written from its callers. */
package org.jini.rio.boot;

import net.jini.core.discovery.LookupLocator;

/** Helpers used when starting up. */
public class BootUtil {

    private BootUtil() {
    }

    /**
     * Joins the locators with commas, each as "host:port" when hostAndPortOnly, else as its
     * "jini://host:port/" URL.
     */
    public static String toLookupLocatorURLs(LookupLocator[] locators, boolean hostAndPortOnly) {
        StringBuilder sb = new StringBuilder();
        for (LookupLocator locator : locators) {
            if (sb.length() > 0)
                sb.append(',');
            sb.append(hostAndPortOnly ? locator.getHost() + ":" + locator.getPort() : locator.toString());
        }
        return sb.toString();
    }
}
