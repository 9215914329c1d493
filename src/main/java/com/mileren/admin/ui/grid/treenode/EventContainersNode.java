/*
 * Tree node with a fixed label whose user object is an EventContainersHolder created empty in the
 * constructor. addDescriptor casts the user object back to that holder and passes the descriptor
 * to it, so setting a user object of another type makes addDescriptor throw ClassCastException.
 */
package com.mileren.admin.ui.grid.treenode;

import com.mileren.admin.ui.grid.descriptor.EventContainerDescriptor;
import com.mileren.admin.ui.grid.treenode.userobject.EventContainersHolder;

import javax.swing.tree.DefaultMutableTreeNode;

public class EventContainersNode extends DefaultMutableTreeNode
{
    static final long serialVersionUID = -5124458539677629178L;
	private static final String NODE_NAME = "Event Containers"; 
	
	public EventContainersNode()
	{
		super(new EventContainersHolder());
	}
	
	public void addDescriptor(EventContainerDescriptor eventContainerDescriptor) {
		((EventContainersHolder)getUserObject()).addDescriptor(eventContainerDescriptor);
	}
	
    @Override
    public String toString()
    {
        return NODE_NAME;
    }
}
