/*
 * Tree node for a JEE processing-unit service that adds the descriptor's URL, copied when the node
 * is built, and a check of whether the type is jetty.
 */
package com.mileren.admin.ui.grid.treenode;

import com.mileren.admin.ui.grid.descriptor.JEEPUServiceDescriptor;

public class JeePUServiceNode extends BasicPUServiceNode {
    static final long serialVersionUID = -674861328673406624L;

    private String _url;

    public JeePUServiceNode(JEEPUServiceDescriptor j2eePUServiceDescriptor) {
        super(j2eePUServiceDescriptor);
        _url = j2eePUServiceDescriptor.getURL();
    }

    public boolean isJetty() {
        // The comparison ignores case, so Jetty and JETTY also match.
        return _type.equalsIgnoreCase("jetty");
    }

    public String getUrl() {
        return _url;
    }
}
