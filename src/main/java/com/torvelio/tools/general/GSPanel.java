package com.torvelio.tools.general;

import java.awt.Color;

import javax.swing.JPanel;

/**
 * A basic implementation of a JPanel.
 * 
 */
public class GSPanel extends JPanel {
    static final long serialVersionUID = 0L;
    
    /**
     * Every instance starts with this fixed background; callers can still override it.
     */
    public GSPanel() {
        super();
        this.setBackground(new Color(243, 255, 204)); // yellow
    }
}
