/*
 * Base for tree node user objects, holding a fixed node type, label and owning space; the renderer
 * reads the type to choose an icon and uses the name as row text.
 */
package com.torvelio.tools.spacebrowser.benchmark.standalone.tree;

import org.openspaces.admin.space.Space;

public abstract class BenchmarkTreeUserObject 
{
	private final BenchmarkTreeNodeType type;
	private final String name;
	private final Space space;
	
	public BenchmarkTreeUserObject(BenchmarkTreeNodeType type, String name, Space space)
	{
		this.type = type;
		this.name = name;
		this.space = space;
	}

	public BenchmarkTreeNodeType getType()
	{
		return type;
	}

	public String getName()
	{
		return name;
	}

	public Space getSpace()
	{
		return space;
	}
	
	
}
