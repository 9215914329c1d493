/* Stand-in for a security directory user (not served by any registry); written from its callers. */
package com.mileren.security.directory;

public class User implements UserDetails {

    private static final long serialVersionUID = 1L;

    private final String _username;
    private final String _password;
    private final String[] _roles;

    public User(String username, String password, String... roles) {
        _username = username;
        _password = password;
        _roles = roles;
    }

    public String getUsername() {
        return _username;
    }

    public String getPassword() {
        return _password;
    }

    public String[] getRoles() {
        return _roles;
    }
}
