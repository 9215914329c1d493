/*
 * Pairs a Swing component with the name, icon and optional tooltip used to present it.
 */
package com.mileren.admin.ui;

import javax.swing.ImageIcon;
import javax.swing.JComponent;

public class UIComponentDescriptor {
    
    /**
     * Fields are package-private, so code in this package can change them even though only getters
     * are public.
     */
    String name;
    
    ImageIcon icon;
    
    JComponent component;
    
    String toolTip;

    /**
     * Leaves the tooltip null.
     */
    public UIComponentDescriptor(String name, ImageIcon icon,
            JComponent component) {
        this(name, icon, component, null);
    }
    
    public UIComponentDescriptor(String name, ImageIcon icon,
            JComponent component, String toolTip) {
        this.name = name;
        this.icon = icon;
        this.component = component;
        this.toolTip = toolTip;
    }    

    
    public String getName() {
        return name;
    }

    
    public ImageIcon getIcon() {
        return icon;
    }

    
    public JComponent getComponent() {
        return component;
    }
    
    

    
    public String getToolTip() {
        return toolTip;
    }
    
}
