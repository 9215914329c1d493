/* Stand-in for the security directory's data-access exception (not served by any registry); written from its
 * callers. */
package com.mileren.security.directory;

/**
 * The directory could not be read or written, or a user or role it names is missing or already there.
 */
public class UserDataAccessException extends Exception {

    private static final long serialVersionUID = 1L;

    public UserDataAccessException(String message) {
        super(message);
    }

    public UserDataAccessException(String message, Throwable cause) {
        super(message, cause);
    }
}
