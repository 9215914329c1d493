/*
 * Joins tree selection and service notifications in one listener, with setters for the display
 * area, the tree, tool bar buttons and menu items it works with, and a callback for provision
 * monitor events together with the host address they came from.
 */
package com.mileren.admin.ui.grid;

import com.mileren.admin.ui.ServiceNotificationListener;

import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionListener;

import org.jini.rio.monitor.ProvisionMonitorEvent;

/**
 * Listens to selections in the deployments tree, to service changes and to GSM events.
 */
public interface TreeServiceNotificationListener extends TreeSelectionListener, ServiceNotificationListener {

    public void setDisplayControl(DisplayControl displayControl);

    public void setTree(JTree tree);

    public void setToolBarButtons(JButton[] toolbarButtons);

    public void setMenuItems(JMenuItem[] menuItems);

    public void notify(ProvisionMonitorEvent event, String hostAddress);
}
