/* Stand-in for the login credentials provider (not served by any registry); written from its callers. */
package com.mileren.security.directory;

import java.io.Serializable;

/**
 * Sent with a login to a secured service. Providers named to CredentialsProviderHelper have a
 * constructor taking java.util.Properties.
 */
public interface CredentialsProvider extends Serializable {

    UserDetails getUserDetails();
}
