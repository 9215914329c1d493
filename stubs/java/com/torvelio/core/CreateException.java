/* Stand-in for the space API's error for a cluster view that cannot be built (not served by any registry); written from its callers. */
package com.torvelio.core;

public class CreateException extends Exception {
    private static final long serialVersionUID = 1L;

    public CreateException(String message) {
        super(message);
    }
}
