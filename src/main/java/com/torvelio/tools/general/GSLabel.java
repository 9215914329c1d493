package com.torvelio.tools.general;

import javax.swing.JLabel;

/**
 * Used the whole project instead <code>JLabel</code> in order to store information
 * about used <code>JLabel</code>; e.g. find all places used by JFace certain button. 
 * 
 */
public class GSLabel extends JLabel {
    /**
     * Fixed ID; changing it breaks deserializing instances written earlier.
     */
    static final long serialVersionUID = 0L;
}
