package com.mileren.admin.ui.tab;

import java.awt.Color;

import javax.swing.JTabbedPane;
import javax.swing.UIManager;

/**
 * Tabbed pane with close generic support. 
 * It adds an 'x' button at the right corner of each closable tab.
 * To handle the close event of a certain tab, use the following action class:
 * @see CloseTabAction
 *
 */
public abstract class ClosableTabbedPane extends JTabbedPane{

    static final long serialVersionUID = 4774515527267338462L;
    
    private CloseTabAction closeTabAction = null;
    private int _firstIndexOfClosableTab;
    
    public ClosableTabbedPane(int firstIndexOfClosableTab) {
        super();
        
        _firstIndexOfClosableTab = firstIndexOfClosableTab;
        
        init();
    }
    
    private void init(){
        // The UI gets the same first closable index, so tabs before it are sized and painted
        // without the close mark.
        setUI(new ClosableTabbedPaneUI(_firstIndexOfClosableTab));
        closeTabAction = new CloseTabAction(){
            public void act(ClosableTabbedPane closableTabbedPane, int tabIndex) {
                // The default action defers to the subclass, and a tab it refuses stays open. If
                // setCloseTabAction is given null, clicks on the mark do nothing.
                if (isTabCanBeClosed(tabIndex))
                    closableTabbedPane.removeTabAt(tabIndex);
            }
        };
        // The look and feel may not define a tab-area color, so fall back to the pane's own
        // background.
        Color bgColor = UIManager.getColor("TabbedPane.tabAreaBackground");
        if (bgColor == null)
            bgColor = getBackground();
        setBackground(bgColor);
    }

    /**
     * Decides per tab index whether the default close action may remove that tab.
     */
    protected abstract boolean isTabCanBeClosed( int tabIndex );

    public CloseTabAction getCloseTabAction() {
        return closeTabAction;
    }

    public void setCloseTabAction(CloseTabAction action) {
        this.closeTabAction = action;
    }
    
}
