/*
 * Processing unit variant of the advanced options box: it stacks the SLA row, a bean-level
 * properties panel and a zones panel vertically, with 3-pixel struts between them and glue at the
 * bottom. Its getters pass through to the child panels. clear resets the SLA path and bean
 * properties but leaves the zones panel as it is.
 */
package com.mileren.admin.ui.grid.deploy;

import com.mileren.admin.ui.grid.deploy.utils.BeanLevelWrapper;
import com.mileren.admin.ui.grid.deploy.zone.ZoneInstances;
import com.mileren.admin.ui.grid.deploy.zone.ZonesDefinitionPanel;

import java.util.List;
import java.util.Set;

import javax.swing.Box;

public class AdvancedPUDeploymentPanel extends AbstractAdvancedDeploymentPanel
{
    static final long serialVersionUID = -4977907928407780647L;

    private BeanLevelPropertiesPanel _beanUIDPropertiesPanel;
    private ZonesDefinitionPanel _zonesDefinitionPanel;

    /**
     *
     * @param deployDir - the deploy directory which needed by all fileChooser
     * so they will start from this directory on open.
     */
    public AdvancedPUDeploymentPanel(String deployDir)
    {
        super(deployDir);
    }

    @Override
    protected void initUI()
    {
        // Runs inside the super constructor, where _deployDir is already assigned, so the bean
        // panel's file choosers start in the deploy directory.
        _beanUIDPropertiesPanel = new BeanLevelPropertiesPanel(_deployDir);
        Box slaBox = createSLAComponentsBox();
        _zonesDefinitionPanel = new ZonesDefinitionPanel();

        add(slaBox);
        add(Box.createVerticalStrut(3));
        add(_beanUIDPropertiesPanel);
        add(Box.createVerticalStrut(3));
        add(_zonesDefinitionPanel);
        add(Box.createVerticalGlue());
    }

    public List<BeanLevelWrapper> getWrappersList()
    {
        return _beanUIDPropertiesPanel.getWrappersList();
    }

    public List<ZoneInstances> getZoneInstances() {
        return _zonesDefinitionPanel.getZoneInstances();
    }

    public Set<String> getSelectedZones() {
        return _zonesDefinitionPanel.getSelectedZones();
    }

    @Override
    public void clear()
    {
        slaOverrideTextField.setText("");
        _beanUIDPropertiesPanel.clear();
    }

    /**
     * Delegates to the bean-level panel; this panel itself holds no separate data to refresh.
     */
    public void updateData()
    {
        _beanUIDPropertiesPanel.updateData();
    }
}
