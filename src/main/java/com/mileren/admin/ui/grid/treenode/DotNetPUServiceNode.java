/*
 * Tree node for a .NET processing-unit service that adds nothing to the base node except two
 * public type values, interop and pure.
 */
package com.mileren.admin.ui.grid.treenode;

import com.mileren.admin.ui.grid.descriptor.DotNetPUServiceDescriptor;

public class DotNetPUServiceNode extends BasicPUServiceNode {
    static final long serialVersionUID = 4001679771902735006L;
    
    public static final String TYPE_INTEROP = "interop";
    public static final String TYPE_PURE = "pure";    
    
	public DotNetPUServiceNode(DotNetPUServiceDescriptor dotNetPUServiceDescriptor) {
		super(dotNetPUServiceDescriptor);
	}
}
