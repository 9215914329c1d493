/*
 * Draws service tree table rows with the default tree cell look, bolding GSC nodes and tinting PU
 * instance nodes dark blue.
 */
package com.mileren.admin.ui.grid.gsc;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Renderer of the service tree tables: GSC rows in bold, PU instance rows in blue.
 */
public class ServiceTreeCellRenderer extends DefaultTreeCellRenderer {

    static final long serialVersionUID = -3530981474306049327L;

    private static final Color PU_INSTANCE_COLOR = new Color(0, 0, 160);

    public ServiceTreeCellRenderer(ServiceTreeTableModel dataModel) {
    }

    @Override
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded,
                                                  boolean leaf, int row, boolean hasFocus) {
        // The default renderer sets text, icon and colours first; the font and colour below
        // override it.
        super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
        Font font = tree.getFont();
        setFont(value instanceof ServiceTreeTable.GSCNode ? font.deriveFont(Font.BOLD) : font);
        // Selected rows keep the selection foreground so the text stays readable on the highlight.
        if (!sel && value instanceof ServiceTreeTable.PUNode)
            setForeground(PU_INSTANCE_COLOR);
        return this;
    }
}
