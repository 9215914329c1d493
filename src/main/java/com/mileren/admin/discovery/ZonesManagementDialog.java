/*
 * Lets the user pick which zones the main window displays, as check boxes over the zones the
 * repository knows. Each time the dialog is shown, it rebuilds the boxes from the current zones
 * and the main window's display state. OK stores the checked set, then adds or removes the
 * services of each zone whose state changed. Cancel only hides the dialog, so nothing is applied.
 */
package com.mileren.admin.discovery;

import com.mileren.admin.ui.MainUI;
import com.mileren.admin.ui.grid.Repository;
import com.mileren.admin.ui.util.EscapeDialog;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import net.jini.core.lookup.ServiceItem;

/**
 * Chooses the zones whose services the views show. Services of a zone that is hidden leave the
 * views (unless another shown zone holds them); services of a zone shown again come back.
 */
public class ZonesManagementDialog extends EscapeDialog {

    static final long serialVersionUID = -1517458103787286224L;

    private final MainUI _mainUI;
    /**
     * Zone name to check box, sorted by name. Only these zones are considered when OK is pressed.
     */
    private final Map<String, JCheckBox> _zoneBoxes = new TreeMap<String, JCheckBox>();
    private final Box _zonesBox = new Box(BoxLayout.Y_AXIS);

    public ZonesManagementDialog(MainUI mainUI) {
        super(mainUI, "Zones Management", true);
        _mainUI = mainUI;

        JButton okButton = new JButton("OK");
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                applyZones();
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

        JScrollPane scrollPane = new JScrollPane(_zonesBox);
        scrollPane.setBorder(BorderFactory.createTitledBorder("Displayed zones"));
        JPanel panel = new JPanel(new BorderLayout(4, 4));
        panel.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        panel.add(scrollPane, BorderLayout.CENTER);
        panel.add(buttonsPanel, BorderLayout.SOUTH);
        getContentPane().add(panel);
        setSize(320, 380);
    }

    /**
     * Lists the zones known now, each checked when it is displayed.
     */
    @Override
    public void setVisible(boolean visible) {
        if (visible) {
            _zoneBoxes.clear();
            _zonesBox.removeAll();
            // Walks a copy of the repository's zone list. Boxes from an earlier showing were
            // dropped just before, so zones gone since then vanish.
            for (String zone : new ArrayList<String>(Repository.getInstance().getAllZones()))
                _zoneBoxes.put(zone, new JCheckBox(zone, _mainUI.isDisplayZone(zone)));
            for (JCheckBox checkBox : _zoneBoxes.values())
                _zonesBox.add(checkBox);
            setLocationRelativeTo(getOwner());
        }
        super.setVisible(visible);
    }

    private void applyZones() {
        Set<String> shown = new HashSet<String>();
        for (Map.Entry<String, JCheckBox> entry : _zoneBoxes.entrySet()) {
            if (entry.getValue().isSelected())
                shown.add(entry.getKey());
        }
        // Read before the new set is stored, so it still holds the previous choice for the
        // comparison below.
        Set<String> shownBefore = _mainUI.getDisplayedZones();
        _mainUI.setDisplayedZones(shown);

        Repository repository = Repository.getInstance();
        for (String zone : _zoneBoxes.keySet()) {
            boolean isShown = shown.contains(zone);
            // Zones whose state did not change are skipped, so their services are neither added
            // again nor removed.
            if (isShown == shownBefore.contains(zone))
                continue;
            // Walks a copy of the zone's service items while the main window is told about each
            // one.
            for (ServiceItem item : new ArrayList<ServiceItem>(repository.getServicesItems(zone))) {
                if (isShown)
                    _mainUI.serviceAdded(item);
                else if (!repository.isServiceAssociatedWithAnotherZones(item, shown))
                    _mainUI.serviceRemoved(item, false, true);
            }
        }
    }
}
