/*
 * User object for a space node, labelled with the space's name.
 */
package com.torvelio.tools.spacebrowser.benchmark.standalone.tree;

import org.openspaces.admin.space.Space;

public class BenchmarkTreeSpaceUserObject extends BenchmarkTreeUserObject
{
	public BenchmarkTreeSpaceUserObject(Space space)
	{
		super(BenchmarkTreeNodeType.SPACE, space.getName(), space);
	}
}
