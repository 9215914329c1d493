/*
 * Opens a colour chooser for one named item, preset to that item's colour in the shared
 * SpaceColorMap, and shows the chosen colour as the label's background.
 */
package com.torvelio.tools.spacebrowser.statistics;

import com.torvelio.tools.spacebrowser.statistics.space_operations.SpaceColorMap;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JColorChooser;
import javax.swing.JComponent;
import javax.swing.JLabel;

public class PreferencesActionListener implements ActionListener {
	private String actionString;
	private JComponent container;
	private JLabel label;

	private static final String SET_COLOR = "Set color for";
	
	public PreferencesActionListener(String actionString, JComponent container, JLabel label) {
		this.actionString = actionString;
		this.container = container;
		this.label = label;
	}
	
	public void actionPerformed(ActionEvent e) {
		
		// actionString is the key into the colour mapping; with no entry the chooser opens with a
		// null initial colour.
		Color oldColor = (Color) SpaceColorMap.instance().getColorMapping().get(actionString);
		
		Color selectedColor = JColorChooser.showDialog(container, "Set color for <"+actionString+">", oldColor);
		// A cancelled dialog returns null and leaves the label unchanged; the colour map is not
		// written here.
		if (selectedColor != null) label.setBackground(selectedColor);
	}
}
