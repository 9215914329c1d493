/*
 * Tree node that keeps a processing-unit descriptor as its user object and copies the descriptor's
 * description, long description, type and id into fields when it is built. Subclasses read these
 * fields directly. toString returns the description, which becomes the node's label in a JTree.
 */
package com.mileren.admin.ui.grid.treenode;

import com.mileren.admin.ui.grid.descriptor.PUServiceDescriptor;

import javax.swing.tree.DefaultMutableTreeNode;

public class BasicPUServiceNode extends DefaultMutableTreeNode {
    static final long serialVersionUID = -4232804898648817446L;

    protected String _type;
	protected String _description;
	protected String _longDescription;
	protected String _id;
	
	public BasicPUServiceNode(PUServiceDescriptor puServiceDescriptor) {
		super(puServiceDescriptor);
		_description = puServiceDescriptor.getDescription();
		_longDescription = puServiceDescriptor.getLongDescription();
		_type = puServiceDescriptor.getType();
		_id = puServiceDescriptor.getId();
	}
	
	public String getType() {
		return _type;
	}	
	
	public String getDescription() {
		return _description;
	}
	
	public String getLongDescription() {
		return _longDescription;
	}
	
	public String getId() {
		return _id;
	}
	
	public String toString() {
		return _description;
	}
}
