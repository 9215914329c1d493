package com.torvelio.tools.general;

import javax.swing.JEditorPane;

/**
 * Used the whole project instead <code>JEditorPane</code> in order to store information
 * about used <code>JEditorPane</code>; e.g. find all places used by JFace certain button. 
 * 
 */
public class GSEditorPane extends JEditorPane {
    /**
     * Fixed ID; changing it breaks deserializing instances written earlier.
     */
    static final long serialVersionUID = 0L;
}
