/*
 * Runs a background thread that turns discovered space services into cluster members, checks which
 * members of the currently shown cluster answer, collects their replication status and refreshes
 * UI modules. addService only queues a ServiceItem. Each cycle of run then calls validateServices,
 * which passes clustered or mirror items to addClusterSpace, followed by ping,
 * updateReplicationsStatus and refreshing. setCurrentClusterMembers chooses the current cluster,
 * fills _curClusterSpaces from the members already known and schedules a FindSpaceTask for members
 * reached by URL. Online names and replication status live in static tables that the static
 * getters read. Pausing and waking use wait/notify on this object's monitor.
 */
package com.torvelio.tools.cluster.view;

import com.mileren.admin.ui.AdminUIThreadPool;
import com.mileren.admin.ui.grid.Repository;
import com.mileren.cluster.activeelection.ElectionInProcessException;
import com.mileren.cluster.activeelection.InactiveSpaceException;
import com.mileren.cluster.activeelection.SpaceMode;
import com.mileren.cluster.replication.MirrorServiceConfig;
import com.mileren.internal.client.spaceproxy.IDirectSpaceProxy;
import com.mileren.internal.client.spaceproxy.ISpaceProxy;
import com.mileren.internal.cluster.SpaceClusterInfo;
import com.mileren.internal.utils.concurrent.GSThread;
import com.torvelio.core.IJSpace;
import com.torvelio.core.IJSpaceContainer;
import com.torvelio.core.NoSuchNameException;
import com.torvelio.core.admin.IRemoteJSpaceAdmin;
import com.torvelio.core.admin.SpaceConfig;
import com.torvelio.core.client.SpaceFinder;
import com.torvelio.core.cluster.ClusterMemberInfo;
import com.torvelio.core.cluster.ClusterPolicy;
import com.torvelio.core.exception.SpaceUnavailableException;
import com.torvelio.kernel.JSpaceUtilities;
import com.torvelio.kernel.ScheduledRunner;
import com.torvelio.lookup.entry.ClusterName;
import com.torvelio.lookup.entry.ContainerName;
import com.torvelio.tools.IRefreshable;
import com.torvelio.tools.IServiceManager;
import com.torvelio.tools.PrimaryBackupIndicationListener;
import com.torvelio.tools.spacebrowser.SpaceBrowser;

