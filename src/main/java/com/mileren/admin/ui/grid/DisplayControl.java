package com.mileren.admin.ui.grid;

import javax.swing.JComponent;

/**
 * The right-hand card area of the deployments view: components are registered under a name and
 * then shown by that name.
 */
public interface DisplayControl {

    public void addDisplayComponent(JComponent component, String constraints);

    /**
     * The constraints are the name the component was registered under with addDisplayComponent.
     */
    public void display(JComponent component, String constraints);

    public JComponent getCurrentDisplay();

    public String getLastPath();

    public void refresh();
}
