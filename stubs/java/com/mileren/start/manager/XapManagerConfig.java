/* Stand-in for the grid's manager server settings (not served by any registry); written from its callers. */
package com.mileren.start.manager;

/** One manager server of the grid. */
public class XapManagerConfig {
    private final String host;

    public XapManagerConfig(String host) {
        this.host = host;
    }
}