import java.rmi.NoSuchObjectException;
import java.rmi.RemoteException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import net.jini.core.entry.Entry;
import net.jini.core.lookup.ServiceID;
import net.jini.core.lookup.ServiceItem;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServiceManagerImpl extends GSThread implements IServiceManager {

    /**
     * Parsed as an int in the constructor. A missing or non-numeric value leaves the interval at
     * UPDATE_SPEED_NORMAL.
     */
    public final static String      PROPERTY_TIME_INTERVAL  = "com.torvelio.cluster.view.service_manager.interval";
    /**
     * Intervals in milliseconds, used as the timeout of the wait between cycles in run.
     */
    public final static int         UPDATE_SPEED_HIGH   	= 1000;
    public final static int         UPDATE_SPEED_NORMAL 	= 5000;
    public final static int         UPDATE_SPEED_LOW    	= 10000;
    /**
     * Static, so it is shared by every instance. It holds the names of members whose last ping
     * succeeded, and getMemberStatus and the count getter read it.
     */
    private static Vector           m_membersOnline         = new Vector();
    // stores replication statuses and topology
    static Hashtable                m_replicationStatus     = new Hashtable();
    /**
     * Passed to wait(long) in run. Through setUpdateSpeed, a value of 0 makes that wait last until
     * a notify.
     */
    int                             m_updateSpeed;
    /**
     * Starts true in the constructor, so after its first cycle the thread blocks in wait() until
     * awakeThread, setUpdateSpeed or paused(false, false) wakes it.
     */
    private boolean                 m_paused;
    /**
     * Members of the current cluster keyed by name ("container:space"). Its entries come from
     * _allClusterSpaces or from addClusterSpace, which also fills that table. ping and
     * updateReplicationsStatus iterate it.
     */
    private final Hashtable  		_curClusterSpaces;
    /**
     * Every clustered or mirror member added so far, keyed by name. addClusterSpace and
     * FindSpaceTask check it so that a name is added only once.
     */
    private final Hashtable   		_allClusterSpaces;
    /**
     * Cluster name to a Set of ClusterMember objects. HA members are added under their own cluster
     * and mirrors under the cluster whose configuration names them.
     */
    private final Hashtable   		_allClusterMembers;
    /**
     * ServiceID to member name for services already turned into members. addService and
     * addClusterSpace refuse IDs found here, and removeService uses it to find the name.
     */
    private final Hashtable 	    m_servicesID;
    /**
     * Taken from the first entry passed to setCurrentClusterMembers.
     */
    private String                  _curClusterName;
    IRefreshable[] m_module;
    ClusterTree                     m_clusterTree;
    /**
     * ServiceItems still waiting to become members. All iteration over it holds the set's own
     * lock.
     */
    private final Set 				m_serviceCollector;
    /**
     * Member name to the SpaceClusterInfo that updateReplicationsStatus caches. Entries are
     * cleared by removeClusterMemberInfo.
     */
    private final Map _clusterPoliciesWrappersMap = new HashMap();
    /**
     * Known mirror members, kept so that an HA member added later can still attach its cluster's
     * mirror.
     */
    private final Set _allMirrorSpacesSet = new HashSet( 1 );
    /**
     * Cluster name to the mirror member name from that cluster's configuration, or null when none
     * is configured. It is read once from the first HA member of each cluster.
     */
    private final Map _mirrorServicesConfigMap = new HashMap( 1 );
    /**
     * One ScheduledRunner per cluster name, so selecting the same cluster again does not create a
     * second finder.
     */
    private final Map               _findersThreadsMap  = new HashMap();

    private static final Logger _logger = LoggerFactory.getLogger( "com.mileren.admin.ui.cluster.view" );
    
    
    
    /**
     * Looks up the listed members of one cluster through SpaceFinder by URL, adds each one found
     * as a cluster space and registers its container with the SpaceBrowser once.
     */
    private class FindSpaceTask implements Runnable {
    	private final String _clusterName;
        private final ClusterMemberInfo[] 	_clusterMembersInfo;
        
         FindSpaceTask( String clusterName, ClusterMemberInfo[] membersInfo )
         {
             this._clusterName = clusterName;
             _clusterMembersInfo = membersInfo;
         }
        
         @Override
         public void run() {        	
        	// A null or empty member list leaves nothing to look up.
        	if ( _clusterMembersInfo == null || _clusterMembersInfo.length == 0 ){
				return;
			}
        	synchronized( _clusterMembersInfo ) {
        		for ( int i = 0; i < _clusterMembersInfo.length; i++ ) {
                    // Members already known, whether from discovery or from an earlier run, are
                    // skipped, so a member that is found once is not looked up again.
                    if ( _allClusterSpaces.containsKey( _clusterMembersInfo[i].memberName ) ) {
                   	    continue;
                    }
                
                    // Only members whose URL protocol string equals "rmi:" (ignoring case) are
                    // looked up here.
                    if ( !_clusterMembersInfo[i].memberURL.getProtocol().equalsIgnoreCase( "rmi:" ) ) {
                        continue;
                    }
                 
                    try {
	            	   IJSpace spaceProxy = (IJSpace) SpaceFinder.find( _clusterMembersInfo[i].memberURL );
					   // addClusterSpace still refuses a ServiceID or name it already holds.
					   addClusterSpace( _clusterMembersInfo[i].memberName, spaceProxy, JSpaceUtilities.getSpaceServiceID( spaceProxy ), _clusterName, _clusterMembersInfo[i].isMirror() );
					   // retrieving and adding container proxy.
					   IJSpaceContainer containerProxy =spaceProxy.getDirectProxy().getContainer();
					   // The check against the proxy keeps the same container from being added to
					   // the browser tree twice.
					   if( !SpaceBrowser.getInstance().isProxyExists( containerProxy ) ) {
			                final String spaceContainerName = containerProxy.getName();
			                SpaceBrowser.getInstance().addContainerTree( containerProxy, spaceContainerName, "rmi:" , false);
			                SpaceBrowser.getInstance().addRMIContainer( containerProxy, _clusterMembersInfo[i].memberURL.getURL() );
			            }
                    } catch( Exception ex ) {
                	    if(_logger.isDebugEnabled())
                            _logger.debug( ex.toString(), ex );
                    }
                } // end 'for' 
            } // end 'synchronized'
        } // end run()
     } // end class FindSpaceTask
    
     /**
      * Holds one member's remote admin reference, its ServiceID and name, and either its clustered
      * or its regular proxy, chosen by ISpaceProxy.isClustered.
      */
     public static class ClusterMember {
		private IRemoteJSpaceAdmin spaceRemoteRef = null;
		private IJSpace regularProxy = null;
		private IJSpace clusteredProxy = null;
		private final ServiceID serviceID;
		private final String clusterMemberName;
		private boolean isMirror = false;

		public ClusterMember( IRemoteJSpaceAdmin spaceRemoteRef, IJSpace spaceProxy, 
				ServiceID serviceID, String clusterMemberName ){
			this.spaceRemoteRef = spaceRemoteRef;
			this.serviceID = serviceID;
			this.clusterMemberName = clusterMemberName;
			// The proxy must implement ISpaceProxy, otherwise this cast throws ClassCastException.
			if( ( ( ISpaceProxy ) spaceProxy).isClustered() ) {
				clusteredProxy = spaceProxy;
			}
			else {
				regularProxy = spaceProxy;
				try {
					// The mirror flag is read from the space configuration only for regular
					// proxies. Clustered proxies, and a RemoteException here, leave it false.
					isMirror = Repository.addSpaceConfigToMap( Repository
									.addSpaceAdminObjectToMap( regularProxy ) ).isMirrorServiceEnabled();
				} catch (RemoteException re ) {
					_logger.error( re.toString(), re );
				}
			}
		}

		public boolean isMirror(){
			return isMirror;
		} 
		
		public IRemoteJSpaceAdmin getSpaceRemoteRef() {
			return spaceRemoteRef;
		}
		
		public IJSpace getClusteredProxy() {
			return clusteredProxy;
		}
		
		public String getClusterMemberName() {
			return clusterMemberName;
		}

		/**
		 * Derives the regular proxy from the clustered one on first use and caches it for later
		 * calls.
		 */
		public IJSpace getRegularProxy() throws RemoteException, NoSuchNameException {
			if( regularProxy == null ) {
				init();
			}
			return regularProxy;
		}
		
		/**
		 * Does nothing when there is no clustered proxy, so regularProxy keeps its current value.
		 */
		private void init() throws RemoteException, NoSuchNameException {
			if( clusteredProxy != null ) {
				regularProxy = clusteredProxy.getDirectProxy().getNonClusteredProxy();
			}
		}

		public ServiceID getServiceID() {
			return serviceID;
		}
	 }

    /**
     * Wraps the Object[] from getReplicationStatus. Element 0 must be a String[] of target names
     * and element 1 a parallel int[] of statuses, otherwise the casts throw.
     */
    public static class ReplicationStatus {
        public String targets[];
        public int[]  tstatus;

        public ReplicationStatus(Object arr[]) {
            targets = (String[]) arr[0];
            tstatus = (int[])    arr[1];
        }

        // compares following replication relations by copying them to different arrays, sorting them and comparing
        public boolean equals(ReplicationStatus replStat) {

            StringBuilder bufTargets = new StringBuilder();
            StringBuilder bufNewTargets = new StringBuilder();

            for (int i = 0; i < targets.length; i++)
                bufTargets.append(targets[i]);
            for (int i = 0; i < replStat.targets.length; i++)
                bufNewTargets.append(replStat.targets[i]);

            // The names are concatenated and then their bytes are sorted. For example, {"ab","c"}
            // and {"c","ab"} both become the bytes a, b, c and compare equal. The tstatus values
            // take no part in the comparison.
            byte[] byteTargets = bufTargets.toString().getBytes();
            byte[] byteNewTargets = bufNewTargets.toString().getBytes();

            Arrays.sort(byteTargets);
            Arrays.sort(byteNewTargets);

            return Arrays.equals(byteTargets, byteNewTargets);
        }

        public String getMemberName(int index) {
           // Returns "none" for null or empty targets and for an index at or past the end. A
           // negative index is not checked and would throw ArrayIndexOutOfBoundsException.
           if( targets != null && targets.length > 0 && index < targets.length ) {
                return targets[index];
           }

            return "none";
        }

        public void show() {
        	// Assumes tstatus is at least as long as targets.
        	for (int i = 0; i < targets.length; i++)
                if (_logger.isInfoEnabled())
                    _logger.info(targets[i] + ": " + tstatus[i]);
        }
    }

    /**
     * Creates the tables, reads the interval property and starts the thread at once. The first
     * cycle runs before the thread pauses.
     */
    public ServiceManagerImpl( String threadName, IRefreshable[] module ) {
        super( threadName );
        m_module = module;
        _allClusterSpaces = new Hashtable();
        _allClusterMembers = new Hashtable();
        _curClusterSpaces = new Hashtable();
        
        m_servicesID   = new Hashtable();
        m_serviceCollector = Collections.synchronizedSet( new HashSet() );
        m_paused       = true;

        // For example, a property value of "abc" throws NumberFormatException, so the interval
        // becomes 5000 and the error is logged. An unset property yields the default "5000".
        try {
        	m_updateSpeed =
        		Integer.parseInt( System.getProperty( PROPERTY_TIME_INTERVAL,
                                                          String.valueOf( UPDATE_SPEED_NORMAL ) ) );
        } catch (Exception ex ) {
            m_updateSpeed = UPDATE_SPEED_NORMAL;
            if(_logger.isErrorEnabled())
                _logger.error(ex.toString(), ex);
        }
        // With the single-argument constructor m_module is null here, and refreshing tolerates
        // that.
        start();
    }

    public ServiceManagerImpl( String threadName ) {
        this(threadName, null);
    }

    public ServiceManagerImpl() {
        this("UI-cluster-view-service-manager");
    }

     /**
	 * @see com.torvelio.tools.IServiceManager
	 *      #addService(net.jini.core.lookup.ServiceItem)
	 */
    @Override
    public void addService( ServiceItem si ) {
    	// Only non-null IJSpace services whose ID is not yet a member are queued. They become
    	// members on the next validateServices, called either from run or from
    	// setCurrentClusterMembers.
    	if( si.service == null || !( si.service instanceof IJSpace ) || m_servicesID.containsKey( si.serviceID ) ){
    		return;
    	}
    	// A synchronizedSet locks on itself, so this block shares its lock with the iterations in
    	// validateServices and removeService.
    	synchronized( m_serviceCollector ) {
    		m_serviceCollector.add( si );
    	}
    	if( _logger.isDebugEnabled() ) {
    		_logger.debug("addService() | " + si);
    	}
    }

	/**
	 * Each queued item whose ClusterName is not "NONE" counts as clustered. An item named "NONE"
	 * counts as a mirror when its configuration enables the mirror service. Clustered items go to
	 * addClusterSpace and leave the queue once added. Non-clustered items are dropped. Items whose
	 * add failed, or whose existing member still answers a ping, stay queued for the next cycle.
	 */
	private synchronized void validateServices() {
		// The iterator is created before the lock is taken, but all of its use happens inside the
		// lock.
		Iterator iter = m_serviceCollector.iterator();
		synchronized( m_serviceCollector ) {
			while( iter.hasNext() ) {
				ServiceItem srvItem = (ServiceItem)iter.next();
				boolean isAddedSuccessfully = false;
				boolean isMirrorSpace = false;
				try {
					if( srvItem.service == null || !( srvItem.service instanceof IJSpace ) ) {
						continue;
					}    	
					Entry[] attr = srvItem.attributeSets;
					String containerName = null;
					boolean isClusteredSpace = false;
					String tmpClusterName = null;
					// The loop does not stop at the first ClusterName, so when several are present
					// the last non-null one decides.
					for( int i=0; (attr != null) && (i < attr.length); i++ ) {
						if( attr[i] != null && (attr[i] instanceof ClusterName ) ) {
							tmpClusterName = ( (ClusterName)attr[i] ).name;
							if( tmpClusterName == null ) {
								continue;
							}
							if( !tmpClusterName.equals( "NONE" ) ) {
								isClusteredSpace = true;
							}
							else {
								// A mirror reports "NONE" as its cluster name, so its role is read
								// from its configuration and "NONE" is passed on as its cluster
								// name.
								IRemoteJSpaceAdmin admin = Repository.addSpaceAdminObjectToMap( (IJSpace)srvItem.service );
								isClusteredSpace = Repository.addSpaceConfigToMap( admin ).isMirrorServiceEnabled();
								if( isClusteredSpace ) {
									isMirrorSpace = true;
								}
							}
						}
						if( attr[i] != null && (attr[i] instanceof ContainerName ) ) {
							containerName = ( (ContainerName)attr[i] ).name;
						}
        			}
	    	
        			if( isClusteredSpace ) {
        				IJSpace spaceProxy = (IJSpace)srvItem.service;
        				// For example, container "c1" and space "s1" give the key "c1:s1". Without
        				// a ContainerName attribute the key becomes "null:s1".
        				String clusterGroupMember = containerName + ":" + spaceProxy.getName();
        				// check weather still alive?
        				ClusterMember member = (ClusterMember)_curClusterSpaces.get( clusterGroupMember );
        				if( member != null ) {
        					try {
        						member.getSpaceRemoteRef().ping();
        					} catch ( Exception ex ) {
                                if(_logger.isDebugEnabled())
                                    _logger.debug("receive expected exception: ", ex);
        						// remote reference is no longer alive
        						isAddedSuccessfully = addClusterSpace( clusterGroupMember, spaceProxy, srvItem.serviceID, tmpClusterName, isMirrorSpace );
        					}
        				}
        				else {
        					isAddedSuccessfully = addClusterSpace( clusterGroupMember, spaceProxy, srvItem.serviceID, tmpClusterName, isMirrorSpace );
        				}
        			}
					else {
						// A space that is neither clustered nor a mirror leaves the queue for
						// good.
						iter.remove();
					}
				}
				catch( Exception ex ) {
                    if(_logger.isDebugEnabled())
                        _logger.debug(ex.toString(), ex );
				}
        	
				if( isAddedSuccessfully ) {
					iter.remove();
				}
			}
		}
	}

	/**
	 * Shares this object's monitor with validateServices and the waits in run. It returns true
	 * only when both the ServiceID and the name are new and no exception occurs. An HA member
	 * first records its cluster's configured mirror name, then attaches the first known mirror
	 * that matches any cluster. A mirror is remembered and attached to whichever cluster names it.
	 */
	private synchronized boolean addClusterSpace( String clusterGroupMember,
			IJSpace spaceProxy, ServiceID serviceID, 
			String clusterName, boolean isMirrorSpace ) {

		boolean isAddedSuccessfully = false;
		if ( _logger.isTraceEnabled() )
			_logger.trace( "~~~~addClusterSpace() BEFORE IF() clusterGroupMember="
				+ clusterGroupMember + " ,serviceID=" + serviceID );
		if( !m_servicesID.containsKey( serviceID ) && !_allClusterSpaces.containsKey( clusterGroupMember  ) ) {
			if ( _logger.isTraceEnabled() )
				_logger.trace( "~~~~addClusterSpace() AFTER IF() clusterGroupMember="
						+ clusterGroupMember + " ,serviceID=" + serviceID );
			try {
				// The proxy must be an IDirectSpaceProxy. A ClassCastException here is caught
				// below and the method returns false.
				IRemoteJSpaceAdmin remoteAdminSpace = (IRemoteJSpaceAdmin)
									((IDirectSpaceProxy)spaceProxy).getRemoteJSpace();
	            ClusterMember clusterMemberObj = new ClusterMember( remoteAdminSpace, spaceProxy, serviceID, clusterGroupMember );
	            if( !isMirrorSpace ) {
	            	// HA member - (primary or backup)
					if ( !_mirrorServicesConfigMap.containsKey( clusterName) ) {
						SpaceConfig spaceConfig = Repository .addSpaceConfigToMap( remoteAdminSpace );
						MirrorServiceConfig mirrorServiceConfig = spaceConfig.getClusterInfo().getMirrorServiceConfig();
						String mirrorMemberName = mirrorServiceConfig == null ? null : mirrorServiceConfig.memberName;
						_mirrorServicesConfigMap.put( clusterName, mirrorMemberName );
					}
					// Stops at the first mirror that attaches to any cluster. A repeated attach
					// just adds the same object to a Set again.
					Iterator allMirrorSpacesIterator = _allMirrorSpacesSet.iterator();
					while( allMirrorSpacesIterator.hasNext() ) {
						ClusterMember mirrorClusterMember = (ClusterMember) allMirrorSpacesIterator
								.next();
						if ( addMirrorSpaceToAppropriateCluster( mirrorClusterMember ))
							break;
					}
					_allClusterSpaces.put( clusterGroupMember, clusterMemberObj );
					updateClusterMembersMap( clusterMemberObj, clusterName );
	            }
	            else { // mirror space member
	            	_allMirrorSpacesSet.add( clusterMemberObj );
	            	addMirrorSpaceToAppropriateCluster( clusterMemberObj );
					_allClusterSpaces.put( clusterGroupMember, clusterMemberObj );
	            }
	            
	            // The member joins the current view when it is the mirror configured for the
	            // current cluster or an HA member of that cluster. awakeThread then wakes the
	            // thread so the new member is pinged without waiting out the interval.
	            if ( ( isMirrorSpace && _mirrorServicesConfigMap
						.get( _curClusterName ) != null && _mirrorServicesConfigMap.get( _curClusterName ).equals( clusterGroupMember ) )
						|| ( clusterName != null && clusterName.equals( _curClusterName ) ) ) {
					_curClusterSpaces.put( clusterGroupMember, clusterMemberObj );
					awakeThread();
				}
	            // After this, addService turns away further announcements of the same service.
	            m_servicesID.put( serviceID, clusterGroupMember );
                if(_logger.isDebugEnabled())
                    _logger.debug("clustered space: " + clusterGroupMember );
	            isAddedSuccessfully = true;
			} catch (Exception ex) {
                if(_logger.isDebugEnabled())
                    _logger.debug(ex.toString(), ex);
			}            
		}
		return isAddedSuccessfully;
	}

	/**
	 * Attaches the mirror to the first cluster whose configured mirror name equals the mirror's
	 * member name and returns whether it found one. For example, with the map {"clA" -> "c2:m"}, a
	 * member named "c2:m" joins clA's set.
	 */
	private boolean addMirrorSpaceToAppropriateCluster( ClusterMember mirrorClusterMemberObj ) {
		boolean isAdded = false;
        Set mirrorServiceConfigSet = _mirrorServicesConfigMap.entrySet();
        Iterator iterator = mirrorServiceConfigSet.iterator();
        String mirrorMemberName = mirrorClusterMemberObj.getClusterMemberName();
        while ( iterator.hasNext() ) {
			Map.Entry mapEntry = (Map.Entry) iterator.next();
			String mirrorClusterMemberName = (String) mapEntry.getValue();
			if ( mirrorClusterMemberName != null && mirrorClusterMemberName.equals( mirrorMemberName ) ) {
				String clusterName = (String)mapEntry.getKey();
				updateClusterMembersMap( mirrorClusterMemberObj, clusterName );
				isAdded = true;
				break;
			}
        }
        return isAdded;
	}

	
	/**
	 * Creates a cluster's set the first time that cluster is seen. ClusterMember defines no
	 * equals, so the set tells members apart by identity.
	 */
	private void updateClusterMembersMap( ClusterMember clusterMemberObj, String clusterName ) {
		Set clusterMembersSet = (Set) _allClusterMembers.get( clusterName );
        if ( clusterMembersSet == null ) {
        	clusterMembersSet = new HashSet();
			_allClusterMembers.put( clusterName, clusterMembersSet );
		}
		clusterMembersSet.add( clusterMemberObj );
	}

    /**
	 * @see com.torvelio.tools.IServiceManager
	 *      #removeService(net.jini.core.lookup.ServiceID, java.lang.String)
	 */
    @Override
    public void removeService(ServiceID srvID, String clusterName) {
        // removeService drops the queued item with this ID and, if the ID had become a member,
        // removes that member's information. Hashtable.get throws NullPointerException for a null
        // srvID.
        if(_logger.isDebugEnabled())
           _logger.debug("removeService() | " + srvID.toString());
        String clusterMemberName = null;

        clusterMemberName = (String)m_servicesID.get( srvID );
        synchronized( m_serviceCollector ) {
			Iterator iterator = m_serviceCollector.iterator();
			while( iterator.hasNext() ) {
				ServiceItem serviceItem = (ServiceItem) iterator.next();
				if( serviceItem.serviceID.equals( srvID ) ) {
					iterator.remove();
					break;
				}
			}
		}
        
        if (clusterMemberName != null) {
        	// A Hashtable uses itself as its lock, so this block matches its own synchronized
        	// methods.
        	synchronized( m_servicesID ) {
        		m_servicesID.remove(srvID);
        	}
        	// A non-null clusterName limits set removal to that cluster and clears its mirror
        	// configuration entry. A null clusterName searches every cluster's set.
        	removeClusterMemberInfo( clusterMemberName, clusterName );
            if(_logger.isDebugEnabled())
            	_logger.debug("remove clustered space: " + clusterMemberName );
        }
    }


    /*
     * ping all members of the current cluster
     */
    private void ping() {
        // ping checks each member of the current view. On success the name is added to the online
        // list once. An InactiveSpaceException is only logged. A SpaceUnavailableException removes
        // the online and replication entries but keeps the member. A RemoteException removes the
        // member entirely.
        if ( _curClusterSpaces.isEmpty() )
            return;
        
        String clusterMemberName = null;
        IJSpace spaceProxy = null;
        Iterator iter = null;
        
        Map clonedMap = _curClusterSpaces;
        synchronized( _curClusterSpaces ) {
        	// The copy is taken under the table's lock so the remote pings run without holding it.
        	// Hashtable.clone is shallow, so the ClusterMember objects are shared with the
        	// original.
        	clonedMap = (Map)_curClusterSpaces.clone();
        }
        
        iter = clonedMap.keySet().iterator();
        while ( iter.hasNext() ) {
        	clusterMemberName = (String) iter.next();
			ClusterMember clusterMember = (ClusterMember) clonedMap.get( clusterMemberName );			
            try {
            	// For a member created with a clustered proxy this derives its regular proxy on
            	// first use.
            	spaceProxy = clusterMember.getRegularProxy();
                if ( spaceProxy != null )
                	spaceProxy.ping();

                if (!m_membersOnline.contains(clusterMemberName)) {
                    if (_logger.isDebugEnabled())
                        _logger.debug("---add cluster member:" + clusterMemberName);
                    m_membersOnline.addElement(clusterMemberName);
                }

                if (_logger.isDebugEnabled())
                    _logger.debug("ping to " + clusterMemberName + " successful");
            } 
            catch (InactiveSpaceException ise) {
            	if (_logger.isDebugEnabled())
                	_logger.debug("Cluster member \"" + clusterMemberName + "\" could be backup, " +
                              	  "waiting for space indication.\n" + ise.toString(), ise);
            } 
            catch (Exception ex) {
                if (_logger.isDebugEnabled())
                    _logger.debug(ex.toString(), ex);

                if (ex instanceof SpaceUnavailableException) {
                    // The member stays in the tables, so the next cycle pings it again and it
                    // returns to the online list once it answers.
                    handleStoppedClusterMembers(clusterMemberName);
                    continue;
                }

                if (ex instanceof SpaceUnavailableException) {
                    if (_logger.isDebugEnabled())
                        _logger.debug("---SpaceUnavailableException, remove cluster member:" + clusterMemberName);

                    m_membersOnline.remove(clusterMemberName);
                    m_replicationStatus.remove(clusterMemberName);
                    continue;
                }
                if( ex instanceof RemoteException || ex instanceof NoSuchObjectException ) {
                	// remove from the cluster members map container
                	iter.remove();
                	// Once the ID is dropped, a later announcement of the same service can be
                	// queued and added again.
                	m_servicesID.remove( clusterMember.getServiceID() );
                	removeClusterMemberInfo( clusterMemberName, null );
                    if (_logger.isDebugEnabled())
                    	_logger.debug("ping to " + clusterMemberName + " failed");
                }
            } // -- EOF Catch -------------------------------------------
        }
    }

    /**
     * Marks the member offline and drops its replication status while leaving its membership in
     * place.
     */
    private void handleStoppedClusterMembers(String clusterMemberName){
        if ( _logger.isDebugEnabled() )
            _logger.debug("---handleStoppedClusterMembers, remove cluster member:" + clusterMemberName);
        m_membersOnline.remove(clusterMemberName);
        m_replicationStatus.remove(clusterMemberName);
    }

    /**
     * removes info about not-alive cluster members
     */
    private void removeClusterMemberInfo(String clusterMemberName, String clusterName){

        // Removes the name from every table keyed by name. For an unknown name, the mirror set is
        // asked to remove null, which changes nothing.
        if ( _logger.isDebugEnabled() ) {
            _logger.debug("--- removeClusterMemberInfo, clusterMemberName: " + clusterMemberName);
            // The exception is created only to log the call path, and only when debug logging is
            // on.
            _logger.debug( "Debug Trace Call: " + JSpaceUtilities.getStackTrace(new Exception()) );
        }

        ClusterMember removedCLusterMember = (ClusterMember)_allClusterSpaces.remove( clusterMemberName );
        _curClusterSpaces.remove( clusterMemberName );
        _allMirrorSpacesSet.remove( removedCLusterMember );
        m_membersOnline.remove( clusterMemberName );
        m_replicationStatus.remove( clusterMemberName );
        _clusterPoliciesWrappersMap.remove( clusterMemberName );
        
        if ( clusterName == null ) {
        	final Collection allClusterMembersCollections = _allClusterMembers.values();
        	final Iterator iterator = allClusterMembersCollections.iterator();
        	while( iterator.hasNext() ) {
        		Set clusterMembersSet = (Set) iterator.next();
        		removeClusterMemberFromSet( clusterMembersSet, clusterMemberName );
			}
        }
        else {
        	// Forgetting the cluster's mirror name makes the next HA member of that cluster read
        	// it again in addClusterSpace.
        	_mirrorServicesConfigMap.remove( clusterName );
        	Set clusterMembersSet = (Set) _allClusterMembers.get( clusterName );
			removeClusterMemberFromSet( clusterMembersSet, clusterMemberName );
        }
    }

	/**
	 * Finds the first member with the given name and removes it after the loop ends, so the set is
	 * not changed while it is being iterated.
	 */
	private void removeClusterMemberFromSet(Set clusterMembersSet, String clusterMemberName) {
		ClusterMember removedMember = null;
		Iterator setIterator = clusterMembersSet.iterator();
		while( setIterator.hasNext() ) {
			ClusterMember clusterMember = (ClusterMember) setIterator.next();
			if ( clusterMember.getClusterMemberName().equals( clusterMemberName ) ) {
				removedMember = clusterMember;
				break;
			}
		}
		if ( removedMember != null ) {
			clusterMembersSet.remove( removedMember );
		}
	}

    /*
     * get replication status from all cluster members
     * and push it into Hashtable 'm_replicationStatus'
     */
    public void updateReplicationsStatus() {
    	// Holds the _curClusterSpaces lock for the whole pass, remote calls included. For each
    	// replicated member whose mode is known and not NONE, it stores a fresh ReplicationStatus
    	// under the member's name. Members that are skipped keep their previous entry.
    	if ( _logger.isDebugEnabled() )
    		_logger.debug("----updateReplicationsStatus()" );
        String clusterMemberName = null;
        IRemoteJSpaceAdmin space = null;
        ReplicationStatus replStatus = null;
        SpaceClusterInfo clusterInfo = null;

        synchronized (_curClusterSpaces) {
        	if ( !_curClusterSpaces.isEmpty() ) {
        		Iterator iter = (_curClusterSpaces ).keySet().iterator();
        		while ( iter.hasNext() ) {
        			clusterMemberName = (String) iter.next();
        			ClusterMember clusterMember = (ClusterMember)_curClusterSpaces.get( clusterMemberName );
        			space = clusterMember.getSpaceRemoteRef();
        			try {
        				if ( space != null ) {
        					
        					// The cluster info is fetched once per member name and reused while it
        					// stays cached.
        					clusterInfo = (SpaceClusterInfo)_clusterPoliciesWrappersMap.get( clusterMemberName );
        					if ( clusterInfo == null ) {
        						IJSpace spaceProxy = clusterMember.getRegularProxy();
        						IRemoteJSpaceAdmin spaceAdmin = Repository.addSpaceAdminObjectToMap( spaceProxy );
        						SpaceConfig spaceCfg = Repository.addSpaceConfigToMap( spaceAdmin );
        						if ( spaceCfg != null )
        							clusterInfo = spaceCfg.getClusterInfo();

        						if( clusterInfo != null ) 
        							_clusterPoliciesWrappersMap.put( clusterMemberName, clusterInfo );
        					}
        					if( clusterInfo != null && clusterInfo.isReplicated() ) {
        						SpaceMode spaceMode = PrimaryBackupIndicationListener.getInstance()
        								.getSpaceMode( clusterMember.getServiceID() );
        						if ( _logger.isTraceEnabled() )
        							_logger.trace( ">>> Space [" + clusterMember.clusterMemberName
        									+ "] mode:" + spaceMode );
        						// The mode comes from PrimaryBackupIndicationListener and is keyed
        						// by ServiceID. Without an indication the member is skipped.
        						if( spaceMode == null || spaceMode == SpaceMode.NONE ) {
        							continue;
        						}

        						replStatus = new ReplicationStatus( space.getReplicationStatus() ) ;
        						m_replicationStatus.put( clusterMemberName, replStatus );
        					}
        				}
        			}
        			catch ( ElectionInProcessException exc ) {
                        if(_logger.isDebugEnabled())
                            _logger.debug( exc.toString(), exc );
        			}
        			catch ( InactiveSpaceException exc ) {
                        if(_logger.isDebugEnabled())
                            _logger.debug( exc.toString(), exc );
        			}
        			catch (Exception ex) {
        				// A SpaceUnavailableException passes silently. Any other failure is logged
        				// at error level and the loop moves to the next member.
        				if( ! (ex instanceof SpaceUnavailableException ) && _logger.isErrorEnabled() ) {
        					_logger.error(ex.toString(), ex);
        				}
        			}
        		}
        	}
        }
    }

    public void setClusterTreeReference(ClusterTree tree) {
        m_clusterTree = tree;
    }

    public void setRefreshModules( IRefreshable[] modules ) {
        m_module = modules;
    }

    private void refreshing() {
        // Only modules that report themselves as running are refreshed, and the array's lock is
        // held while doing so.
        if (m_module != null) {
            synchronized (m_module) {
                for (int i = 0; i < m_module.length; i++)
                    if (m_module[i].isRunning())
                    	m_module[i].refresh();
            }
        }
    }

    public static int getAliveClusterMembersCount() {
        return m_membersOnline.size();
    }

    public boolean isAliveClusterMember( String clusterMemberName) {
    	return m_membersOnline.contains(clusterMemberName);
    }

    /**
     * For example, ("c1:s1", true) gives "MirrorAlive" while the name is online and
     * "MirrorUnreachable" otherwise.
     */
    public static String getMemberStatus( String clusterMemberName, boolean isMirror) {
    	String aliveStatus = isMirror ? "MirrorAlive" : "Alive";
    	String unreachableStatus = isMirror ? "MirrorUnreachable" : "Unreachable";
        return m_membersOnline.contains( clusterMemberName ) ? aliveStatus : unreachableStatus;
    }

    public static ReplicationStatus getReplicationStatus( String clusterMemberName ) {
        return (ReplicationStatus) m_replicationStatus.get(clusterMemberName);
    }

    /**
     * Unpausing notifies the waiting thread. Pausing without shutdown runs one ping on the
     * caller's thread while holding this monitor. With shutdown the method only sets the flag.
     */
    synchronized public void paused( boolean paused, boolean shutdown ) {
        m_paused = paused;

        if ( !paused && !shutdown ) {
            notify();
        }

        if ( paused && !shutdown) {
            ping();
        }
    }

    public boolean isPaused() {
        return m_paused;
    }

    /**
     * Also unpauses. The notify ends a timed wait early, so the next wait already uses the new
     * interval.
     */
    synchronized public void setUpdateSpeed(int millis) {
        m_updateSpeed = millis;
        m_paused      = false;
        notify();
    }

    /**
     * addClusterSpace calls this while already holding the monitor. Java monitors are reentrant,
     * so this does not block.
     */
    public void awakeThread(){
    	synchronized( this ) {
            m_paused      = false;
            notifyAll();    	
    	}
    }
    
    public int getUpdateSpeed() {
        return m_updateSpeed;
    }

    /**
     * Only sets the paused flag. The thread is not interrupted, so it ends up waiting in wait()
     * after its current cycle.
     */
    synchronized public void shutdown() {
        paused(true, true);
    }

    /*
     * main execution body of the thread		
     */	
    @Override
    public void run() {
        if(_logger.isDebugEnabled())
            _logger.debug("run()");

        // Services are validated before the ping so that newly queued members are pinged in the
        // same cycle. Both waits release the monitor, which lets addClusterSpace and the setters
        // run in the meantime.
        while ( !isInterrupted() ) {
            try {
              	validateServices();
              	ping();
                updateReplicationsStatus();
                refreshing();

                synchronized(this) { wait(m_updateSpeed); }

                synchronized(this) { if(m_paused) wait(); }
            }
        	catch(InterruptedException ie) {
                if(_logger.isTraceEnabled())
        	        _logger.trace(getName() + " interrupted.", ie );
        	    // wait clears the interrupt status when it throws. Setting it again makes
        	    // isInterrupted true and ends the loop. Other exceptions are logged and the loop
        	    // continues.
        	    interrupt();
        	}
        	catch(Exception ex) {
                if(_logger.isDebugEnabled())
                	_logger.debug(ex.toString(), ex);
            }        
        }
    }
        
    /**
     * Clears only the current view and the online list. Replication status and the tables for all
     * clusters are kept.
     */
    public void clearCurMembersInfo() {
    	if(_logger.isDebugEnabled())
    		_logger.debug("---CLEAR---");
        m_membersOnline.clear();
        _curClusterSpaces.clear();
    }
    
    private boolean isClusterMembersURLUsesRMIProtocol( ClusterMemberInfo[] clusterMembers ){
    	// Returns true as soon as one member's protocol equals "rmi:" (ignoring case). An empty
    	// array gives false.
    	for( ClusterMemberInfo clusterMemberInfo : clusterMembers ) {
    		if( clusterMemberInfo.memberURL.getProtocol()
                    .equalsIgnoreCase( "rmi:" ) ) {
    			return true;
    		}
    	}
    	return false;
    }
    
    public void setCurrentClusterMembers( ClusterMemberInfo[] membersInfo, boolean isPaused) {
        // Known members are copied into the current view by name. Members not yet known arrive
        // later, through addClusterSpace when their cluster matches _curClusterName or through the
        // finder task. validateServices runs synchronously only when nothing is known yet or the
        // chosen cluster has no set.
        clearCurMembersInfo();
        if( membersInfo != null && membersInfo.length > 0 ) {
        	// The cluster name is taken from the first entry only.
        	_curClusterName = membersInfo[0].getClusterName();
        	if( _allClusterSpaces.isEmpty() || _allClusterMembers.get( _curClusterName ) == null ) {
        		validateServices();
			}
        	for ( int index = 0; index < membersInfo.length; index++) {
        		ClusterMemberInfo clusterMemberInfo = membersInfo[index];
        		String clusterMemberName = clusterMemberInfo.memberName;
        		ClusterMember clusterMember = (ClusterMember)_allClusterSpaces.get(clusterMemberName);
				_logger.trace( "---In setCurrentClusterMembers() method, "
						+ " clusterMember=" + clusterMember
						+ ", clusterMemberName=" + clusterMemberName );
				if ( clusterMember != null ) {
		        	_curClusterSpaces.put( clusterMemberName, clusterMember );
				}
            }
        	
        	if(!_findersThreadsMap.containsKey( _curClusterName ) && isClusterMembersURLUsesRMIProtocol( membersInfo ) ) {
        		// add job for periodic send attempts of searching cluster members which
        		// was created using 'RMI' protocol
        		final ScheduledRunner finder = new ScheduledRunner(
                        new FindSpaceTask( _curClusterName, membersInfo ),
                        2000L,
                        5000L);
                _findersThreadsMap.put( _curClusterName, finder );
        		
        	}
        	
        	// The ping runs on the admin thread pool, so the caller does not wait for remote
        	// calls.
        	if ( !isPaused ) {
        		AdminUIThreadPool.getThreadPool().execute( new Runnable() {
        			@Override
        			public void run() {
        				ping();
        			}
        		} );
        	}
        }
    }
    
    /**
     * Retrieves proxy for cluster member by its name
     * @param memberName - cluster member name
     * @return ClusterMember object
     */
    public ClusterMember getClusterMember( final String memberName ) {
    	// Only members of the current view are returned. Any other name gives null.
    	return ( ClusterMember ) _curClusterSpaces.get( memberName );
    }
    
    /**
     * Retrieves the members of the given cluster
     * @param clusterName
     * @param includeMirror - boolean value,  if 'true' include mirror to structure else exclude it
     * @return array of cluster members
     */
    public  ClusterMember[] getClusterMembers( final String clusterName, boolean includeMirror ) {
    	// An unknown cluster gives an empty array. The set is copied so that removing a mirror
    	// does not change the shared set. Because of the break, at most one mirror is removed.
    	Set clusterMembersSet = ( Set ) _allClusterMembers.get( clusterName );
    	if ( clusterMembersSet == null ) {
    		return new ClusterMember[0];
    	}
    	clusterMembersSet = new HashSet( clusterMembersSet );
    	Iterator iterator = clusterMembersSet.iterator();
    	while( iterator.hasNext() ) {
    		ClusterMember clusterMember = (ClusterMember) iterator.next();
			if ( !includeMirror && clusterMember.isMirror() ) {
				iterator.remove();
				break;
			}
		}
    	int size = clusterMembersSet.size();
    	ClusterMember[] resultArray = new ClusterMember[size];
    	clusterMembersSet.toArray( resultArray );
    	return resultArray;
    }
    
    /**
     * Retrieves proxies for the members of the given cluster
     * @param clusterName
     * @param includeMirror - boolean value,  if 'true' include mirror to structure else exclude it
     * @return array of space proxies, or null if the cluster is unknown
     */
    public  IJSpace[] getClusterMemberProxies( final String clusterName, boolean includeMirror ) {
    	// Returns null for an unknown cluster. The array is sized to all members, so excluded
    	// mirrors leave trailing null slots. For example, three members with one mirror and
    	// includeMirror false give [p1, p2, null]. If an exception occurs, the slots not yet
    	// filled also stay null.
    	Set clusterMembersSet = ( Set ) _allClusterMembers.get( clusterName );
    	if ( clusterMembersSet == null ){
    		return null; 
    	}
    	int size = clusterMembersSet.size();
    	IJSpace[] resultArray = new IJSpace[size];
    	Iterator iterator = clusterMembersSet.iterator();
    	try {
    		int index = 0;
    		while( iterator.hasNext() ) {
    			ClusterMember clusterMember = (ClusterMember) iterator.next();
    			IJSpace spaceProxy = retrieveSpaceProxy( clusterMember );
    			// The condition is true exactly when includeMirror is false and the member is a
    			// mirror. The proxy has already been retrieved before this check.
    			if ( !includeMirror && ( includeMirror 
						|| clusterMember.isMirror() ) ) {
    				continue;
    			}   // end if	
    			resultArray[index++] = spaceProxy;
    		} // end while
    	} catch (Exception e) {
    		if(_logger.isErrorEnabled())
    			_logger.error(e.toString(), e);
    	}
    	return resultArray;
    }
    
    /**
     * Returns the clustered proxy when there is one, otherwise the regular proxy, which for a
     * clustered-only member is derived on first use.
     */
    public static IJSpace retrieveSpaceProxy( ClusterMember clusterMember)
			throws NoSuchNameException, RemoteException {
		IJSpace spaceProxy = clusterMember.getClusteredProxy() == null ? clusterMember
				.getRegularProxy()
				: clusterMember.getClusteredProxy();
		return spaceProxy;
	}
    
    /**
     * Holds the ClusterPolicy given at construction and returns it through its getter.
     */
    private class ClusterPolicyInitializationWrapper {
    	private final ClusterPolicy _clusterPolicy;
    	
    	ClusterPolicyInitializationWrapper( final ClusterPolicy clusterPolicy ) {
    		_clusterPolicy = clusterPolicy;
    	}
    	
    	public ClusterPolicy getClusterPolicy() {
			return _clusterPolicy;
		}
    }
    
  }
