/*
 * Lays out zone choice on the left, with a "Select zone" and an "Any zone" radio button around a
 * ZonesSelectionPanel, and the ZoneInstancesPanel on the right. Both child panels share one
 * ZonesActionsMediator, so ticking a zone reaches the instances table. The radio buttons switch
 * modes: specific mode limits the instances combo and its rows to the ticked zones, while any mode
 * disables the ticks and offers every available zone.
 */
package com.mileren.admin.ui.grid.deploy.zone;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JRadioButton;

public class ZonesDefinitionPanel extends Box implements ActionListener
{
   static final long serialVersionUID = -4955355587168354263L;
      
   private ZonesSelectionPanel _zonesSelectionPanel;
   private ZoneInstancesPanel _zoneInstancesPanel;
   private JRadioButton _specificZoneRB;
   private JRadioButton _anyZoneRB;
   
   public ZonesDefinitionPanel()  {
      super(BoxLayout.X_AXIS);
      init();
   }
   
   private void init() {
      // A single mediator instance links the selection panel to the instances panel.
      final ZonesActionsMediator zonesActionsMediator = new ZonesActionsMediator();
      _zonesSelectionPanel = new ZonesSelectionPanel(zonesActionsMediator);
      _zoneInstancesPanel = new ZoneInstancesPanel(zonesActionsMediator);
      
      initRadioButtons();
      
      Box specificZoneRbBox = new Box(BoxLayout.X_AXIS);
      specificZoneRbBox.add(Box.createHorizontalStrut(4));
      specificZoneRbBox.add(_specificZoneRB);
      specificZoneRbBox.add(Box.createHorizontalGlue());

      Box anyZoneRbBox = new Box(BoxLayout.X_AXIS);
      anyZoneRbBox.add(Box.createHorizontalStrut(4));
      anyZoneRbBox.add(_anyZoneRB);
      anyZoneRbBox.add(Box.createHorizontalGlue());

      final Box zonesSelectionBox = new Box(BoxLayout.X_AXIS);
      zonesSelectionBox.add(Box.createHorizontalStrut(18));
      zonesSelectionBox.add(_zonesSelectionPanel);
      zonesSelectionBox.add(Box.createHorizontalStrut(3));
      
      Box zonesBox = new Box(BoxLayout.Y_AXIS);
      zonesBox.add(specificZoneRbBox);
      zonesBox.add(Box.createVerticalStrut(3));
      zonesBox.add(zonesSelectionBox);
      zonesBox.add(Box.createVerticalStrut(3));
      zonesBox.add(anyZoneRbBox);
      
      
      Box maxInstancesPerZoneBox = new Box(BoxLayout.Y_AXIS);
      maxInstancesPerZoneBox.add(_zoneInstancesPanel);
      
      add(zonesBox);
      add(maxInstancesPerZoneBox);
      
      // Starting with an empty set leaves the instances combo empty and its add button disabled
      // until zones are offered.
      _zoneInstancesPanel.setDisplayedZones(Collections.<String>emptySet());
   }

   private void initRadioButtons() {
      _specificZoneRB = new JRadioButton("Select zone", true);
      _anyZoneRB = new JRadioButton("Any zone", false);
      
      ButtonGroup buttonGroup = new ButtonGroup();
      buttonGroup.add(_specificZoneRB);
      buttonGroup.add(_anyZoneRB);

      _specificZoneRB.addActionListener(this);
      _anyZoneRB.addActionListener(this);
   }

   public void actionPerformed(ActionEvent e)  {
      Object source = e.getSource();
      if (source.equals(_specificZoneRB)) {
         // Select zone RB selected
         _zonesSelectionPanel.setAllSelectionsEnabled(true);
         // The selection panel is enabled before it is read, because getSelectedZones returns an
         // empty set while disabled, and passing that set on would delete every instances row.
         Set<String> selectedZones = _zonesSelectionPanel.getSelectedZones();
         _zoneInstancesPanel.setDisplayedZones(selectedZones);
      }
      else if (source.equals(_anyZoneRB)) {
         // Any zone RB selected
         _zonesSelectionPanel.setAllSelectionsEnabled(false);
         // In any-zone mode the existing instances rows are kept; only the combo choices widen.
         _zoneInstancesPanel.displayAllZonesForSelection();
      }
   }
   
   public List<ZoneInstances> getZoneInstances() {
	   return _zoneInstancesPanel.getZoneInstances();
   }
   
   /**
    * Returns an empty set while "Any zone" is chosen, because the selection panel is then
    * disabled.
    */
   public Set<String> getSelectedZones() {
      return _zonesSelectionPanel.getSelectedZones();
   }



}
