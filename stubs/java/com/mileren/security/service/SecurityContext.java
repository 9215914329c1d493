/* Stand-in for the security context a secured service returns from a login (not served by any registry); written
 * from its callers. */
package com.mileren.security.service;

import com.mileren.security.Authentication;

import java.io.Serializable;

public class SecurityContext implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Authentication _authentication;

    public SecurityContext(Authentication authentication) {
        _authentication = authentication;
    }

    public Authentication getAuthentication() {
        return _authentication;
    }
}
