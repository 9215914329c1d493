package com.torvelio.tools.general;

import javax.swing.JButton;

/**
 * Used the whole project instead <code>JButton</code> in order to store information
 * about used <code>JButton</code>; e.g. find all places used by JFace certain button. 
 * 
 */
public class GSButton extends JButton {
    /**
     * Fixed ID; changing it breaks deserializing instances written earlier.
     */
    static final long serialVersionUID = 0L;
}
