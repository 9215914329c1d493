/*
 * Data grid variant of the advanced options box: it stacks the SLA row, a properties panel and a
 * zones panel vertically, with 3-pixel struts between them and glue at the bottom. Its getters
 * pass straight through to the child panels.
 */
package com.mileren.admin.ui.grid.deploy;

import com.mileren.admin.ui.grid.deploy.zone.ZoneInstances;
import com.mileren.admin.ui.grid.deploy.zone.ZonesDefinitionPanel;

import java.util.List;
import java.util.Properties;
import java.util.Set;

import javax.swing.Box;

public class AdvancedDataGridDeploymentPanel extends AbstractAdvancedDeploymentPanel
{
    static final long serialVersionUID = 321553536211888061L;

    private PropertiesPanel _propertiesPanel;
    private ZonesDefinitionPanel _zonesDefinitionPanel;

    /**
     *
     * @param deployDir - the deploy directory which needed by all fileChooser
     * so they will start from this directory on open.
     */
    public AdvancedDataGridDeploymentPanel(String deployDir)
    {
        super(deployDir);
    }

    @Override
    protected void initUI()
    {
        // Runs inside the super constructor; _deployDir is already set there, but this class's own
        // fields get their values only here.
        _propertiesPanel = new PropertiesPanel(_deployDir);
        _zonesDefinitionPanel = new ZonesDefinitionPanel();
        Box slaBox = createSLAComponentsBox();

        add(slaBox);
        add(Box.createVerticalStrut(3));
        add(_propertiesPanel);
        add(Box.createVerticalStrut(3));
        add(_zonesDefinitionPanel);
        add(Box.createVerticalGlue());
    }

    public Properties getProperties()
    {
        return _propertiesPanel.getProperties();
    }

    public List<ZoneInstances> getZoneInstances() {
        return _zonesDefinitionPanel.getZoneInstances();
    }

    public Set<String> getSelectedZones() {
        return _zonesDefinitionPanel.getSelectedZones();
    }

    /**
     * Resets the SLA path and properties; the zones panel keeps its current state.
     */
    @Override
    public void clear()
    {
        slaOverrideTextField.setText("");
        _propertiesPanel.clear();
    }

}
