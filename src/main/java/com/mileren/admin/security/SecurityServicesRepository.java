/*
 * Keeps one process-wide instance that stores the Authentication obtained from each secured
 * service, keyed by service ID, using the current user's credentials, and tells registered
 * listeners about logins, logouts and per-service results. A user-level login stores the
 * CredentialsProvider and notifies login listeners. It then queues a background login for every
 * provision monitor and for every relevant secured service that is not a GSM known to Repository.
 * All service logins go through performLogin. Under the map's lock it logs in only if the service
 * is secured and either the login is forced or no authentication is cached, and it fires
 * authentication listeners on a new thread. Logout drops the credentials and empties the map
 * before notifying login listeners.
 */
package com.mileren.admin.security;

import com.mileren.admin.ui.AdminUIThreadPool;
import com.mileren.admin.ui.grid.Repository;
import com.mileren.grid.gsm.GSM;
import com.mileren.internal.service.ServiceItemUtils;
import com.mileren.security.Authentication;
import com.mileren.security.directory.CredentialsProvider;
import com.mileren.security.service.SecuredService;
import com.mileren.security.service.SecurityContext;
import com.torvelio.core.IJSpace;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.jini.core.lookup.ServiceID;
import net.jini.core.lookup.ServiceItem;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * UI repository for mileren secured services and their authentications. 
 */
public class SecurityServicesRepository {
    
    /**
     * Created lazily by getInstance under the class lock, so every caller shares one set of
     * credentials and authentications.
     */
    private static SecurityServicesRepository _securityServicesRepository;
    
    /**
     * Null means no user is logged in, which isUserLoggedIn and the name and password getters
     * depend on. Background login tasks read this field when they run, not when they are queued.
     */
    private CredentialsProvider _curCredentialsProvider; // Current user credentials.
    /**
     * Besides being a synchronized map, it is the lock performLogin holds around its check, remote
     * login and put sequence. Entries are removed only by clearing the whole map.
     */
    private final Map<ServiceID, Authentication> _securityAuthenticationsMap = Collections.synchronizedMap( new HashMap<ServiceID, Authentication>() );
    
    private final List<AuthenticationListener> _listenersList = new ArrayList<AuthenticationListener>( 20 );
    private final List<ILoginListener> _loginListenersList = new ArrayList<ILoginListener>( 2 );
    
    private static Logger LOGGER = LoggerFactory.getLogger( "com.mileren.admin.ui" );
    
    public void addAuthenticationListener( AuthenticationListener anAuthenticationListener ) { _listenersList.add( anAuthenticationListener ); }

    public void addLoginListener( ILoginListener aLoginListener ) { _loginListenersList.add( aLoginListener ); }
    
    //Utility method for updating login listeners notifying controllers about performed login.
    private void fireLoginPerformed( String aUserName )
    {
        // Listeners are called on the caller's thread, so an exception from one stops the loop and
        // propagates out of login, and handleLogin is then not reached.
        final int listSize = _loginListenersList.size();
        for ( int index = 0; index < listSize; ++index )
        {
            final ILoginListener loginListener = (ILoginListener) _loginListenersList.get( index );
            loginListener.loginPerformed( aUserName );
        }
    }
    
    //Utility method for updating login listeners notifying controllers about performed logout.
    private void fireLogoutPerformed()
    {
        final int listSize = _loginListenersList.size();
        for ( int index = 0; index < listSize; ++index )
        {
            final ILoginListener loginListener = (ILoginListener) _loginListenersList.get( index );
            loginListener.logoutPerformed();
        }
    }
    
    //Utility method for updating authentication listeners notifying controllers about authentication result.
    private void fireAuthenticationSucceeded( final ServiceItem serviceItem, final boolean isLoginSucceed, final Authentication authentication, final String failureMessage )
    {
        // A new thread is started for each event, so listeners run outside the map lock that
        // performLogin holds when it calls this. Each call is wrapped so that a failing listener
        // is logged and the remaining listeners are still notified.
        Thread updateThread = new Thread()
        {
            public void run()
            {
                final int listSize = _listenersList.size();
                AuthenticationListener authenticationListener;
                for ( int index = 0; index < listSize; ++index )
                {
                    try
                    {
                        authenticationListener = (AuthenticationListener) _listenersList.get( index );
                        authenticationListener.serviceAuthenticated( serviceItem, isLoginSucceed, authentication, failureMessage );
                    }
                    catch ( Throwable e )
                    {
                        if ( LOGGER.isErrorEnabled() )
                            LOGGER.error( e.toString(), e );
                    }
                }
            }
        };
        
        updateThread.start();
    }
    
