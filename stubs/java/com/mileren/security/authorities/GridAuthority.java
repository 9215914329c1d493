/* Stand-in for the grid authority (not served by any registry); written from its callers. */
package com.mileren.security.authorities;

import com.mileren.security.Authority;

public class GridAuthority extends Authority {

    private static final long serialVersionUID = 1L;

    public enum GridPrivilege implements Privilege {
        PROVISION_PU, MANAGE_PU;

        public Authority toAuthority() {
            return new GridAuthority(this);
        }
    }

    public GridAuthority(GridPrivilege privilege) {
        super(privilege);
    }
}
