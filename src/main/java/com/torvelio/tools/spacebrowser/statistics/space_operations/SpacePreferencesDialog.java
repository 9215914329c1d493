/*
 * Lists each space operation trace with a swatch showing its colour and a Change... button, and
 * the swatch backgrounds act as the dialog's working copy. Showing the dialog fills every swatch
 * from SpaceColorMap's mapping. OK writes every swatch background back into that same mapping
 * object, calls doSave and hides the dialog. Cancel only hides it, so its edits are replaced the
 * next time the dialog is shown.
 */
package com.torvelio.tools.spacebrowser.statistics.space_operations;

import com.torvelio.tools.spacebrowser.statistics.PreferencesActionListener;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Modal dialog for the colour of each space operation trace. The colours go to SpaceColorMap and
 * are saved only on OK; the graphs pick them up on their next refresh.
 */
public class SpacePreferencesDialog extends JDialog {

    static final long serialVersionUID = 1L;

    /**
     * Fixes the row order of the grid, and each entry is both the row's label text and the key
     * into SpaceColorMap's colour mapping.
     */
    private static final String[] OPERATIONS = { SpaceColorMap.COLOR_WRITE_STR, SpaceColorMap.COLOR_READ_STR,
            SpaceColorMap.COLOR_TAKE_STR, SpaceColorMap.COLOR_UPDATE_STR, SpaceColorMap.COLOR_NOTIFY_REGISTRATION_STR,
            SpaceColorMap.COLOR_NOTIFY_SENT_STR, SpaceColorMap.COLOR_NOTIFY_ACKNOWLEDGED_STR,
            SpaceColorMap.COLOR_EXECUTE_STR, SpaceColorMap.COLOR_CHANGE_STR };

    /** operation title to its colour swatch */
    private final Map<String, JLabel> _swatches = new LinkedHashMap<String, JLabel>();

    public SpacePreferencesDialog(JFrame parentFrame) {
        super(parentFrame, "Statistics Colors", true);
        // One row per operation and three columns (name, swatch, button), with 8 px horizontal and
        // 4 px vertical gaps, so the nine operations give a 9 x 3 grid.
        JPanel colorsPanel = new JPanel(new GridLayout(OPERATIONS.length, 3, 8, 4));
        colorsPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        for (String operation : OPERATIONS) {
            JLabel swatch = new JLabel();
            // A JLabel is not opaque by default, so without this the background colour set later
            // would not be painted.
            swatch.setOpaque(true);
            swatch.setPreferredSize(new Dimension(50, 18));
            swatch.setBorder(BorderFactory.createLineBorder(Color.GRAY));
            JButton changeButton = new JButton("Change...");
            // Each button's listener is bound to its own operation title and swatch, so a row's
            // button acts on that row only.
            changeButton.addActionListener(new PreferencesActionListener(operation, colorsPanel, swatch));
            colorsPanel.add(new JLabel(operation));
            colorsPanel.add(swatch);
            colorsPanel.add(changeButton);
            // Keyed by the same title as the colour map, and the LinkedHashMap keeps OPERATIONS
            // order when OK and setVisible walk it.
            _swatches.put(operation, swatch);
        }

        JButton okButton = new JButton("OK");
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The mapping returned here is changed in place, and doSave is called only after
                // every swatch has been copied into it.
                Map<String, Color> colorMapping = SpaceColorMap.instance().getColorMapping();
                for (Map.Entry<String, JLabel> entry : _swatches.entrySet())
                    colorMapping.put(entry.getKey(), entry.getValue().getBackground());
                SpaceColorMap.instance().doSave();
                setVisible(false);
            }
        });
        JButton cancelButton = new JButton("Cancel");
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setVisible(false);
            }
        });
        JPanel buttonsPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttonsPanel.add(okButton);
        buttonsPanel.add(cancelButton);

        getContentPane().add(colorsPanel, BorderLayout.CENTER);
        getContentPane().add(buttonsPanel, BorderLayout.SOUTH);
        // Pressing Enter in the dialog triggers OK.
        getRootPane().setDefaultButton(okButton);
        // pack runs first so that setLocationRelativeTo centres the dialog using its final size.
        pack();
        setLocationRelativeTo(parentFrame);
    }

    /**
     * Showing the dialog starts from the colours currently in SpaceColorMap.
     */
    @Override
    public void setVisible(boolean visible) {
        // Only on showing; hiding through OK or Cancel leaves the swatches as they are.
        if (visible) {
            Map<String, Color> colorMapping = SpaceColorMap.instance().getColorMapping();
            for (Map.Entry<String, JLabel> entry : _swatches.entrySet())
                entry.getValue().setBackground(colorMapping.get(entry.getKey()));
        }
        super.setVisible(visible);
    }
}
