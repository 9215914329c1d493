/*
 * Paints a black cross near the right edge of each tab whose index is at or above a threshold, and
 * closes that tab when a click lands in the cross's box. Closable tabs are widened to make room
 * for the cross. The click box is computed with the same arithmetic as the painted cross, so the
 * two must change together. On a ClosableTabbedPane the close goes through its CloseTabAction; on
 * any other tab pane the tab is removed directly.
 */
package com.mileren.admin.ui.tab;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.plaf.basic.BasicTabbedPaneUI;

/**
 * UI for Closable Tabbed Pane.
 * 
 *
 */
public class ClosableTabbedPaneUI extends BasicTabbedPaneUI{
    public static final int BUTTON_SIZE = 12;
    public static final int BORDER_SIZE = 3;
    
    
    
    /**
     * Tabs below this index get no cross and ignore clicks on that spot; 0 makes every tab
     * closable.
     */
    private int _firstIndexOfClosableTab;

    public ClosableTabbedPaneUI(int firstIndexOfClosableTab) {
        super();
        _firstIndexOfClosableTab = firstIndexOfClosableTab;
    }

    /**
     * Moves the label 12 px left on closable tabs, away from the cross at the right edge.
     */
    protected int getTabLabelShiftX(int tabPlacement, int tabIndex, boolean isSelected) {
            return super.getTabLabelShiftX(tabPlacement, tabIndex, isSelected) - 
                    (tabIndex >= _firstIndexOfClosableTab? BUTTON_SIZE:0);
    }
     
    /**
     * Widens each closable tab by 12 px, the width of the cross's box.
     */
    protected int calculateTabWidth(int tabPlacement, int tabIndex, FontMetrics metrics) {
            return super.calculateTabWidth(tabPlacement, tabIndex, metrics) +                   (tabIndex >= _firstIndexOfClosableTab? (BUTTON_SIZE) :0);
    }
    
    protected MouseListener createMouseListener() {
        return new MyMouseHandler();
    }
    
    /**
     * Only mouseClicked is overridden; presses and other events keep the inherited handling.
     */
    class MyMouseHandler extends MouseHandler{
        
        public MyMouseHandler() {
            super();
        }

        public void mouseClicked(MouseEvent e) {
            int x = e.getX();
            int y =         e.getY();
            // Stays -1 when the click falls outside every tab rectangle.
            int tabIndex = -1;
            int tabCount = tabPane.getTabCount();
            for (int i = 0; i < tabCount; i++) {
                if (rects[i].contains(x, y)) {
                    tabIndex = i;
                    break;
                }
            }
            
            if (tabIndex >= _firstIndexOfClosableTab){
                Rectangle rect = rects[tabIndex];
                // The mark's box is 12 px square. It starts 12 + 2*3 = 18 px left of the tab's
                // right edge, and (height - 12) / 2 below the tab's top, e.g. 4 for a 20 px tall tab.
                int yPosition = rect.y + (rect.height - BUTTON_SIZE) / 2 + (tabIndex == tabPane.getSelectedIndex() ? 0 : 5);
                int xPosition = rect.x + rect.width - Math.round(BUTTON_SIZE + 2 * BORDER_SIZE);
                
                // For unselected tabs the box is 5 px lower, matching paintTab, so a click hits
                // where the cross is actually drawn.
                if (new Rectangle(xPosition, yPosition, BUTTON_SIZE, BUTTON_SIZE).contains(x, y)){
                    if (tabPane instanceof ClosableTabbedPane){
                        ClosableTabbedPane closableTabbedPane = (ClosableTabbedPane)tabPane;
                        CloseTabAction closeTabAction = closableTabbedPane.getCloseTabAction();
                        // A null action makes the cross inert; the default action from
                        // ClosableTabbedPane removes the tab only when isTabCanBeClosed allows it.
                        if (closeTabAction == null)
                            return;
                        closeTabAction.act(closableTabbedPane, tabIndex);
                    }else{
                        tabPane.removeTabAt(tabIndex);
                    }
                }
               
            }
        }

    }
    
    protected void paintTab(Graphics g, int tabPlacement, Rectangle[] rects, int tabIndex, Rectangle iconRect, Rectangle textRect) {
        
        // The normal tab is painted first so the cross lands on top of it.
        super.paintTab(g, tabPlacement, rects, tabIndex, iconRect, textRect);
        if (tabIndex >= _firstIndexOfClosableTab){
            int selectedIndex = tabPane.getSelectedIndex();
            boolean selected = selectedIndex == tabIndex;
            
            Rectangle rect = rects[tabIndex];
            int yPosition = rect.y + (rect.height - BUTTON_SIZE) / 2;
            int xPosition = rect.x + rect.width - Math.round(BUTTON_SIZE + 2 * BORDER_SIZE);

            yPosition = selected? (yPosition):(yPosition + 5);
            g.setColor(Color.black);
            // Two diagonals inset 3 px inside the 12 px box form the cross: a selected tab at x
            // 100, width 80, y 0, height 24 gives a box at (162, 6) and strokes (165, 9) to (171,
            // 15) and (165, 15) to (171, 9).
            g.drawLine(xPosition+BORDER_SIZE, yPosition+BORDER_SIZE, xPosition+BUTTON_SIZE - BORDER_SIZE, yPosition-BORDER_SIZE+BUTTON_SIZE);
            g.drawLine(xPosition+BORDER_SIZE, yPosition-BORDER_SIZE+BUTTON_SIZE, xPosition+BUTTON_SIZE - BORDER_SIZE, yPosition+BORDER_SIZE);        
        }
    }
}
