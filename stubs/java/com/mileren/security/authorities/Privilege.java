/* Stand-in for the security privilege type (not served by any registry); written from its callers. */
package com.mileren.security.authorities;

import com.mileren.security.Authority;

/**
 * A privilege the console checks; each kind is an enum, so name() is the privilege's name.
 */
public interface Privilege {

    String name();

    Authority toAuthority();
}
