/* Stand-in for the space API's error for a space that cannot serve operations (stopped or suspended) (not served by any registry); written from its callers. */
package com.torvelio.core.exception;

public class SpaceUnavailableException extends java.rmi.RemoteException {
    private static final long serialVersionUID = 1L;

    public SpaceUnavailableException(String message) {
        super(message);
    }
}