    /**
     * Returns null for a service that has not been authenticated yet, and for every service after
     * logout.
     */
    public Authentication getSecurityAuthentication( ServiceID aServiceID ) { return _securityAuthenticationsMap.get( aServiceID ); }
    
    public void login( CredentialsProvider aCredentialsProvider ) throws Exception
    {
        // The credentials are stored before the listeners are notified, so a listener that calls
        // getLoggedUserName already sees the new user.
        _curCredentialsProvider = aCredentialsProvider;
        fireLoginPerformed( _curCredentialsProvider.getUserDetails().getUsername());
        handleLogin();
    }

    public boolean isUserLoggedIn() { return _curCredentialsProvider != null; }
    
    /**
     * Returns an empty string rather than null when no user is logged in, and the next getter does
     * the same.
     */
    public String getLoggedUserName() { return _curCredentialsProvider == null ? "" : _curCredentialsProvider.getUserDetails().getUsername(); }    
    
    public String getLoggedUserPassword() { return _curCredentialsProvider == null ? "" : _curCredentialsProvider.getUserDetails().getPassword(); }
    
    /** 
     * Uses the specified credentials to login to the specified service. 
     * 
     * @param serviceItem The service item of the service to enable login to.
     * @param credentialsProvider The login credentials.
     * @return <code>true</code> if login succeeded. <code>false</code> Otherwise.
     */
    public boolean login( ServiceItem serviceItem, CredentialsProvider credentialsProvider )
    {
        // Uses performLogin with forceLogin false, so a service already in the map, or one that is
        // not secured, returns true without a new remote login. Any exception is logged and turned
        // into false.
        boolean isLoginSucceed = true;
        try
        {
            performLogin( serviceItem, credentialsProvider, false );
        }
        catch ( Exception e )
        {
            isLoginSucceed = false;
            if ( LOGGER.isErrorEnabled() )
                LOGGER.error( e.toString(), e );
        }
        return isLoginSucceed;
    }

    // Initiate login requests in all relevant ProvisionMonitors
    private void handleLogin()
    {
        // Provision monitors are queued without a filter, and performLogin still skips unsecured
        // ones. Other services are queued only when getSecuredServiceIfRelevant returns non-null
        // and the service is not a GSM.
        Repository.ProvisionMonitorHolder[] provisionMonitorsArray = Repository.getInstance().getProvisionMonitorHolders();
        for ( Repository.ProvisionMonitorHolder provisionMonitorHolder : provisionMonitorsArray )
        {
            ServiceItem serviceItem = provisionMonitorHolder.getServiceItem();
            performBackgroundLogin(serviceItem);
        }
        final ServiceItem[] serviceItems = Repository.getInstance().getServiceItems();
        for (ServiceItem serviceItem : serviceItems) {
            SecuredService service = ServiceItemUtils.getSecuredServiceIfRelevant(serviceItem);
            if (service != null && !(service instanceof GSM)) {
                performBackgroundLogin(serviceItem);
            }
        }
    }
    
    /** Performs login in background */
    private void performBackgroundLogin( final ServiceItem serviceItem )
    {
        // Each service is submitted as its own task to the shared admin UI pool, so one slow or
        // failing service does not hold up the others. Failures are only logged here because
        // performLogin has already reported them to listeners.
        Runnable loginRunnable = new Runnable()
        {
            public void run()
            {
                try
                {
                    performLogin( serviceItem, _curCredentialsProvider, false );
                }
                catch ( Exception e )
                {
                    if ( LOGGER.isErrorEnabled() )
                        LOGGER.error( e.toString(), e );
                }
            }
        };
        
        AdminUIThreadPool.getThreadPool().submit(loginRunnable);
    }
    
