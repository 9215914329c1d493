/*
 * Shows a space's advanced settings as read-only fields in a form built by
 * ContainerConfigPanel.readOnlyForm. updateSettings fills the fields from a SpaceConfig, and
 * cleanup blanks them.
 */
package com.torvelio.tools.spacebrowser;

import com.torvelio.core.admin.SpaceConfig;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * The advanced settings of a space: its cluster config URL, cache policy and memory manager.
 */
public class SpaceConfigAdvancedPanel extends JPanel {

    static final long serialVersionUID = 1L;

    /**
     * Indexed by the numeric cache policy code; updateSettings maps code 1 to "All In Cache".
     */
    private static final String[] CACHE_POLICIES = { "LRU", "All In Cache", "Custom", "MemoryXtend" };

    /**
     * Package-visible so another panel can fill it; updateSettings leaves it untouched.
     */
    JTextField textClusterConfigURL = new JTextField();
    private final JTextField _cachePolicyField = new JTextField();
    private final JTextField _cacheSizeField = new JTextField();
    private final JTextField _memoryManagerField = new JTextField();
    private final JTextField _highWatermarkField = new JTextField();
    private final JTextField _lowWatermarkField = new JTextField();
    private final JTextField _writeRejectionField = new JTextField();
    private final JTextField _writeInspectionField = new JTextField();
    /**
     * Order matches the labels in the constructor, and cleanup blanks all eight fields through
     * this array.
     */
    private final JTextField[] _fields = { textClusterConfigURL, _cachePolicyField, _cacheSizeField, _memoryManagerField,
            _highWatermarkField, _lowWatermarkField, _writeRejectionField, _writeInspectionField };

    public SpaceConfigAdvancedPanel() {
        super(new BorderLayout());
        String[] labels = { "Cluster Config URL:", "Cache Policy:", "Cache Size:", "Memory Manager:", "High Watermark:",
                "Low Watermark:", "Write Operation Rejection:", "Write Operation Inspection:" };
        add(ContainerConfigPanel.readOnlyForm("Advanced Options", labels, _fields), BorderLayout.NORTH);
    }

    /**
     * Shows the cache and memory settings of the given config; the cluster config URL is copied
     * in by SpaceConfigStandardPanel.
     */
    public void updateSettings(SpaceConfig config) {
        String cachePolicy = config.getCachePolicy();
        int policy = -1;
        try {
            // A policy that is not a number, or is null, leaves policy at -1 and its raw text is
            // shown; so does a number outside 0 to 3, such as "7".
            policy = Integer.parseInt(cachePolicy);
        } catch (NumberFormatException e) {
            // shown as it is below
        }
        _cachePolicyField.setText(policy >= 0 && policy < CACHE_POLICIES.length ? CACHE_POLICIES[policy] : cachePolicy);
        // The cache size is shown only for policy 0, the LRU entry, and left blank for the other
        // policies.
        _cacheSizeField.setText(policy == 0 ? config.getCacheManagerSize() : "");
        // The enabled flag arrives as text; only "true", in any letter case, shows Enabled.
        _memoryManagerField.setText(Boolean.parseBoolean(config.isEngineMemoryUsageEnabled()) ? "Enabled" : "Disabled");
        _highWatermarkField.setText(config.getEngineMemoryUsageHighPercentageRatio() + "%");
        _lowWatermarkField.setText(config.getEngineMemoryUsageLowPercentageRatio() + "%");
        _writeRejectionField.setText(config.getEngineMemoryUsageWriteOnlyBlockPercentageRatio() + "%");
        _writeInspectionField.setText(config.getEngineMemoryWriteOnlyCheckPercentageRatio() + "%");
    }

    public void cleanup() {
        for (JTextField field : _fields)
            field.setText("");
    }
}
