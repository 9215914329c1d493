/* Stand-in for the space API's error (unchecked) for a container or space that can no longer be reached (not served by any registry); written from its callers. */
package com.torvelio.core.admin;

public class LostConnectionException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public LostConnectionException(String message) {
        super(message);
    }
}
