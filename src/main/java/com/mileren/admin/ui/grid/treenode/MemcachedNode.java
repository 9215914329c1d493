/*
 * Tree node that holds a memcached descriptor as its user object; its label is that descriptor's
 * toString, because DefaultMutableTreeNode delegates to the user object.
 */
package com.mileren.admin.ui.grid.treenode;

import com.mileren.admin.ui.grid.descriptor.MemcachedDescriptor;

import javax.swing.tree.DefaultMutableTreeNode;

public class MemcachedNode extends DefaultMutableTreeNode {
    static final long serialVersionUID = 7590254348451435404L;

    public MemcachedNode(MemcachedDescriptor memcachedDescriptor) {
        super(memcachedDescriptor);
    }
}
