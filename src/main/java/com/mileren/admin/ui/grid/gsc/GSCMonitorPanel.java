/*
 * Puts the grid map in a scroll pane under a toolbar whose slider sets the host box size, and
 * passes service additions, removals and reload requests straight to the GSCPanel it owns. The
 * chosen size is kept in a static field, so it is shared by every panel and read by GSCPanel when
 * it works out its preferred height.
 */
package com.mileren.admin.ui.grid.gsc;

import com.mileren.admin.ui.MainUI;

import java.awt.BorderLayout;
import java.util.List;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JToolBar;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import net.jini.config.Configuration;
import net.jini.core.lookup.ServiceID;
import net.jini.core.lookup.ServiceItem;

/**
 * The "Monitoring" card of the hosts tab: the grid map, with a slider sizing its host boxes.
 */
public class GSCMonitorPanel extends JPanel {

    static final long serialVersionUID = 8106541934637925914L;

    private static final int MIN_HOST_VIEW_SIZE = 200, MAX_HOST_VIEW_SIZE = 800;
    /**
     * Static, so a panel created later opens at the last size chosen; starts at 320, within the
     * 200 to 800 slider range.
     */
    private static volatile int _currentHostViewSize = 320;

    private final GSCPanel _gscPanel;

    public GSCMonitorPanel(MainUI mainUI, Configuration config) {
        super(new BorderLayout());
        _gscPanel = new GSCPanel(mainUI, config);

        final JSlider sizeSlider = new JSlider(MIN_HOST_VIEW_SIZE, MAX_HOST_VIEW_SIZE, _currentHostViewSize);
        // Capping the slider at its preferred width stops the toolbar from stretching it into the
        // glue's space.
        sizeSlider.setMaximumSize(sizeSlider.getPreferredSize());
        sizeSlider.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                // Only the final value of a drag is applied, so the boxes are resized once rather
                // than at every step.
                if (!sizeSlider.getValueIsAdjusting()) {
                    _currentHostViewSize = sizeSlider.getValue();
                    _gscPanel.resizeHosts(_currentHostViewSize);
                }
            }
        });
        JToolBar toolBar = new JToolBar();
        toolBar.setFloatable(false);
        toolBar.add(new JLabel("Host view size: "));
        toolBar.add(sizeSlider);
        toolBar.add(Box.createHorizontalGlue());

        add(toolBar, BorderLayout.NORTH);
        add(new JScrollPane(_gscPanel), BorderLayout.CENTER);
    }

    /**
     * Width and height of a host box, in pixels.
     */
    public static int getCurrentHostViewSize() {
        return _currentHostViewSize;
    }

    public GSCPanel getGSCPanel() {
        return _gscPanel;
    }

    public void addService(ServiceItem serviceItem) {
        _gscPanel.addService(serviceItem);
    }

    public void remove(ServiceItem serviceItem) {
        _gscPanel.remove(serviceItem);
    }

    /**
     * A GSC's attributes changed: its PU instances are reloaded.
     */
    public void change(ServiceItem serviceItem) {
        // Only the hosts containing this GSC are reloaded, matched by its service ID.
        _gscPanel.reloadServices(serviceItem.serviceID);
    }

    /**
     * Reloads the PU instances shown; null reloads every host.
     */
    public void update(ServiceID gscID) {
        _gscPanel.reloadServices(gscID);
    }

    public List<ServiceItem> getGSCItemsList() {
        return _gscPanel.getGSCItemsList();
    }
}
