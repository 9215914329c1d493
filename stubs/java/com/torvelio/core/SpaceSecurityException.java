/* Stand-in for the space API's error for a secured space operation that is refused (not served by any registry); written from its callers. */
package com.torvelio.core;

public class SpaceSecurityException extends SecurityException {
    private static final long serialVersionUID = 1L;

    public SpaceSecurityException(String message) {
        super(message);
    }
}
