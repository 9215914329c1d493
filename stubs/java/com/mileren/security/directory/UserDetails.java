/* Stand-in for a security directory user's details (not served by any registry); written from its callers. */
package com.mileren.security.directory;

import java.io.Serializable;

public interface UserDetails extends Serializable {

    String getUsername();

    String getPassword();

    /** The names of the roles given to the user. */
    String[] getRoles();
}
