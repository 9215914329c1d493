/* Stand-in for the space API's error for a class that cannot be dropped (not served by any registry); written from its callers. */
package com.torvelio.core;

public class DropClassException extends Exception {
    private static final long serialVersionUID = 1L;

    public DropClassException(String message) {
        super(message);
    }
}
