package com.torvelio.tools.general;

import javax.swing.JOptionPane;

/**
 * Used the whole project instead <code>JOptionPane</code> in order to store information
 * about used <code>JOptionPane</code>; e.g. find all places used by JFace certain button. 
 * 
 */
public class GSOptionPane extends JOptionPane {
    /**
     * Fixed ID; changing it breaks deserializing instances written earlier.
     */
    static final long serialVersionUID = 0L;
}
