/* Stand-in for the space API's error for a bad service name (not served by any registry); written from its callers. */
package com.torvelio.core.exception;

public class InvalidServiceNameException extends Exception {
    private static final long serialVersionUID = 1L;

    public InvalidServiceNameException(String message) {
        super(message);
    }
}
