/*
 * Tree node for a gateway service descriptor, taking all of its fields and its description-based
 * label from the base processing-unit node.
 */
package com.mileren.admin.ui.grid.treenode;

import com.mileren.admin.ui.grid.descriptor.GatewayServiceDescriptor;

public class GatewayPUServiceNode extends BasicPUServiceNode {
    static final long serialVersionUID = 481182697348137609L;

    public GatewayPUServiceNode(GatewayServiceDescriptor gatewayServiceDescriptor) {
		super(gatewayServiceDescriptor);
	}
}
