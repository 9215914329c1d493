/*
 * User object for a partition node; its label is "partition_" plus the partition id, e.g.
 * partition_2, and its space is the partition's own space.
 */
package com.torvelio.tools.spacebrowser.benchmark.standalone.tree;

import org.openspaces.admin.space.SpacePartition;

public class BenchmarkTreePartitionUserObject extends BenchmarkTreeUserObject
{
	private final SpacePartition partition;

	public BenchmarkTreePartitionUserObject(SpacePartition partition)
	{
		super(BenchmarkTreeNodeType.PARTITION, ("partition_" + partition.getPartitionId()), partition.getSpace());
		
		this.partition = partition;
	}

	public SpacePartition getPartition()
	{
		return partition;
	}
	
}
