/*
 * A non-modal dialog that shows one service's system properties in a two-column table, with a
 * centred Close button below it. It can be reused: setServiceProperties can be called again to
 * refill the table and retitle the dialog. Close only hides the dialog, while the inherited Escape
 * binding disposes it.
 */
package com.mileren.admin.ui.util;

import com.mileren.grid.gsc.ui.PropertiesTable;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Map;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFrame;

public class PropertiesDialog extends EscapeDialog {
    static final long serialVersionUID = -4039176359022984054L;

    private PropertiesTable _sysPropertiesTable;

    public PropertiesDialog(final JFrame parentFrame) {
        super(parentFrame, false);
        init();
        // The size is fixed after the content is added, then the dialog is centred on the parent
        // frame.
        setSize(500, 550);
        setLocationRelativeTo(parentFrame);
    }

    /**
     * Replaces the table contents and sets the title to the given service name, for example
     * "System Properties of GSC-1".
     */
    public void setServiceProperties(Map<String, String> systemProperties, String serviceName) {
        setTitle("System Properties of " + serviceName);
        _sysPropertiesTable.setMap(systemProperties);
    }

    private void init() {
        _sysPropertiesTable = new PropertiesTable(false, new Color(230, 230, 230), new String[]{"Property Name", "Property Value"});
        getContentPane().add(_sysPropertiesTable, BorderLayout.CENTER);
        getContentPane().add(createButtonsBox(), BorderLayout.SOUTH);
    }

    private Box createButtonsBox() {
        Box vertBox = new Box(BoxLayout.Y_AXIS);
        Box horizontalBox = new Box(BoxLayout.X_AXIS);
        JButton closeButton = new JButton("Close");
        Dimension buttonSize = new Dimension(90, 22);
        closeButton.setMnemonic('C');
        closeButton.setPreferredSize(buttonSize);
        closeButton.setMinimumSize(buttonSize);
        closeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Hides rather than disposes, so the same instance can be shown again after new
                // properties are set.
                setVisible(false);
            }
        });
        // Glue on both sides centres the button, and 10 px struts above and below set the strip's
        // height.
        horizontalBox.add(Box.createHorizontalGlue());
        horizontalBox.add(closeButton);
        horizontalBox.add(Box.createHorizontalGlue());
        vertBox.add(Box.createVerticalStrut(10));
        vertBox.add(horizontalBox);
        vertBox.add(Box.createVerticalStrut(10));

        return vertBox;
    }
}
