package com.torvelio.tools.general;

import javax.swing.JLabel;

/**
 * Used the whole project instead <code>JLabel</code> in order to store information
 * about used <code>JLabel</code>; e.g. find all places used by JFace certain button. 
 * 
 */
public class GSLabale extends JLabel {
    /**
     * Fixed ID; same role as GSLabel, which also extends JLabel.
     */
    static final long serialVersionUID = 0L;
}