    private void performLogin(ServiceItem serviceItem, CredentialsProvider credentialsProvider, boolean forceLogin) throws Exception {
        SecuredService securedService = ServiceItemUtils.getSecuredService(serviceItem);
        ServiceID securedServiceID = serviceItem.serviceID;
       
        // Holding the lock across the remote login serializes every login done by this repository.
        // Two queued tasks for the same service therefore cannot both see the service as missing
        // and both store a result.
        synchronized( _securityAuthenticationsMap )
        {
            if ( securedService.isServiceSecured() && ( forceLogin || !_securityAuthenticationsMap.containsKey( securedServiceID ) ) )
            {
                try
                {
                    SecurityContext securityContext = securedService.login( credentialsProvider );
                    // Checked again because a forced login can run for a service that is already
                    // cached. In that case the remote login is made, but the stored Authentication
                    // is kept and no success event fires. Example: forceLogin true with an
                    // existing entry means login is called and the map is unchanged.
                    if ( !_securityAuthenticationsMap.containsKey( securedServiceID ) )
                    {
                        _securityAuthenticationsMap.put( securedServiceID, securityContext.getAuthentication() );
                        fireAuthenticationSucceeded( serviceItem, true, securityContext.getAuthentication(), "" );
                    }
                }
                catch ( Exception e ) 
                {
                    // Listeners get a failure event with a null authentication and the exception
                    // message, then the exception is rethrown so that callers can log it or return
                    // false.
                    fireAuthenticationSucceeded( serviceItem, false, null, e.getMessage() );
                    throw e;
                }
            }
        }
    }
    
    // Logout
    public void logout()
    {
        // Clearing the map means the next user login authenticates every service again instead of
        // reusing the previous user's results.
        _curCredentialsProvider = null;
        clearAuthenricationsMap();
        fireLogoutPerformed();
    }
    
    public void clearAuthenricationsMap() {_securityAuthenticationsMap.clear(); }
    
    /** 
     * @return A single instance of this class.
     */
    public synchronized static SecurityServicesRepository getInstance()
    {
    	// The method is synchronized, so concurrent first calls cannot create two instances.
    	if( _securityServicesRepository == null )
    		_securityServicesRepository = new SecurityServicesRepository();
    	
    	return _securityServicesRepository;
    }
    
    /** Private constructor. */
    private SecurityServicesRepository() { }

    public void authenticateUsingExistngAuthentication( ServiceItem aServiceItem, boolean aForceAuthentication )
    {
        // Does nothing when no user is logged in. The cache check avoids calling performLogin at
        // all for services that are already authenticated, unless authentication is forced.
        if ( _curCredentialsProvider != null )
            if ( aForceAuthentication || !_securityAuthenticationsMap.containsKey( aServiceItem.serviceID ) ) 
                try
                {
                    performLogin( aServiceItem, _curCredentialsProvider, aForceAuthentication );
                }
                catch ( Exception e )
                {
                    if ( LOGGER.isErrorEnabled() )
                        LOGGER.error( e.toString(), e );
                }
    }
    
    public void authenticateUsingExistngAuthentication( IJSpace aIJspaceService )
    {
        if ( _curCredentialsProvider != null )
        {
            SecuredService securedService;
            try
            {
                // A failed cast or login is caught and logged like any other failure. The result
                // of this login is neither stored in the map nor reported to listeners.
                securedService = (SecuredService) aIJspaceService;
                if ( securedService.isServiceSecured() )
                    securedService.login( _curCredentialsProvider );
            }
            catch ( Exception e )
            {
                if ( LOGGER.isErrorEnabled() )
                    LOGGER.error( e.toString(), e );
            }
        }
    }
    
    
    public void handleAddedSecuredService(ServiceItem item) {
        // A RemoteException from isServiceSecured is swallowed, which leaves the new service
        // unauthenticated until a later login. Otherwise it is authenticated with the current
        // credentials without forcing.
        SecuredService securedService = ServiceItemUtils.getSecuredServiceIfRelevant( item );      
        if ( securedService != null )
        {
            try
            {
                if ( securedService.isServiceSecured() )
                    authenticateUsingExistngAuthentication( item, false );
            }
            catch ( RemoteException e )
            {}
        }
    }
}
