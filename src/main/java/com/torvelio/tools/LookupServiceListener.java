package com.torvelio.tools;

import com.torvelio.core.IJSpace;
import com.torvelio.core.IJSpaceContainer;
import com.torvelio.core.admin.IJSpaceContainerAdmin;
import com.torvelio.core.service.ServiceConfigLoader;

import java.rmi.MarshalledObject;
import java.rmi.RemoteException;
import java.util.List;
import java.util.Vector;

import net.jini.core.event.EventRegistration;
import net.jini.core.event.RemoteEvent;
import net.jini.core.event.RemoteEventListener;
import net.jini.core.event.UnknownEventException;
import net.jini.core.lease.Lease;
import net.jini.core.lookup.ServiceEvent;
import net.jini.core.lookup.ServiceItem;
import net.jini.core.lookup.ServiceMatches;
import net.jini.core.lookup.ServiceRegistrar;
import net.jini.core.lookup.ServiceTemplate;
import net.jini.discovery.DiscoveryEvent;
import net.jini.discovery.DiscoveryListener;
import net.jini.export.Exporter;
import net.jini.lease.LeaseRenewalManager;
import net.jini.lookup.ServiceDiscoveryEvent;
import net.jini.lookup.ServiceDiscoveryListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class listens to lookup services for space containers and spaces.
 * It notifies any IServiceManagers that might be listening on it.
 */
