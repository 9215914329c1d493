/* Stand-in for the failed-login exception (not served by any registry); written from its callers. */
package com.mileren.security;

/**
 * Unknown user or wrong password.
 */
public class AuthenticationException extends SecurityException {

    private static final long serialVersionUID = 1L;

    public AuthenticationException(String message) {
        super(message);
    }
}
