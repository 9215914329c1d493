package com.torvelio.tools.general;

import javax.swing.JFileChooser;

/**
 * Used the whole project instead <code>JFileChooser</code> in order to store information
 * about used <code>JFileChooser</code>; e.g. find all places used by JFace certain button. 
 * 
 */
public class GSFileChooser extends JFileChooser {
    /**
     * Fixed ID; changing it breaks deserializing instances written earlier.
     */
    static final long serialVersionUID = 0L;
}
