/* Stand-in for the security directory's duplicate-role exception (not served by any registry); written from its
 * callers. */
package com.mileren.security.directory;

public class RoleAlreadyExistsException extends UserDataAccessException {

    private static final long serialVersionUID = 1L;

    public RoleAlreadyExistsException(String role) {
        super("Role [" + role + "] already exists");
    }
}
