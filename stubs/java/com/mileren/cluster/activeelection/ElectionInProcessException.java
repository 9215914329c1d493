/* Stand-in for the space API's error for a cluster member whose primary election is still running (not served by any registry); written from its callers. */
package com.mileren.cluster.activeelection;

public class ElectionInProcessException extends Exception {
    private static final long serialVersionUID = 1L;

    public ElectionInProcessException(String message) {
        super(message);
    }
}
