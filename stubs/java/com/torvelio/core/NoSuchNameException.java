/* Stand-in for the space API's error for a space or container name that is not found (not served by any registry); written from its callers. */
package com.torvelio.core;

public class NoSuchNameException extends Exception {
    private static final long serialVersionUID = 1L;

    public NoSuchNameException(String message) {
        super(message);
    }
}
