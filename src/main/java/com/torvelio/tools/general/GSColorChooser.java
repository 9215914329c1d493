package com.torvelio.tools.general;

import javax.swing.JColorChooser;

/**
 * Used the whole project instead <code>JColorChooser</code> in order to store information
 * about used <code>JColorChooser</code>; e.g. find all places used by JFace certain button. 
 * 
 */
public class GSColorChooser extends JColorChooser {
    /**
     * Fixed ID; changing it breaks deserializing instances written earlier.
     */
    static final long serialVersionUID = 0L;
}
