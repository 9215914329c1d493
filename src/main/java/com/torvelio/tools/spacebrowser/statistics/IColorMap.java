/*
 * Contract for a color palette looked up both ways, color to name and name to color, with save,
 * load and a Properties view.
 */
package com.torvelio.tools.spacebrowser.statistics;

import java.awt.Color;
import java.util.Map;
import java.util.Properties;

public interface IColorMap {
	public Map<Color, String> getNameMapping();

	public Map<String, Color> getColorMapping();

	public void doSave();

	public Properties getProperties();

	public void doLoad();
}
