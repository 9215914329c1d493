/*
 * Base for vertical boxes that define graph traces: subclasses refresh their backgrounds and
 * report, per operation key, whether that operation is selected for Apply.
 */
package com.torvelio.tools.spacebrowser.statistics;

import java.util.Map;

import javax.swing.Box;
import javax.swing.BoxLayout;

public abstract class AbstractTracesDefinition extends Box {

	static final long serialVersionUID = 3649677754693894931L;

	public AbstractTracesDefinition() {
		super(BoxLayout.Y_AXIS);
	}

	public abstract void updateBackgrounds();
	
	public abstract Map<Integer, Boolean> getOperationsSelectionMap();
}
