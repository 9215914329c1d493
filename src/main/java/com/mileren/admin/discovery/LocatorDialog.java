/*
 * Builds a modal dialog that lists and edits the unicast lookup locators of the console's
 * discovery manager. The list model starts from the manager's locators. Add parses the typed text
 * into a locator and registers it, and Remove drops the selected locators. Each change goes to the
 * manager at once and is then mirrored in the list, so Close only has to dispose the dialog.
 */
package com.mileren.admin.discovery;

import com.mileren.admin.ui.util.EscapeDialog;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.MalformedURLException;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import net.jini.core.discovery.LookupLocator;
import net.jini.discovery.DiscoveryLocatorManagement;
import net.jini.discovery.DiscoveryManagement;

/**
 * Locator management: the lookup locators the console discovers through, added and removed at once
 * on the discovery manager.
 */
public class LocatorDialog {

    public static JDialog getDialog(final JFrame frame, DiscoveryManagement dMgr) {
        // The manager must also implement DiscoveryLocatorManagement, or this cast throws
        // ClassCastException.
        final DiscoveryLocatorManagement locatorManagement = (DiscoveryLocatorManagement) dMgr;
        final JDialog dialog = new EscapeDialog(frame, "Locator Management", true);
        final DefaultListModel<LookupLocator> listModel = new DefaultListModel<LookupLocator>();
        for (LookupLocator locator : locatorManagement.getLocators())
            listModel.addElement(locator);
        final JList<LookupLocator> list = new JList<LookupLocator>(listModel);
        final JTextField locatorField = new JTextField();
        locatorField.setToolTipText("host or host:port");

        JButton addButton = new JButton("Add");
        addButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                String text = locatorField.getText().trim();
                if (text.length() == 0)
                    return;
                try {
                    LookupLocator locator = new LookupLocator(text.startsWith("jini://") ? text : "jini://" + text);
                    locatorManagement.addLocators(new LookupLocator[]{locator});
                    // The manager is told first. The list gets the locator only if no equal one is
                    // shown yet, so adding the same host and port twice shows one row.
                    if (!listModel.contains(locator))
                        listModel.addElement(locator);
                    locatorField.setText("");
                } catch (MalformedURLException exc) {
                    JOptionPane.showMessageDialog(dialog, "Invalid locator <" + text + ">: " + exc.getMessage(),
                            "Locator Management", JOptionPane.ERROR_MESSAGE);
                }
            }
        });
        // Enter in the text field reuses the Add button's listener.
        locatorField.addActionListener(addButton.getActionListeners()[0]);
        JButton removeButton = new JButton("Remove");
        removeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                java.util.List<LookupLocator> selected = list.getSelectedValuesList();
                // All selected locators go to the manager in one call before their rows are
                // removed. With nothing selected, an empty array is passed and no row changes.
                locatorManagement.removeLocators(selected.toArray(new LookupLocator[selected.size()]));
                for (LookupLocator locator : selected)
                    listModel.removeElement(locator);
            }
        });
        JButton closeButton = new JButton("Close");
        closeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dialog.dispose();
            }
        });

        JPanel addPanel = new JPanel(new BorderLayout(4, 4));
        addPanel.add(locatorField, BorderLayout.CENTER);
        addPanel.add(addButton, BorderLayout.EAST);
        JPanel buttonsPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttonsPanel.add(removeButton);
        buttonsPanel.add(closeButton);
        JScrollPane scrollPane = new JScrollPane(list);
        scrollPane.setBorder(BorderFactory.createTitledBorder("Locators"));

        JPanel panel = new JPanel(new BorderLayout(4, 4));
        panel.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        panel.add(addPanel, BorderLayout.NORTH);
        panel.add(scrollPane, BorderLayout.CENTER);
        panel.add(buttonsPanel, BorderLayout.SOUTH);
        dialog.getContentPane().add(panel);
        // Uses a fixed size rather than pack, centred on the owning frame.
        dialog.setSize(360, 320);
        dialog.setLocationRelativeTo(frame);
        return dialog;
    }
}
