/* Stand-in for the space API's error for a space that is not active (a backup), a checked error that does not mean the space is gone (not served by any registry); written from its callers. */
package com.mileren.cluster.activeelection;

public class InactiveSpaceException extends Exception {
    private static final long serialVersionUID = 1L;

    public InactiveSpaceException(String message) {
        super(message);
    }
}
