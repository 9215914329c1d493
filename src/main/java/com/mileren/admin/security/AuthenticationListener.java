package com.mileren.admin.security;

import com.mileren.security.Authentication;

import net.jini.core.lookup.ServiceItem;

/**
 * Told of each secured service's login result. Called from a background thread; the authentication is null and
 * the failure message set when the login failed.
 */
public interface AuthenticationListener {

    /**
     * Implementations that touch Swing must hand that work to the event dispatch thread.
     */
    void serviceAuthenticated(ServiceItem serviceItem, boolean isLoginSucceed, Authentication authentication,
            String failureMessage);
}
