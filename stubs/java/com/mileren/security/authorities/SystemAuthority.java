/* Stand-in for the system authority (not served by any registry); written from the security directory's needs:
 * MANAGE_SECURITY lets a user manage users and roles. */
package com.mileren.security.authorities;

import com.mileren.security.Authority;

public class SystemAuthority extends Authority {

    private static final long serialVersionUID = 1L;

    public enum SystemPrivilege implements Privilege {
        MANAGE_SECURITY;

        public Authority toAuthority() {
            return new SystemAuthority(this);
        }
    }

    public SystemAuthority(SystemPrivilege privilege) {
        super(privilege);
    }
}
