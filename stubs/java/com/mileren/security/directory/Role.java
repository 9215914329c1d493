/* Stand-in for a security directory role (not served by any registry); written from its callers. */
package com.mileren.security.directory;

import com.mileren.security.Authority;

public class Role implements RoleDetails {

    private final String _role;
    private final Authority[] _authorities;

    public Role(String role, Authority[] authorities) {
        _role = role;
        _authorities = authorities;
    }

    public String getRole() {
        return _role;
    }

    public Authority[] getAuthorities() {
        return _authorities;
    }
}
