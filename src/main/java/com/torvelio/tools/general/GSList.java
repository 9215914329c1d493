package com.torvelio.tools.general;

import javax.swing.JList;

/**
 * Used the whole project instead <code>JList</code> in order to store information
 * about used <code>JList</code>; e.g. find all places used by JFace certain button. 
 * 
 */
public class GSList extends JList {
    /**
     * Fixed ID; changing it breaks deserializing instances written earlier.
     */
    static final long serialVersionUID = 0L;
}
