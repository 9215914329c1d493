/*
 * Builds a titled, vertical stack of labelled rows for the cluster settings of a deployment and
 * reads them back as trimmed strings. The constructor wires one key listener into the schema
 * combo's editor and into the four text fields, so the caller hears every keystroke.
 * validateEntries should run before the getters' values are used: it checks each count in turn and
 * stops at the first bad one with a warning dialog.
 */
package com.mileren.admin.ui.grid.deploy.utils;

import java.awt.Dimension;
import java.awt.event.KeyListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * The cluster part of the deployment wizards: cluster schema, number of instances and backups,
 * and the maximum instances per machine and per VM. Values are returned as entered; blank counts
 * are "" and blank maximums are null.
 */
public class ClusterDefinitionComponent extends Box {
    static final long serialVersionUID = -1840315566281979234L;

    /**
     * The leading blank entry lets the schema be left empty; the combo is also editable, so other
     * names can be typed.
     */
    private static final String[] CLUSTER_SCHEMAS = {"", "partitioned", "sync_replicated", "async_replicated"};
    private static final String TITLE = "Cluster Definition";

    private final JComboBox _clusterSchemaCombo = new JComboBox(CLUSTER_SCHEMAS);
    private final JTextField _instancesTextField = new JTextField();
    private final JTextField _backupsTextField = new JTextField();
    private final JTextField _maxPerMachineTextField = new JTextField();
    private final JTextField _maxPerVMTextField = new JTextField();

    private final static int componentHeight = 24;
    private final static Dimension labelSize = new Dimension(206, componentHeight);
    private final static Dimension fieldSize = new Dimension(120, componentHeight);

    public ClusterDefinitionComponent(KeyListener keyListener) {
        // Starts with the blank schema selected.
        this("", keyListener);
    }

    public ClusterDefinitionComponent(String clusterSchema, KeyListener keyListener) {
        super(BoxLayout.Y_AXIS);
        _clusterSchemaCombo.setEditable(true);
        _clusterSchemaCombo.setSelectedItem(clusterSchema);
        // The listener goes on the editor component, not on the combo, because typed keys reach
        // the editor.
        _clusterSchemaCombo.getEditor().getEditorComponent().addKeyListener(keyListener);
        add(createRow("Cluster schema:", _clusterSchemaCombo, new Dimension(200, componentHeight)));
        add(createRow("Number of Instances:", _instancesTextField, fieldSize));
        add(createRow("Number of Backups:", _backupsTextField, fieldSize));
        add(createRow("Max. Instances per Machine:", _maxPerMachineTextField, fieldSize));
        add(createRow("Max. Instances per VM:", _maxPerVMTextField, fieldSize));
        for (JTextField field : new JTextField[]{_instancesTextField, _backupsTextField,
                _maxPerMachineTextField, _maxPerVMTextField}) {
            field.addKeyListener(keyListener);
        }
        setBorder(BorderFactory.createTitledBorder(TITLE));
    }

    /**
     * Each row is a fixed-size label (206 by 24) and field, indented 3 pixels, with glue on the
     * right keeping them left-aligned and a 3-pixel gap below the row.
     */
    private Box createRow(String text, JComponent field, Dimension size) {
        JLabel label = new JLabel(text);
        label.setPreferredSize(labelSize);
        label.setMaximumSize(labelSize);
        field.setPreferredSize(size);
        field.setMaximumSize(size);
        Box box = new Box(BoxLayout.X_AXIS);
        box.add(Box.createHorizontalStrut(3));
        box.add(label);
        box.add(field);
        box.add(Box.createHorizontalGlue());
        Box row = new Box(BoxLayout.Y_AXIS);
        row.add(box);
        row.add(Box.createVerticalStrut(3));
        return row;
    }

    /**
     * Numbers must be whole and not negative; the number of instances must be positive, and
     * backups need a number of instances. Shows a warning and returns false on the first bad entry.
     */
    public boolean validateEntries() {
        // The || chain stops at the first failure, so only one warning is shown; for example,
        // instances "0" fails against min 1 and the later fields are not checked.
        if (!isValidNumber(getNumberOfClusterInstances(), 1, "Number of Instances")
                || !isValidNumber(getNumberOfBackupClusterInstances(), 0, "Number of Backups")
                || !isValidNumber(_maxPerMachineTextField.getText().trim(), 1, "Max. Instances per Machine")
                || !isValidNumber(_maxPerVMTextField.getText().trim(), 1, "Max. Instances per VM")) {
            return false;
        }
        // Backups alone are rejected: "2" backups with blank instances fails here even though both
        // passed the number checks.
        if (getNumberOfBackupClusterInstances().length() > 0 && getNumberOfClusterInstances().length() == 0) {
            showWarning("Number of Backups requires the Number of Instances");
            return false;
        }
        return true;
    }

    private boolean isValidNumber(String value, int min, String fieldName) {
        // Blank means unset and is accepted for every field.
        if (value.length() == 0)
            return true;
        try {
            // Text such as "abc", "1.5" or a value past the int range throws and falls through to
            // the warning, as does a number below min, for example "-1" for backups (min 0).
            if (Integer.parseInt(value) >= min)
                return true;
        } catch (NumberFormatException e) {
        }
        showWarning(fieldName + " must be a whole number not less than " + min);
        return false;
    }

    private void showWarning(String message) {
        // The dialog is centred on the window holding this box.
        JOptionPane.showMessageDialog(SwingUtilities.getRoot(this), message, TITLE, JOptionPane.WARNING_MESSAGE);
    }

    public String getClusterSchemaName() {
        // Reads the editor's current item, so text that has been typed but not yet committed to
        // the combo's selection is what gets returned.
        Object schema = _clusterSchemaCombo.getEditor().getItem();
        return schema == null ? "" : schema.toString();
    }

    public String getNumberOfClusterInstances() {
        return _instancesTextField.getText().trim();
    }

    public String getNumberOfBackupClusterInstances() {
        return _backupsTextField.getText().trim();
    }

    public String getMaximumInstancesPerMachine() {
        return valueOrNull(_maxPerMachineTextField);
    }

    public String getMaximumInstancesPerVM() {
        return valueOrNull(_maxPerVMTextField);
    }

    private static String valueOrNull(JTextField field) {
        String value = field.getText().trim();
        return value.length() == 0 ? null : value;
    }
}
