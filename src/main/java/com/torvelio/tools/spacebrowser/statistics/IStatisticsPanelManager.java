/*
 * Callbacks GraphElements uses to act on statistics history: a parent component for dialogs,
 * clearing or applying with a duration in minutes, and saving to a file path.
 */
package com.torvelio.tools.spacebrowser.statistics;

import java.awt.Component;
import java.util.Map;

public interface IStatisticsPanelManager {
	
	public Component getParentFrame();
	
	public void clearStatisticsHistoryGraphs(int minutes);

	public void saveStatisticsHistoryToFile(String filePath);

	public void apply(int minutes, Map<Integer, Boolean> selectionMap);
}
