/* Stand-in for the authorities granted to an authenticated user (not served by any registry); written from its
 * callers. */
package com.mileren.security;

import com.mileren.security.authorities.Privilege;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class GrantedAuthorities implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Set<Authority> _authorities;

    public GrantedAuthorities(Collection<Authority> authorities) {
        _authorities = new HashSet<Authority>(authorities);
    }

    public boolean isGranted(Privilege privilege) {
        return _authorities.contains(privilege.toAuthority());
    }
}
