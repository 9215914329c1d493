/* Stand-in for the result of a successful login (not served by any registry); written from its callers. */
package com.mileren.security;

import java.io.Serializable;

public class Authentication implements Serializable {

    private static final long serialVersionUID = 1L;

    private final GrantedAuthorities _grantedAuthorities;

    public Authentication(GrantedAuthorities grantedAuthorities) {
        _grantedAuthorities = grantedAuthorities;
    }

    public GrantedAuthorities getGrantedAuthorities() {
        return _grantedAuthorities;
    }
}
