/* Stand-in for a security directory role's details (not served by any registry); written from its callers. */
package com.mileren.security.directory;

import com.mileren.security.Authority;

public interface RoleDetails {

    String getRole();

    Authority[] getAuthorities();
}
