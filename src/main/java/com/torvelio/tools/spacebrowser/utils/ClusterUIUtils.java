/*
 * Turns a cluster's member list into space proxies for display. Both space methods first index the
 * non-null members returned by the service manager by member name. The statistics variant then
 * keeps one active member per replication group, while the other keeps them all. Replication
 * groups come from createReplicationsGroupsList, which reads the edited cluster's groups, so
 * callers pass its result as allReplicationGroups. Failures to retrieve a proxy are logged, not
 * thrown.
 */
package com.torvelio.tools.spacebrowser.utils;

import com.mileren.cluster.activeelection.SpaceMode;
import com.torvelio.core.IJSpace;
import com.torvelio.core.cluster.ClusterMemberInfo;
import com.torvelio.tools.PrimaryBackupIndicationListener;
import com.torvelio.tools.cluster.EditCluster;
import com.torvelio.tools.cluster.GroupInfo;
import com.torvelio.tools.cluster.view.ServiceManagerImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class provides static methods for handling clusters
 */


public class ClusterUIUtils 
{
	private final static Logger _logger = LoggerFactory.getLogger("com.mileren.admin.ui.spacebrowser");


	public static IJSpace[] getClusterSpacesForStatisticsCalculation(ServiceManagerImpl serviceManager, String clusterName, List<List<String>> allReplicationGroups)
	{
		ServiceManagerImpl.ClusterMember[] clusterMembers = serviceManager.getClusterMembers(clusterName, false /*inconditional*/);
		
		// If two members share a name, the later one in the array replaces the earlier one in the
		// map.
		Map<String, ServiceManagerImpl.ClusterMember> clusterMemberMap = new HashMap<String, ServiceManagerImpl.ClusterMember>(clusterMembers.length);
		for (int i=0; i<clusterMembers.length; ++i)
		{
			if (clusterMembers[i] != null)
			{
				String memberName = clusterMembers[i].getClusterMemberName();
				clusterMemberMap.put(memberName, clusterMembers[i]);
			}
		}
		
		// For each group, the first listed member present in the map wins if its reported mode is
		// non-null and not BACKUP, or if no mode is reported and the service manager says it is
		// alive. Example: for group [A, B], with A reported as BACKUP and B as PRIMARY, B is kept
		// and A is dropped.
		for (List<String> replicationGroupMembers : allReplicationGroups)
		{
			String foundMemberName = null;
			for (String memberName : replicationGroupMembers)
			{
				if (!clusterMemberMap.containsKey(memberName))
				{
					continue;
				}
				
				SpaceMode spaceMode = PrimaryBackupIndicationListener.getInstance().getSpaceMode(clusterMemberMap.get(memberName).getServiceID());
				if (spaceMode != null && !spaceMode.equals(SpaceMode.BACKUP))
				{
					foundMemberName = memberName;
					break;
				}
				else if (spaceMode == null && serviceManager.isAliveClusterMember(memberName))
				{
					foundMemberName = memberName;
					break;
				}
			}

			// Remove members that are not the one that was found
			for (String memberName : replicationGroupMembers)
			{
				// When no member qualified, foundMemberName is null and equals is false for every
				// name, so the whole group is dropped. Members that belong to no group stay in the
				// map.
				if (!memberName.equals(foundMemberName))
					clusterMemberMap.remove(memberName);
			}
		}
		
		// The result follows HashMap iteration order, not the order of the member array.
		Iterator<ServiceManagerImpl.ClusterMember> iterator = clusterMemberMap.values().iterator();
		IJSpace[] spaces = new IJSpace[clusterMemberMap.size()];
		int index = 0;
		while(iterator.hasNext())
		{
			ServiceManagerImpl.ClusterMember clusterMember = iterator.next();
			try {
				// index is incremented before retrieveSpaceProxy runs, so a failed retrieval
				// leaves a null slot while the array length still equals the map size. Callers
				// must expect null entries.
				spaces[index++] = ServiceManagerImpl.retrieveSpaceProxy(clusterMember);
			} catch (Exception ex) {
				if (_logger.isErrorEnabled())
					_logger.error(ex.toString(), ex);
			}
		}
		return spaces;
	}

	/**
	 * Unlike the method above, this keeps every member, skipping only null entries in the
	 * member array. The allReplicationGroups argument is not read.
	 */
	public static IJSpace[] getAllClusterSpacesExceptMirror(ServiceManagerImpl serviceManager, String clusterName, List<List<String>> allReplicationGroups)
	{
		// Built the same way as above, including null slots for members whose proxy retrieval
		// throws.
		ServiceManagerImpl.ClusterMember[] clusterMembers = serviceManager.getClusterMembers(clusterName, false /*inconditional*/);
		
		Map<String, ServiceManagerImpl.ClusterMember> clusterMemberMap = new HashMap<String, ServiceManagerImpl.ClusterMember>(clusterMembers.length);
		for (int i=0; i<clusterMembers.length; ++i)
		{
			if (clusterMembers[i] != null)
			{
				String memberName = clusterMembers[i].getClusterMemberName();
				clusterMemberMap.put(memberName, clusterMembers[i]);
			}
		}
		
		
		Iterator<ServiceManagerImpl.ClusterMember> iterator = clusterMemberMap.values().iterator();
		IJSpace[] spaces = new IJSpace[clusterMemberMap.size()];
		int index = 0;
		while(iterator.hasNext())
		{
			ServiceManagerImpl.ClusterMember clusterMember = iterator.next();
			try {
				spaces[index++] = ServiceManagerImpl.retrieveSpaceProxy(clusterMember);
			} catch (Exception ex) {
				if (_logger.isErrorEnabled())
					_logger.error(ex.toString(), ex);
			}
		}
		return spaces;
	}
    
	/**
	 * Creates a list of lists. List of replication groups. 
	 * Each list contains strings of the member names in the replication group.
	 * @param editCluster
	 * @return a list of replication groups. Each group is a list of string member names.
	 */
	public static List<List<String>> createReplicationsGroupsList(EditCluster editCluster)
	{
		GroupInfo[] clusterGroups = editCluster.getClusterGroups();
		
		List<List<String>> allReplicationGroups = new ArrayList<List<String>>();
		// Only groups with non-null repInfo become entries, and a cluster with no such groups
		// yields an empty list, not null. Names keep the order of the groupMembers array, and a
		// member listed in several groups appears in each of their lists.
		for (int i=0; i<clusterGroups.length; ++i) {
        	if (clusterGroups[i].repInfo != null) 
        	{
	        	ClusterMemberInfo[] clusterMemberInfoArray = clusterGroups[i].groupMembers;

	        	// Build a list of replication groups
	        	List<String> replicationGroup = new ArrayList<String>();
	        	for(ClusterMemberInfo clusterMemberInfo : clusterMemberInfoArray)
	        	{
	        		replicationGroup.add(clusterMemberInfo.memberName);
	        	}
	        	allReplicationGroups.add(replicationGroup);
        	}
        }
		return allReplicationGroups;
	}
}
