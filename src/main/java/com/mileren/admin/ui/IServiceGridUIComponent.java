/*
 * Contract for a UI component that contributes toolbar buttons, menus and a status label, and can
 * close services and reset windows.
 */
package com.mileren.admin.ui;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenu;

public interface IServiceGridUIComponent {

    public JButton[] getToolBarButtons();

    public JMenu[] getMenus();

    public JLabel getStatusBar();

    public String getComponentName();

    public String getComponentToolTip();

    public void closeServices();

    public void resetInternalWindows();

}
