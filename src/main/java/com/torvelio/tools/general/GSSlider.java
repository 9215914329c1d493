package com.torvelio.tools.general;

import javax.swing.JSlider;

/**
 * Used the whole project instead <code>JSlider</code> in order to store information
 * about used <code>JSlider</code>; e.g. find all places used by JFace certain button. 
 * 
 */
public class GSSlider extends JSlider {
    /**
     * Fixed ID; changing it breaks deserializing instances written earlier.
     */
    static final long serialVersionUID = 0L;
}
