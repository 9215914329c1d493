/* Stand-in for the monitor authority (not served by any registry); written from its callers. */
package com.mileren.security.authorities;

import com.mileren.security.Authority;

public class MonitorAuthority extends Authority {

    private static final long serialVersionUID = 1L;

    public enum MonitorPrivilege implements Privilege {
        MONITOR_PU, MONITOR_JVM;

        public Authority toAuthority() {
            return new MonitorAuthority(this);
        }
    }

    public MonitorAuthority(MonitorPrivilege privilege) {
        super(privilege);
    }
}