public class LookupServiceListener
    implements DiscoveryListener, RemoteEventListener, ServiceDiscoveryListener {

	private transient LeaseRenewalManager _leaseManager;
	/**
	 * A Vector, so single add and remove calls are synchronized while the lists are walked from
	 * several callbacks.
	 */
	private final List<IServiceManager> _serviceManagers;

    private static final Class[] CONTAINER_CLASSTYPE =
    {IJSpaceContainer.class, IJSpaceContainerAdmin.class};
	
    private static final Class[] SPACE_CLASSTYPE = {IJSpace.class};
		
    private final ServiceTemplate _containerServiceTemplate;    
	private final ServiceTemplate _spaceServiceTemplate;
	//event related
	private final RemoteEventListener _stub;
	private final Exporter _exporter;
	private static final Logger _logger = LoggerFactory.getLogger("com.mileren.admin.ui.spacebrowser");
	/**
	 * New listener with the lookup service manager specified
	 * @param serviceManager
	 * @throws RemoteException
	 */
	public LookupServiceListener( IServiceManager serviceManager, Class serviceClassType[] ) throws RemoteException{
		// This instance is exported below, so remote lookup services can call notify on it.
		_exporter =ServiceConfigLoader.getExporter();
		_serviceManagers = new Vector<IServiceManager>();
		if (serviceManager != null)
			_serviceManagers.add( serviceManager );
			    
		// Keeps the event registration leases made in doEventReg alive.
		_leaseManager = new LeaseRenewalManager();
	    
		//prepare service template
		_containerServiceTemplate = new ServiceTemplate(null, CONTAINER_CLASSTYPE, null);
		
		//prepare service template
		_spaceServiceTemplate = new ServiceTemplate(null, SPACE_CLASSTYPE, null);
		
		// Exported last so that all fields are set before remote calls can arrive.
		_stub = (RemoteEventListener) _exporter.export(this);		    
	}		        	    

	/**
	 * New listener with the lookup service manager specified
	 * @param serviceManager
	 * @throws RemoteException
	 */
	public LookupServiceListener( IServiceManager serviceManager ) throws RemoteException{
		// The passed class types are unused; the templates are always the fixed container and
		// space types.
		this( serviceManager, null);
	}
		
	/**
	 * New listener without the lookup service manager specified.
	 * If this constructor is used, then addServiceManager() and removeServiceManager()
	 * should be called to reflect listened lookup services.
	 * @throws RemoteException
	 */
	public LookupServiceListener() throws RemoteException{
		this( null, null);
	}
	
	/**
	* On the discovery of a grid, we register event listeners on the grid, and re-look up
	* services on the new grid. Each ServiceRegistrar represents a separate grid, and
	* we pretend like they are all part of the same grid for display purposes.
	**/
	public synchronized void discovered( DiscoveryEvent discoveryEvent ) {
		// Only the first registrar is logged; an empty array throws, but the exception is caught.
		ServiceRegistrar[] result = discoveryEvent.getRegistrars();
		
		try{	
		    if (_logger.isDebugEnabled())
			_logger.debug("LookupServiceListener | discovered() | " + result[ 0 ].getLocator().getHost());
		}
		catch( Exception e ){ 
			e.printStackTrace();
	    }
		
        // Existing services are looked up first, then events are registered for later changes; a
        // change between the two steps can be missed.
        doLookupWork( result );
		// register for future announcements...
		doEventReg( result );
	}	
	
	/**
	 * Does nothing.
	 */
	public void discarded( DiscoveryEvent discoveryEvent ) { }
	    	
	/**
	 * Looks up containers and spaces in each registrar
	 * and passes them to the service managers
	 * @param result
	 */
	public void doLookupWork( ServiceRegistrar[] result ) {
	    // A RemoteException skips the rest of that registrar, but the remaining registrars are
	    // still processed.
	    for(int i=0; i < result.length; i++) {
		    try{
				// find all containers in the community
				ServiceMatches csm = result[ i ].lookup( _containerServiceTemplate ,Integer.MAX_VALUE  );
			    
				// find all spaces in the community
				ServiceMatches ssm = result[ i ].lookup( _spaceServiceTemplate ,Integer.MAX_VALUE );

				if (_logger.isDebugEnabled())
				    _logger.debug( "csm: " + csm + " total:" + csm.totalMatches + "\n" +
			    		"ssm: " + ssm + " total:" + ssm.totalMatches );
			
				// notify service manager
				for ( int j = 0; j < csm.items.length; j++){
					// Items whose service could not be deserialized come back with a null service
					// and are skipped.
					if ( csm.items[j].service != null ){
						for (IServiceManager manager : _serviceManagers)
							manager.addService ( csm.items[j] );
					}
				}
			
				for (int j = 0; j < ssm.items.length; j++){
					if ( ssm.items[j].service != null ){
						for (IServiceManager manager : _serviceManagers)
							manager.addService ( ssm.items[j] );
					}
				}
						
			} catch( RemoteException ex){ ex.printStackTrace();
			}			
		}
	}
    
	/**
	 * Register with lookup Service for service events
	 * @param result
	 */
	public void doEventReg( ServiceRegistrar[] result ){
		EventRegistration conReg = null;
		EventRegistration spaceReg = null;

		// Both registrations are kept from the previous registrar, so if this one fails, the old
		// leases are passed to renewUntil again.
		for(int i=0; i < result.length; i++) {
			try{
				// Events fire both when a service appears and when it leaves; the registrar is
				// passed as the handback.
				conReg = result[ i ].notify( new ServiceTemplate(null, CONTAINER_CLASSTYPE, null),
						                     ServiceRegistrar.TRANSITION_NOMATCH_MATCH | ServiceRegistrar.TRANSITION_MATCH_NOMATCH,
						                     _stub, new MarshalledObject( result[ i ] ), Lease.FOREVER );

				spaceReg = result[ i ].notify( new ServiceTemplate(null, SPACE_CLASSTYPE, null),
				                               ServiceRegistrar.TRANSITION_NOMATCH_MATCH | ServiceRegistrar.TRANSITION_MATCH_NOMATCH,
				                               _stub, new MarshalledObject( result[ i ] ), Lease.FOREVER );
			}
			catch(Exception ex){
				if (ex instanceof ClassNotFoundException){
				    if (_logger.isDebugEnabled())		
					    _logger.debug("Wrong definition of java.rmi.server.codebase=" +
							System.getProperty("java.rmi.server.codebase"));
				}
	                	        else {
				    if (_logger.isDebugEnabled())
					    _logger.debug(ex.getMessage(), ex);
				}
			}

			if (conReg != null) 
				_leaseManager.renewUntil( conReg.getLease(), Lease.FOREVER, null);
			if (spaceReg != null)
				_leaseManager.renewUntil( spaceReg.getLease(), Lease.FOREVER, null);
		}
	}

	/**
	 * Implementation of {@link RemoteEventListener#notify(RemoteEvent)}<p>
	 * Receives notifications from LookupServices about Service Events
	 * @param inEvt
	 * @exception UnknownEventException
	 * @exception RemoteException
	 */
	public synchronized void notify(RemoteEvent inEvt)
		throws UnknownEventException, RemoteException {
			ServiceEvent srvEvt = ( ServiceEvent ) inEvt;
	    
			// A null item means the service no longer matches, so it is removed by ID only.
			if ( srvEvt.getServiceItem() == null ){
			    for (IServiceManager manager : _serviceManagers) {
					manager.removeService( srvEvt.getServiceID(), null );
				}
			}
			else{
			    for (IServiceManager manager : _serviceManagers) {
				manager.addService ( srvEvt.getServiceItem() );
			    }
			}
	}      
	
	/**
	 * Add a ServiceManager to the listener
	 */
	public void addServiceManager(IServiceManager manager) {
		_serviceManagers.add( manager );		
	}
	
	/**
	 * Remove a ServiceManager from this listener
	 * @param manager
	 */
	public void removeServiceManager(IServiceManager manager) {
		_serviceManagers.remove( manager );
	}
	
	/* (non-Javadoc)
	 * @see net.jini.lookup.ServiceDiscoveryListener#serviceAdded(net.jini.lookup.ServiceDiscoveryEvent)
	 */
	public void serviceAdded(ServiceDiscoveryEvent event) {
		ServiceItem item = event.getPostEventServiceItem();
		serviceAdded(item);
		
	}
    /* (non-Javadoc)
	  * @see net.jini.lookup.ServiceDiscoveryListener#serviceRemoved(net.jini.lookup.ServiceDiscoveryEvent)
	  */
 public void serviceRemoved(ServiceDiscoveryEvent event) {
    // For a removal only the pre-event item is set; the post-event item would be null.
    ServiceItem item = event.getPreEventServiceItem();
    serviceRemoved( item );
 }
	/* (non-Javadoc)
	  * @see net.jini.lookup.ServiceDiscoveryListener#serviceChanged(net.jini.lookup.ServiceDiscoveryEvent)
	  */
	public void serviceChanged(ServiceDiscoveryEvent event) {
	}
	 
	public void serviceAdded(ServiceItem item) {
		if( item != null ){
		    if (_logger.isDebugEnabled()) _logger.debug( "%%%| Service ADDED: " + item.toString() ) ; 
			for (IServiceManager manager : _serviceManagers) {
				manager.addService( item );
			}

		}
	}
	 
	public void serviceRemoved(ServiceItem item) {
		if( item != null ){	
			for (IServiceManager manager : _serviceManagers) {
			    // Logged once per manager, not once per service.
			    if (_logger.isTraceEnabled()) _logger.trace( "%%%| Service Removed: " +  item.toString());
			    manager.removeService( item.serviceID, null );
			}
		}
	}
	 
	public void serviceChanged(ServiceItem item) {
	}

}
