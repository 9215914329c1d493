/* Stand-in for the user-name and password credentials provider (not served by any registry); written from its
 * callers. */
package com.mileren.security.directory;

import java.util.Properties;

public class DefaultCredentialsProvider implements CredentialsProvider {

    private static final long serialVersionUID = 1L;

    private final UserDetails _userDetails;

    public DefaultCredentialsProvider(String username, String password) {
        _userDetails = new User(username, password);
    }

    /**
     * Reads the "username" and "password" properties.
     */
    public DefaultCredentialsProvider(Properties properties) {
        this(properties.getProperty("username"), properties.getProperty("password"));
    }

    public UserDetails getUserDetails() {
        return _userDetails;
    }
}
