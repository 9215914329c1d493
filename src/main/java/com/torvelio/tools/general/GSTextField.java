package com.torvelio.tools.general;

import javax.swing.JTextField;

/**
 * Used the whole project instead <code>JTextField</code> in order to store information
 * about used <code>JTextField</code>; e.g. find all places used by JFace certain button. 
 * 
 */
public class GSTextField extends JTextField {
    /**
     * Fixed ID; changing it breaks deserializing instances written earlier.
     */
    static final long serialVersionUID = 0L;
}
