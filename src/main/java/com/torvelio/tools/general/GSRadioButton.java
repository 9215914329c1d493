package com.torvelio.tools.general;

import javax.swing.JRadioButton;

/**
 * Used the whole project instead <code>JRadioButton</code> in order to store information
 * about used <code>JRadioButton</code>; e.g. find all places used by JFace certain button. 
 * 
 */

public class GSRadioButton extends JRadioButton {
    /**
     * Fixed ID; changing it breaks deserializing instances written earlier.
     */
    static final long serialVersionUID = 0L;
}
