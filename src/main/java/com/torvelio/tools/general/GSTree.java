package com.torvelio.tools.general;

import javax.swing.JTree;

/**
 * Used the whole project instead <code>JTree</code> in order to store information
 * about used <code>JTree</code>; e.g. find all places used by JFace certain button. 
 * 
 */
public class GSTree extends JTree {
    /**
     * Fixed ID; changing it breaks deserializing instances written earlier.
     */
    static final long serialVersionUID = 0L;
}
