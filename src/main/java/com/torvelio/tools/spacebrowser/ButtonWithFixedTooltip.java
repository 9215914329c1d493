package com.torvelio.tools.spacebrowser;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JButton;

/**
 * Toolbar button whose tooltip always shows right below the button, whatever the mouse position,
 * and also while the button is disabled.
 */
public class ButtonWithFixedTooltip extends JButton {

    static final long serialVersionUID = 1L;

    /**
     * @param iconName image file under /image/browser/; a missing image leaves the button without
     *                 an icon
     * @param tooltip  the tooltip text
     */
    public ButtonWithFixedTooltip(String iconName, String tooltip) {
        URL url = getClass().getResource("/image/browser/" + iconName);
        // Without an image, the tooltip text becomes the button's label so the button is not
        // blank.
        if (url != null)
            setIcon(new ImageIcon(url));
        else
            setText(tooltip);
        setToolTipText(tooltip);
        setFocusable(false);
    }

    @Override
    public Point getToolTipLocation(MouseEvent event) {
        // In button coordinates: the left edge, 2 pixels below the bottom. The mouse position is
        // ignored.
        return new Point(0, getHeight() + 2);
    }
}
