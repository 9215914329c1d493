/* Stand-in for the access-denied exception (not served by any registry); written from its callers. */
package com.mileren.security;

/**
 * An authenticated user lacks the authority an operation needs.
 */
public class AccessDeniedException extends SecurityException {

    private static final long serialVersionUID = 1L;

    public AccessDeniedException(String message) {
        super(message);
    }
}
