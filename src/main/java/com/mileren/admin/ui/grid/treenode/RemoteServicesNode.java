/*
 * Tree node with the fixed label Remote Services whose user object is a RemoteServicesHolder built
 * from the descriptor's remote services. The node does not keep the descriptor, only what
 * getRemoteServices returned when the node was built.
 */
package com.mileren.admin.ui.grid.treenode;

import com.mileren.admin.ui.grid.descriptor.RemotingServiceDescriptor;
import com.mileren.admin.ui.grid.treenode.userobject.RemoteServicesHolder;

import javax.swing.tree.DefaultMutableTreeNode;

public class RemoteServicesNode extends DefaultMutableTreeNode
{
    static final long serialVersionUID = 3069886706328966531L;

    private static final String NODE_NAME = "Remote Services";

    public RemoteServicesNode(RemotingServiceDescriptor remoteServiceDescriptor)
    {
        super(new RemoteServicesHolder(remoteServiceDescriptor.getRemoteServices()));
    }

    @Override
    public String toString()
    {
        return NODE_NAME;
    }
}
