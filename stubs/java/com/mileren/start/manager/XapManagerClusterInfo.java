/* Stand-in for the grid's manager cluster settings (not served by any registry); written from its callers. */
package com.mileren.start.manager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.Properties;

/**
 * The grid's manager servers, from a process's system property com.gs.manager.servers or else its
 * environment variable GS_MANAGER_SERVERS (comma separated hosts); none when neither is set.
 */
public class XapManagerClusterInfo {
    private final Collection<XapManagerConfig> servers = new ArrayList<XapManagerConfig>();

    public XapManagerClusterInfo(Properties systemProperties, Map<String, String> environmentVariables) {
        String hosts = systemProperties.getProperty("com.gs.manager.servers", environmentVariables.get("GS_MANAGER_SERVERS"));
        if (hosts != null)
            for (String host : hosts.split(","))
                if (host.trim().length() > 0)
                    servers.add(new XapManagerConfig(host.trim()));
    }

    public Collection<XapManagerConfig> getServers() {
        return servers;
    }
}
