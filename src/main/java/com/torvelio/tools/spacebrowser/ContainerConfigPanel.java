/*
 * Shows a space container's configuration as a column of read-only text fields, refilled from the
 * container each time updateConfig is called. readOnlyForm builds the labeled form and is shared
 * with SpaceConfigAdvancedPanel. LABELS, the field array and the values built in updateConfig must
 * stay in the same order, since field i is filled with value i beside label i.
 */
package com.torvelio.tools.spacebrowser;

import com.mileren.internal.jmx.JMXUtilities;
import com.torvelio.core.IJSpaceContainer;
import com.torvelio.core.admin.ContainerConfig;
import com.torvelio.core.admin.IJSpaceContainerAdmin;
import com.torvelio.core.admin.LostConnectionException;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.rmi.RemoteException;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * The configuration of a space container, read from the container each time it is shown.
 */
public class ContainerConfigPanel extends JPanel {

    static final long serialVersionUID = 1L;

    /**
     * Its length sets the number of fields; each value in updateConfig lands beside the label at
     * the same index.
     */
    private static final String[] LABELS = { "Container Name:", "Host Name:", "Home Directory:", "JNDI URL:",
            "JMX Service URL:", "Lookup Groups:", "Jini Lookup Enabled:", "JMX Enabled:", "Spaces:" };

    private final JTextField[] _fields = new JTextField[LABELS.length];

    public ContainerConfigPanel(JFrame parentFrame, SpaceBrowser spaceBrowser) {
        super(new BorderLayout());
        for (int i = 0; i < LABELS.length; i++)
            _fields[i] = new JTextField();
        add(readOnlyForm("Container Configuration", LABELS, _fields), BorderLayout.NORTH);
    }

    /** A titled form of read-only fields, each beside its label; the configuration panels show theirs so. */
    static JPanel readOnlyForm(String title, String[] labels, JTextField[] fields) {
        JPanel form = new JPanel(new GridBagLayout());
        form.setBorder(BorderFactory.createTitledBorder(title));
        // Loops over the fields, so labels must hold at least as many entries as there are fields.
        for (int i = 0; i < fields.length; i++) {
            fields[i].setEditable(false);
            form.add(new JLabel(labels[i]), new GridBagConstraints(0, i, 1, 1, 0, 0, GridBagConstraints.WEST,
                    GridBagConstraints.NONE, new Insets(3, 5, 3, 5), 0, 0));
            form.add(fields[i], new GridBagConstraints(1, i, 1, 1, 1, 0, GridBagConstraints.WEST,
                    GridBagConstraints.HORIZONTAL, new Insets(3, 5, 3, 5), 0, 0));
        }
        return form;
    }

    /**
     * Shows the container's current configuration.
     *
     * @throws LostConnectionException when the container cannot be reached
     */
    public void updateConfig(IJSpaceContainerAdmin containerAdmin) {
        ContainerConfig config;
        String[] spaceNames;
        try {
            // Both remote reads happen before any field changes, so a lost connection leaves the
            // previous values shown.
            config = containerAdmin.getConfig();
            // The admin object must also implement IJSpaceContainer for the space names to be
            // read.
            spaceNames = ((IJSpaceContainer) containerAdmin).getSpaceNames();
        } catch (RemoteException e) {
            // RemoteException is wrapped in LostConnectionException, which reaches callers
            // unchecked since the method declares no throws clause.
            throw new LostConnectionException("Lost connection with the space container: " + e);
        }
        StringBuilder spaces = new StringBuilder();
        for (int i = 0; i < spaceNames.length; i++) {
            if (i > 0)
                spaces.append(", ");
            spaces.append(spaceNames[i]);
        }
        // The JMX service URL is derived from the JNDI URL rather than read from the config.
        String[] values = { config.containerName, config.containerHostName, config.homeDir, config.jndiUrl,
                JMXUtilities.createJMXUrl(config.jndiUrl), config.lookupGroups, config.isJiniLusEnabled() ? "Yes" : "No",
                config.isJMXEnabled() ? "Yes" : "No", spaces.toString() };
        for (int i = 0; i < values.length; i++) {
            _fields[i].setText(values[i]);
            // Moves the caret to the start so long values show their beginning, not their end.
            _fields[i].setCaretPosition(0);
        }
    }

    public void cleanup() {
        for (JTextField field : _fields)
            field.setText("");
    }
}
