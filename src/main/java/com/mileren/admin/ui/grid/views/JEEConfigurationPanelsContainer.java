/*
 * Keeps one JEEConfigurationPanel per service ID and shows the one for the most recently selected
 * service as its only child. Panels are created on first selection and then reused, so each keeps
 * its chart history and its own refresh thread. clear drops a panel from the map and stops its
 * polling, but does not take it off the display.
 */
package com.mileren.admin.ui.grid.views;

import com.mileren.admin.ui.MainUI;
import com.mileren.admin.ui.grid.descriptor.JEEPUServiceDescriptor;

import java.awt.BorderLayout;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JPanel;

import net.jini.core.lookup.ServiceID;

import org.openspaces.pu.container.servicegrid.PUServiceBean;

/**
 * A Container Panel to holds JEEConfigurationPanel with layout.
 */
public class JEEConfigurationPanelsContainer extends JPanel {

    static final long serialVersionUID = 7124117448215977624L;

    private Map<ServiceID, JEEConfigurationPanel> _jeeConfigurationPanelsMap = new HashMap<ServiceID, JEEConfigurationPanel>();

    private MainUI _mainUI;

    /**
     * Constructor.
     *
     * @param mainUI MainUI.
     */
    public JEEConfigurationPanelsContainer(MainUI mainUI) {
        super(new BorderLayout());
        _mainUI = mainUI;
    }

    /**
     * Set JEE Configuration.
     *
     * @param jeeServiceDescriptor JEEPUServiceDescriptor.
     * @param serviceId
     */

    public void setJEEConfiguration(JEEPUServiceDescriptor jeeServiceDescriptor, ServiceID serviceId, PUServiceBean puServiceBean) {
        // A new panel is created and registered only when this service ID has none yet.
        JEEConfigurationPanel jeeConfigurationPanel = _jeeConfigurationPanelsMap.get(serviceId);
        if (jeeConfigurationPanel == null) {
            jeeConfigurationPanel = new JEEConfigurationPanel(_mainUI);
            _jeeConfigurationPanelsMap.put(serviceId, jeeConfigurationPanel);
        }

        // The previous panel is detached but keeps its thread; revalidate and repaint are needed
        // after replacing a child.
        removeAll();
        add(jeeConfigurationPanel, BorderLayout.CENTER);
        jeeConfigurationPanel.setJEEConfiguration(jeeServiceDescriptor, puServiceBean);
        revalidate();
        repaint();
    }

    /**
     * Clear a specific panel.
     *
     * @param serviceId
     */
    public void clear(ServiceID serviceId) {
        // A later setJEEConfiguration for the same ID builds a fresh panel, with a new refresh
        // thread and empty charts.
        JEEConfigurationPanel jeeConfigurationPanel = _jeeConfigurationPanelsMap.remove(serviceId);
        if (jeeConfigurationPanel != null)
            jeeConfigurationPanel.clear();
    }
}
