package com.mileren.admin.security;

/**
 * Told when a user logs in to, or out of, the secured services.
 */
public interface ILoginListener {

    /**
     * Receives the name the user has just logged in with.
     */
    void loginPerformed(String userName);

    void logoutPerformed();
}
