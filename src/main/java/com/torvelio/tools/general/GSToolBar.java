package com.torvelio.tools.general;

import javax.swing.JToolBar;

/**
 * Used the whole project instead <code>JToolBar</code> in order to store information
 * about used <code>JToolBar</code>; e.g. find all places used by JFace certain button. 
 * 
 */
public class GSToolBar extends JToolBar {
    /**
     * Fixed ID; changing it breaks deserializing instances written earlier.
     */
    static final long serialVersionUID = 0L;
}
