/*
 * Builds the content of the modal dialog that chooses the discovery groups of the console's group
 * manager. The constructor lists one check box per group, taken from the groups of the lookup
 * services discovered so far and from the manager's current groups, and checks the current ones.
 * The Add field lets the user type more groups. All boxes live in one name-sorted map that
 * addLookupGroups renders, and updateEnabled greys them out while "All groups" is checked. OK
 * writes the choice back through applyGroups and closes the dialog only on success.
 */
package com.mileren.admin.discovery;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import net.jini.discovery.DiscoveryGroupManagement;
import net.jini.discovery.DiscoveryManagement;
import net.jini.discovery.LookupDiscovery;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Content of the "Discovery Group Selection" dialog: the groups the console discovers in, chosen
 * among the groups of the lookup services found on the network (or typed in), or all groups.
 */
public class GroupSelector extends JPanel {

    static final long serialVersionUID = 2958734720152869531L;

    private static final Logger LOGGER = LoggerFactory.getLogger("com.mileren.admin.ui");

    private final DiscoveryGroupManagement _groupManagement;
    /**
     * Group name to its check box. The TreeMap keeps boxes in name order, so the public group, the
     * empty name, comes first, and a name is listed once however often it is added.
     */
    private final Map<String, JCheckBox> _groupBoxes = new TreeMap<String, JCheckBox>();
    private final Box _groupsBox = new Box(BoxLayout.Y_AXIS);
    private final JCheckBox _allGroupsBox = new JCheckBox("All groups");
    private final JTextField _newGroupField = new JTextField();

    public GroupSelector(final JFrame frame, DiscoveryManagement dMgr, LookupDiscovery lookupDiscovery,
                         RecordingDiscoveryListener recordingListener, final JDialog dialog) {
        super(new BorderLayout(4, 4));
        // The manager must also implement DiscoveryGroupManagement, or this cast throws
        // ClassCastException.
        _groupManagement = (DiscoveryGroupManagement) dMgr;
        setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));

        String[] current = _groupManagement.getGroups();
        // In Jini, ALL_GROUPS is the null array. So the box starts checked exactly when the
        // manager discovers in all groups, and the null test below then skips the group list.
        _allGroupsBox.setSelected(current == DiscoveryGroupManagement.ALL_GROUPS);
        _allGroupsBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                updateEnabled();
            }
        });
        // Groups of the lookup services found so far are listed unchecked. Only the manager's
        // current groups, added next, get checked.
        if (recordingListener != null)
            addLookupGroups(recordingListener.getGroups().toArray(new String[0]));
        if (current != null) {
            addLookupGroups(current);
            for (String group : current)
                _groupBoxes.get(group).setSelected(true);
        }

        JButton addButton = new JButton("Add");
        addButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                String group = _newGroupField.getText().trim();
                if (group.length() > 0) {
                    addLookupGroups(new String[]{group});
                    _groupBoxes.get(group).setSelected(true);
                    _newGroupField.setText("");
                }
            }
        });
        // Enter in the text field runs the same listener as the Add button, the only one
        // registered on it.
        _newGroupField.addActionListener(addButton.getActionListeners()[0]);
        JPanel addPanel = new JPanel(new BorderLayout(4, 4));
        addPanel.add(_newGroupField, BorderLayout.CENTER);
        addPanel.add(addButton, BorderLayout.EAST);

        JPanel northPanel = new JPanel(new BorderLayout(4, 4));
        northPanel.add(_allGroupsBox, BorderLayout.NORTH);
        northPanel.add(addPanel, BorderLayout.SOUTH);

        JScrollPane scrollPane = new JScrollPane(_groupsBox);
        scrollPane.setBorder(BorderFactory.createTitledBorder("Groups"));

        JButton okButton = new JButton("OK");
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (applyGroups(frame))
                    dialog.dispose();
            }
        });
        JButton cancelButton = new JButton("Cancel");
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dialog.dispose();
            }
        });
        JPanel buttonsPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttonsPanel.add(okButton);
        buttonsPanel.add(cancelButton);

        add(northPanel, BorderLayout.NORTH);
        add(scrollPane, BorderLayout.CENTER);
        add(buttonsPanel, BorderLayout.SOUTH);
        updateEnabled();
    }

    /**
     * Adds the groups not listed yet, unselected. Safe to call from any thread.
     */
    public void addLookupGroups(final String[] groups) {
        // Off the event thread the call is reposted to it, so the map and components are touched
        // only there. In that case this call returns before the groups are added.
        if (!SwingUtilities.isEventDispatchThread()) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    addLookupGroups(groups);
                }
            });
            return;
        }
        if (groups == null)
            return;
        for (String group : groups) {
            // A group already listed keeps its box and check state. An empty name is shown as
            // <public>.
            if (!_groupBoxes.containsKey(group))
                _groupBoxes.put(group, new JCheckBox(group.length() == 0 ? "<public>" : group));
        }
        // The whole column is rebuilt from the sorted map so new boxes land in name order. New
        // boxes also need the current enabled state, and revalidate and repaint make the change
        // visible inside the scroll pane.
        _groupsBox.removeAll();
        for (JCheckBox checkBox : _groupBoxes.values())
            _groupsBox.add(checkBox);
        updateEnabled();
        _groupsBox.revalidate();
        _groupsBox.repaint();
    }

    /**
     * While All groups is checked, every group box is disabled. Their check marks are kept, so
     * unchecking it brings the earlier selection back.
     */
    private void updateEnabled() {
        for (JCheckBox checkBox : _groupBoxes.values())
            checkBox.setEnabled(!_allGroupsBox.isSelected());
    }

    private boolean applyGroups(JFrame frame) {
        List<String> selected = new ArrayList<String>();
        for (Map.Entry<String, JCheckBox> entry : _groupBoxes.entrySet()) {
            if (entry.getValue().isSelected())
                selected.add(entry.getKey());
        }
        try {
            // All groups sends ALL_GROUPS; otherwise the checked names go in map order. With
            // nothing checked this is an empty array, which discovers in no group.
            _groupManagement.setGroups(_allGroupsBox.isSelected() ? DiscoveryGroupManagement.ALL_GROUPS
                    : selected.toArray(new String[selected.size()]));
            return true;
        } catch (IOException e) {
            // On failure the error is logged and shown, and false keeps the dialog open for
            // another try.
            if (LOGGER.isErrorEnabled())
                LOGGER.error(e.toString(), e);
            JOptionPane.showMessageDialog(frame, "Unable to change the discovery groups: " + e, "Discovery Groups",
                    JOptionPane.ERROR_MESSAGE);
            return false;
        }
    }
}
