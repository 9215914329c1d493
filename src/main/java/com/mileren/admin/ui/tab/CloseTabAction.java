package com.mileren.admin.ui.tab;

/**
 * Action to do on each close.
 * 
 *
 */
public interface CloseTabAction {
    
    /**
     * Called when the close mark of a closable tab is clicked. tabIndex is that tab's current
     * index in the pane.
     */
    public void act(ClosableTabbedPane closableTabbedPane, int tabIndex);

}
