/*
 * Shows one space's configuration read-only. updateDialog asks the space's admin for its
 * SpaceConfig and suspend type, fills the six text fields and four check boxes, and passes the
 * same config to the standard and advanced tab panels. Each config it reads is also kept in
 * conConfigTable under its container and space name. cleanup blanks the display again but does not
 * empty that table.
 */
package com.torvelio.tools.spacebrowser;

import com.mileren.admin.ui.grid.Repository;
import com.torvelio.core.IJSpace;
import com.torvelio.core.admin.IInternalRemoteJSpaceAdmin;
import com.torvelio.core.admin.IRemoteJSpaceAdmin;
import com.torvelio.core.admin.LostConnectionException;
import com.torvelio.core.admin.SpaceConfig;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.rmi.RemoteException;
import java.util.Hashtable;

import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

/**
 * The configuration of a space: general details above, standard and advanced options in tabs.
 */
public class SpaceConfigPanel extends JPanel {

    static final long serialVersionUID = 1L;

    /** container name to (space name to the space's config), for the spaces shown so far */
    final Hashtable<String, Hashtable<String, SpaceConfig>> conConfigTable = new Hashtable<String, Hashtable<String, SpaceConfig>>();

    final JCheckBox chboxClustered = new JCheckBox("Clustered");
    private final JCheckBox _chboxPersistent = new JCheckBox("Persistent");
    private final JCheckBox _chboxSecured = new JCheckBox("Secured");
    private final JCheckBox _chboxMirror = new JCheckBox("Mirror Service");
    private final JTextField _spaceNameField = new JTextField();
    private final JTextField _containerNameField = new JTextField();
    private final JTextField _spaceURLField = new JTextField();
    private final JTextField _schemaField = new JTextField();
    private final JTextField _clusterSchemaField = new JTextField();
    private final JTextField _suspendTypeField = new JTextField();
    /**
     * Same order as the labels built in the constructor; the form pairs each label with a field by
     * position, so reordering one array without the other mislabels the fields.
     */
    private final JTextField[] _fields = { _spaceNameField, _containerNameField, _spaceURLField, _schemaField,
            _clusterSchemaField, _suspendTypeField };
    private final SpaceConfigStandardPanel _standardPanel;
    private final SpaceConfigAdvancedPanel _advancedPanel = new SpaceConfigAdvancedPanel();

    public SpaceConfigPanel(JFrame parentFrame, SpaceBrowser spaceBrowser) {
        super(new BorderLayout());
        String[] labels = { "Space Name:", "Container Name:", "Space URL:", "Space Schema:", "Cluster Schema:",
                "Suspend Type:" };
        JPanel form = ContainerConfigPanel.readOnlyForm("Space Configuration", labels, _fields);
        JPanel checkBoxes = new JPanel();
        for (JCheckBox checkBox : new JCheckBox[] { chboxClustered, _chboxPersistent, _chboxSecured, _chboxMirror }) {
            // the boxes only show the configuration
            checkBox.setEnabled(false);
            checkBoxes.add(checkBox);
        }
        // Row index _fields.length (6) with a width of two cells gives the boxes a row of their
        // own, numbered past the six fields, with horizontal weight 1 and no vertical weight.
        form.add(checkBoxes, new GridBagConstraints(0, _fields.length, 2, 1, 1, 0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(3, 0, 3, 5), 0, 0));

        // Built in the constructor rather than at the field because it needs this panel, the frame
        // and the browser as arguments.
        _standardPanel = new SpaceConfigStandardPanel(this, parentFrame, spaceBrowser);
        JTabbedPane tabs = new JTabbedPane();
        tabs.addTab("Standard", _standardPanel);
        tabs.addTab("Advanced", _advancedPanel);
        add(form, BorderLayout.NORTH);
        add(tabs, BorderLayout.CENTER);
    }

    /**
     * Shows the configuration of the given space.
     *
     * @throws LostConnectionException when the space cannot be reached
     */
    public void updateDialog(String containerName, IJSpace spaceProxy) {
        IRemoteJSpaceAdmin spaceAdmin;
        SpaceConfig config;
        String suspendType;
        try {
            // All three remote reads come before anything is changed. A RemoteException from any
            // of them therefore leaves the display and conConfigTable untouched, and it is
            // rethrown as a LostConnectionException naming the space.
            spaceAdmin = Repository.addSpaceAdminObjectToMap(spaceProxy);
            config = Repository.addSpaceConfigToMap(spaceAdmin);
            suspendType = SpaceBrowser.getSuspendTypeName((IInternalRemoteJSpaceAdmin) spaceAdmin);
        } catch (RemoteException e) {
            throw new LostConnectionException("Lost connection with space " + spaceProxy.getName() + ": " + e);
        }
        // The per-container table is created on first use; showing the same space again replaces
        // its earlier config.
        Hashtable<String, SpaceConfig> spaceConfigs = conConfigTable.get(containerName);
        if (spaceConfigs == null) {
            spaceConfigs = new Hashtable<String, SpaceConfig>();
            conConfigTable.put(containerName, spaceConfigs);
        }
        spaceConfigs.put(spaceProxy.getName(), config);

        boolean isClustered = config.getClusterInfo().isClustered();
        _spaceNameField.setText(spaceProxy.getName());
        _containerNameField.setText(containerName);
        _spaceURLField.setText(spaceProxy.getURL().getURL());
        // setText may leave the caret at the end of the text, so a URL longer than the field would
        // show only its tail; moving the caret to 0 scrolls back to the start.
        _spaceURLField.setCaretPosition(0);
        _schemaField.setText(config.getSchemaName());
        // A space that is not clustered shows an empty cluster schema rather than whatever its
        // cluster info holds.
        _clusterSchemaField.setText(isClustered ? config.getClusterInfo().getClusterSchema() : "");
        _suspendTypeField.setText(suspendType);
        chboxClustered.setSelected(isClustered);
        _chboxPersistent.setSelected(config.isPersistent());
        _chboxSecured.setSelected(spaceProxy.isSecured());
        _chboxMirror.setSelected(config.isMirrorServiceEnabled());

        _standardPanel.updateSettings(config, true);
        _advancedPanel.updateSettings(config);
        // The copy into the advanced panel runs last, after both panels have loaded this config,
        // so the advanced panel's own update does not overwrite it.
        _standardPanel.copySettingsTo(_advancedPanel);
    }

    /**
     * Blanks the fields, the boxes and both tab panels; conConfigTable keeps the configs read so
     * far.
     */
    public void cleanup() {
        for (JTextField field : _fields)
            field.setText("");
        for (JCheckBox checkBox : new JCheckBox[] { chboxClustered, _chboxPersistent, _chboxSecured, _chboxMirror })
            checkBox.setSelected(false);
        _standardPanel.cleanup();
        _advancedPanel.cleanup();
    }
}
