package com.torvelio.tools.general;

import javax.swing.JTextArea;

/**
 * Used the whole project instead <code>JTextArea</code> in order to store information
 * about used <code>JTextArea</code>; e.g. find all places used by JFace certain button. 
 * 
 */

public class GSTextArea extends JTextArea {
    /**
     * Fixed ID; changing it breaks deserializing instances written earlier.
     */
    static final long serialVersionUID = 0L;
}
