/*
 * Stands in for a view with a message naming the permission that view requires, set in 16 point
 * type with an icon at the top of the panel.
 */
package com.mileren.admin.ui.grid.views;

import com.torvelio.tools.spacebrowser.utils.IconsRepository;

import java.awt.BorderLayout;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * Panel shown instead of a view when the user lacks the permission it requires.
 */
public class NoPermissionsView extends JPanel {

    static final long serialVersionUID = -7253821017027115333L;

    public NoPermissionsView(String permittedPermission) {
        super(new BorderLayout());
        // The permission name is wrapped in escaped angle brackets so the HTML label shows them
        // literally instead of reading them as a tag.
        JLabel label = new JLabel("<HTML>This view is available only for users with <B><FONT COLOR=\"BLUE\">&lt;" + permittedPermission + "&gt;</FONT></B>" + " permission.</HTML>",
                IconsRepository.getInstance().getIcon(100),
                SwingConstants.LEFT);

        Font curFont = label.getFont();
        // Keeps the label's font family and style and changes only the size.
        label.setFont(new Font(curFont.getName(), curFont.getStyle(), 16));
        add(label, BorderLayout.NORTH);

    }
}
