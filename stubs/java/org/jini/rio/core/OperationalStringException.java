/* Stand-in for the service grid's deployment exception (not served by any registry); written from its callers. */
package org.jini.rio.core;

/** A deployment is unknown or cannot be handled as asked. */
public class OperationalStringException extends Exception {
    private static final long serialVersionUID = 1L;

    public OperationalStringException(String message) {
        super(message);
    }
}
