/* Stand-in for the space authority (not served by any registry); written from its callers. */
package com.mileren.security.authorities;

import com.mileren.security.Authority;

public class SpaceAuthority extends Authority {

    private static final long serialVersionUID = 1L;

    public enum SpacePrivilege implements Privilege {
        READ, WRITE, TAKE, ALTER, EXECUTE, CREATE;

        public Authority toAuthority() {
            return new SpaceAuthority(this);
        }
    }

    public SpaceAuthority(SpacePrivilege privilege) {
        super(privilege);
    }
}
