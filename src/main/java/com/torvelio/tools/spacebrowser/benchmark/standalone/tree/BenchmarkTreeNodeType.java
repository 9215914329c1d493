/*
 * Kinds of node in the benchmark spaces tree; the renderer picks each row's icon from this.
 */
package com.torvelio.tools.spacebrowser.benchmark.standalone.tree;

public enum BenchmarkTreeNodeType
{
	SPACE,
	PARTITION;
}
