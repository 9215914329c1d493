package com.torvelio.tools.general;

import javax.swing.JFrame;

/**
 * Used the whole project instead <code>JFrame</code> in order to store information
 * about used <code>JFrame</code>; e.g. find all places used by JFace certain button. 
 * 
 */
public class GSFrame extends JFrame {
    /**
     * Fixed ID; changing it breaks deserializing instances written earlier.
     */
    static final long serialVersionUID = 0L;
}
