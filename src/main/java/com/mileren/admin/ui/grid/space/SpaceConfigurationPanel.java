/*
 * Builds a read-only Swing panel that shows one space's configuration in titled sections: general,
 * network and environment, memory management and, only for cache policy 3, a blob store section.
 * The constructor calls the section builders, which create and assign every text field and the two
 * toggled labels, and then places the sections in a 2x2 grid. setSpace clears the fields, fetches
 * the container config, space admin and space config through Repository, and passes them to
 * refresh, which fills the fields. The blob store box is the one piece of state that changes
 * across calls: refresh removes the previous box and adds a new one when the policy calls for it.
 */
package com.mileren.admin.ui.grid.space;

import com.mileren.admin.ui.grid.Repository;
import com.mileren.internal.cluster.SpaceClusterInfo;
import com.mileren.internal.jmx.JMXUtilities;
import com.torvelio.core.IJSpace;
import com.torvelio.core.SpaceSecurityException;
import com.torvelio.core.admin.ContainerConfig;
import com.torvelio.core.admin.IInternalRemoteJSpaceAdmin;
import com.torvelio.core.admin.IJSpaceContainerAdmin;
import com.torvelio.core.admin.IRemoteJSpaceAdmin;
import com.torvelio.core.admin.SpaceConfig;
import com.torvelio.core.client.SpaceURL;
import com.torvelio.tools.spacebrowser.SpaceBrowser;
import com.torvelio.tools.spacebrowser.utils.JSpaceUIUtils;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.SystemColor;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Every text field here is non-editable, so clear and refresh are the only code that writes
 * displayed values.
 */
public class SpaceConfigurationPanel extends JPanel {
    static final long serialVersionUID = -2275338587318820831L;
    /**
     * Labels prefer 150x21 and may grow to 470 wide, while text fields prefer 270x23 and may range
     * from 20 to 750 wide. Because the heights are fixed, each BoxLayout row stretches
     * horizontally but always stays one line tall.
     */
    private static final Dimension labelSize = new Dimension(150, 21);
    private static final Dimension maxLabelSize = new Dimension(470, 21);
    private static final Dimension textFieldSize = new Dimension(270, 23);
    private static final Dimension maxTextFieldSize = new Dimension(750, 23);
    private static final Dimension minTextFieldSize = new Dimension(20, 23);

    /**
     * Each row starts and ends with a horizontal strut of these widths. Both are 3 pixels, so rows
     * are inset equally on each side.
     */
    private static final int LEFT_ALLIGN = 3;
    private static final int RIGHT_ALLIGN = 3;

    /**
     * These two labels are members rather than locals because refresh enables or disables them
     * together with their LRU-only fields.
     */
    private JLabel evictionBatchSizeLabel;
    private JLabel cacheSizeLabel;

    private JTextField _spaceNameTextField;
    private JTextField _instanceIdTextField;
    private JTextField _spaceSchemaNameTextField;
    private JTextField _clusterSchemaNameTextField;
    private JTextField _securedTextField;

    private JTextField _evictionPolicyTextField;
    private JTextField _evictionBatchSizeTextField;
    private JTextField _cacheSizeTextField;
    private JTextField _memoryManagerStateTextField;
    private JTextField _highWatermarkTextField;
    private JTextField _lowWatermarkTextField;
    private JTextField _writeOperationRejectionTextField;
    private JTextField _writeOperationInspectionTextField;

    private JTextField _homeDirectoryTextField;
    private JTextField _hostNameTextField;
    private JTextField _lookupGroupsTextField;
    private JTextField _rmiPortTextField;
    private JTextField _locatorsTextField;
    private JTextField _jmxServiceUrlTextField;
    private JTextField _suspendTypeTextField;

    /**
     * Holds the blob store box added by the most recent refresh that used blob store policy.
     * refresh removes it before deciding whether to add a fresh one, so repeated setSpace calls do
     * not stack several blob store sections.
     */
    private Box _curBlobStoreSection;

    /**
     * Display text for cache policy codes 0 to 3, which refresh maps from the
     * space-config.engine.cache_policy property.
     */
    private static final String EVICTION_POLICY_LRU = "LRU";
    private static final String EVICTION_POLICY_ALL_IN_CACHE = "All in Cache";
    private static final String EVICTION_POLICY_CUSTOM = "Custom";
    private static final String EVICTION_POLICY_BLOBSTORE = "Blob Store";

    final private static Logger _logger = LoggerFactory.getLogger("com.mileren.admin.ui");


    /**
     * The section builders assign the text field members as a side effect, so clear and refresh
     * only work after this constructor has run. General goes top-left, network top-right and
     * memory bottom-left, which leaves the fourth grid cell for the blob store box that refresh
     * may add.
     */
    public SpaceConfigurationPanel() {
        Box generalSectionBox = createGeneralSection();
        Box memoryManagementBox = createMemoryManagementSection();
        Box networkSection = createNetworkSection();

        setLayout(new GridLayout(2, 2));
        add(generalSectionBox);
        add(networkSection);
        add(memoryManagementBox);

        // A preferred size of 4000 by 3000 asks an enclosing layout for as much room as it will
        // give, and GridLayout then splits that room into equal cells.
        setPreferredSize(new Dimension(4000, 3000));
    }


    /**
     * Clearing first means that any failure below leaves blank fields rather than values from the
     * previously shown space. A SpaceSecurityException while getting the admin or config leaves
     * those null, and refresh still runs and fills whatever it can. Every other exception,
     * including one thrown from refresh, is logged and swallowed, so the panel can end up partly
     * filled.
     */
    public void setSpace(IJSpace space) {
        clear();
        ContainerConfig containerConfig = null;
        try {
            // The cast assumes the direct proxy's container is an IJSpaceContainerAdmin. If it is
            // not, the ClassCastException reaches the outer catch and nothing is displayed.
            IJSpaceContainerAdmin spaceContainerAdmin = (IJSpaceContainerAdmin) space.getDirectProxy().getContainer();
            containerConfig = Repository.addContainerToMap(spaceContainerAdmin);

            IRemoteJSpaceAdmin spaceAdmin = null;
            SpaceConfig spaceConfig = null;
            // Only security exceptions are tolerated here. If the admin is obtained but reading
            // the config is denied, spaceAdmin is set and spaceConfig stays null.
            try {
                spaceAdmin = Repository.addSpaceAdminObjectToMap(space);
                spaceConfig = Repository.addSpaceConfigToMap(spaceAdmin);
            }
            catch (SpaceSecurityException sse) {  // if no privileges, ignore this code
            }

            // This runs even after a security exception, so refresh must accept a null spaceAdmin
            // and a null spaceConfig.
            refresh(space, spaceAdmin, spaceConfig, containerConfig);
        } catch (Exception e) {
            if (_logger.isErrorEnabled())
                _logger.error(e.toString(), e);
        }

    }

    /**
     * Resets every fixed text field to empty. It does not touch the enabled state of the LRU
     * labels and fields, or the blob store box, whose fields live only inside that box and are
     * replaced by refresh.
     */
    public void clear() {
        _spaceNameTextField.setText("");
        _instanceIdTextField.setText("");
        _spaceSchemaNameTextField.setText("");
        _clusterSchemaNameTextField.setText("");
        _securedTextField.setText("");

        _evictionPolicyTextField.setText("");
        _evictionBatchSizeTextField.setText("");
        _cacheSizeTextField.setText("");
        _memoryManagerStateTextField.setText("");
        _highWatermarkTextField.setText("");
        _lowWatermarkTextField.setText("");
        _writeOperationRejectionTextField.setText("");
        _writeOperationInspectionTextField.setText("");

        _homeDirectoryTextField.setText("");
        _hostNameTextField.setText("");
        _lookupGroupsTextField.setText("");
        _rmiPortTextField.setText("");
        _locatorsTextField.setText("");
        _jmxServiceUrlTextField.setText("");

        _suspendTypeTextField.setText("");
    }

    /**
     * All fields that depend on the space config are filled only when spaceConfig is non-null. The
     * two policy flags start false, so without a config the blob store box is removed and not
     * rebuilt, and the LRU enabled state is left as the previous call set it. The container config
     * is dereferenced without a check, so it must be non-null.
     */
    private void refresh(IJSpace space, IRemoteJSpaceAdmin spaceAdmin, SpaceConfig spaceConfig, ContainerConfig containerConfig) {
        SpaceURL spaceURL = space.getURL();

        String spaceInstanceId = JSpaceUIUtils.getSpaceInstanceID(space);
        _instanceIdTextField.setText(spaceInstanceId);

        boolean isLRUCachePolicy = false;
        boolean isBlobStoreCachePolicy = false;

        if (spaceConfig != null) {
            String spaceSchemaName = spaceConfig.getSchemaName();
            _spaceSchemaNameTextField.setText(spaceSchemaName);

            SpaceClusterInfo clusterInfo = spaceConfig.getClusterInfo();
            // When the space is not clustered, the cluster schema field keeps the empty text set
            // by clear.
            if (clusterInfo.isClustered())
                _clusterSchemaNameTextField.setText(clusterInfo.getClusterSchema());


            // Integer.parseInt throws NumberFormatException if the property is missing or not
            // numeric. That exception escapes refresh to setSpace's catch, so the fields filled
            // after this point, such as the space name and the network values, stay blank.
            int evictionMode = Integer.parseInt(spaceConfig.getProperty("space-config.engine.cache_policy"));
            String evictionModeLabel;
            // Maps codes to labels: 0 gives LRU, 1 All in Cache, 2 Custom and 3 Blob Store. Any
            // other value, for example 7, shows n/a and sets neither flag.
            switch (evictionMode) {
                case 0:
                    evictionModeLabel = EVICTION_POLICY_LRU;
                    isLRUCachePolicy = true;
                    break;
                case 1:
                    evictionModeLabel = EVICTION_POLICY_ALL_IN_CACHE;
                    break;
                case 2:
                    evictionModeLabel = EVICTION_POLICY_CUSTOM;
                    break;
                case 3:
                    evictionModeLabel = EVICTION_POLICY_BLOBSTORE;
                    isBlobStoreCachePolicy = true;
                    break;
                default:
                    evictionModeLabel = "n/a";
            }
            _evictionPolicyTextField.setText(evictionModeLabel);
            // Batch size and cache size are read only for LRU. For every other policy the two
            // fields are emptied and greyed out along with their labels.
            _evictionBatchSizeTextField.setText(isLRUCachePolicy ? spaceConfig.getProperty("space-config.engine.memory_usage.eviction_batch_size") : "");
            _cacheSizeTextField.setText(isLRUCachePolicy ? spaceConfig.getCacheManagerSize() : "");
            _evictionBatchSizeTextField.setEnabled(isLRUCachePolicy);
            _cacheSizeTextField.setEnabled(isLRUCachePolicy);
            cacheSizeLabel.setEnabled(isLRUCachePolicy);
            evictionBatchSizeLabel.setEnabled(isLRUCachePolicy);

            // The memory-usage flag arrives as a string. Boolean.parseBoolean returns true only
            // for "true" in any case, so null or any other text shows Disabled.
            _memoryManagerStateTextField.setText(Boolean.parseBoolean(spaceConfig.isEngineMemoryUsageEnabled()) ? "Enabled" : "Disabled");
            // The raw ratio value gets a percent sign appended, so a value of 95 is shown as
            // "95%".
            _highWatermarkTextField.setText(spaceConfig.getEngineMemoryUsageHighPercentageRatio() + "%");
            _lowWatermarkTextField.setText(spaceConfig.getEngineMemoryUsageLowPercentageRatio() + "%");
            _writeOperationRejectionTextField.setText(spaceConfig.getEngineMemoryUsageWriteOnlyBlockPercentageRatio() + "%");
            _writeOperationInspectionTextField.setText(spaceConfig.getEngineMemoryWriteOnlyCheckPercentageRatio() + "%");
        }

        // The name and secured flag come from the space itself, so they are shown even when the
        // config could not be read.
        _spaceNameTextField.setText(space.getName());
        _securedTextField.setText(space.isSecured() ? "Yes" : "No");


        // The tooltip shows the full path when it is too long for the field. Moving the caret to 0
        // keeps the start of the path in view instead of its end.
        _homeDirectoryTextField.setText(containerConfig.homeDir);
        _homeDirectoryTextField.setToolTipText(containerConfig.homeDir);
        _homeDirectoryTextField.setCaretPosition(0); //display the beginning of the text

        _lookupGroupsTextField.setText(containerConfig.lookupGroups);

        // Splits at the first colon: "host1:10098" gives host "host1" and port "10098". With no
        // colon, or a colon at index 0 as in ":10098", the whole string becomes the host name and
        // the port stays empty. Any later colons remain part of the port text.
        String jndiURL = containerConfig.jndiUrl;
        int delimiterIndex = jndiURL.indexOf(":");
        String hostName = jndiURL, port = "";
        if (delimiterIndex > 0) {
            hostName = jndiURL.substring(0, delimiterIndex);
            port = jndiURL.substring(delimiterIndex + 1);
        }
        _hostNameTextField.setText(hostName);
        _rmiPortTextField.setText(port);

        // Locators are read from the space URL's properties, not from the container config.
        String locators = spaceURL.getProperty("locators");
        _locatorsTextField.setText(locators);

        // The JMX URL is derived from the full, unsplit JNDI URL string.
        String jmxServiceURL = JMXUtilities.createJMXUrl(jndiURL);
        _jmxServiceUrlTextField.setText(jmxServiceURL);


        // add\remove blob store section
        if (_curBlobStoreSection != null)
            remove(_curBlobStoreSection);
        // This block is reached only when the policy code was 3, which could only be seen with a
        // non-null spaceConfig, so the properties call below has a config to read. The box is
        // built anew because its rows depend on the properties of the current space, and it fills
        // the grid's fourth cell.
        if (isBlobStoreCachePolicy) {
            Properties blobStoreProperties = spaceConfig.getBlobStoreProperties();
            Box blobStoreSection = createBlobStoreSection(blobStoreProperties);
            add(blobStoreSection);
            _curBlobStoreSection = blobStoreSection;
        }

        // A separate try block means that a failure here, such as a cast failure or a problem with
        // a null admin after a security exception, only logs and leaves Suspend Type blank.
        // Everything refresh has already filled is kept.
        try {
            _suspendTypeTextField.setText(SpaceBrowser.getSuspendTypeName((IInternalRemoteJSpaceAdmin) spaceAdmin));
        } catch (Exception e) {
            if (_logger.isErrorEnabled())
                _logger.error(e.toString(), e);
        }
    }

    /**
     * Creates and assigns the six network and environment fields. Each row is a strut, a label, a
     * field and a strut, and rows are separated by 2-pixel vertical struts with 10 pixels at the
     * bottom.
     */
    private Box createNetworkSection() {
        Box vertBox = new Box(BoxLayout.Y_AXIS);
        //======================================================= Home Directory Box
        JLabel homeDirectoryLabel = createLabel("Home Directory:");
        _homeDirectoryTextField = createTextField();
        Box homeDirectoryBox = new Box(BoxLayout.X_AXIS);
        homeDirectoryBox.add(Box.createHorizontalStrut(LEFT_ALLIGN));
        homeDirectoryBox.add(homeDirectoryLabel);
        homeDirectoryBox.add(_homeDirectoryTextField);
        homeDirectoryBox.add(Box.createHorizontalStrut(RIGHT_ALLIGN));

        //======================================================= Host name Box
        JLabel hostNameLabel = createLabel("Host Name:");
        _hostNameTextField = createTextField();
        Box hostNameBox = new Box(BoxLayout.X_AXIS);
        hostNameBox.add(Box.createHorizontalStrut(LEFT_ALLIGN));
        hostNameBox.add(hostNameLabel);
        hostNameBox.add(_hostNameTextField);
        hostNameBox.add(Box.createHorizontalStrut(RIGHT_ALLIGN));

        //======================================================= Lookup groups Box
        JLabel lookupGroupsLabel = createLabel("Lookup Groups:");
        _lookupGroupsTextField = createTextField();
        Box lookupGroupsBox = new Box(BoxLayout.X_AXIS);
        lookupGroupsBox.add(Box.createHorizontalStrut(LEFT_ALLIGN));
        lookupGroupsBox.add(lookupGroupsLabel);
        lookupGroupsBox.add(_lookupGroupsTextField);
        lookupGroupsBox.add(Box.createHorizontalStrut(RIGHT_ALLIGN));

        //======================================================= RMI Port Box
        JLabel rmiPortLabel = createLabel("RMI Registry Port:");
        _rmiPortTextField = createTextField();
        Box rmiPortBox = new Box(BoxLayout.X_AXIS);
        rmiPortBox.add(Box.createHorizontalStrut(LEFT_ALLIGN));
        rmiPortBox.add(rmiPortLabel);
        rmiPortBox.add(_rmiPortTextField);
        rmiPortBox.add(Box.createHorizontalStrut(RIGHT_ALLIGN));

        //======================================================= Locators Box
        JLabel locatorsLabel = createLabel("Locators:");
        _locatorsTextField = createTextField();
        Box locatorsBox = new Box(BoxLayout.X_AXIS);
        locatorsBox.add(Box.createHorizontalStrut(LEFT_ALLIGN));
        locatorsBox.add(locatorsLabel);
        locatorsBox.add(_locatorsTextField);
        locatorsBox.add(Box.createHorizontalStrut(RIGHT_ALLIGN));

        //======================================================= JMX service URL Box
        JLabel jmxServiceUrlLabel = createLabel("JMX service URL:");
        _jmxServiceUrlTextField = createTextField();
        Box jmxServiceUrlBox = new Box(BoxLayout.X_AXIS);
        jmxServiceUrlBox.add(Box.createHorizontalStrut(LEFT_ALLIGN));
        jmxServiceUrlBox.add(jmxServiceUrlLabel);
        jmxServiceUrlBox.add(_jmxServiceUrlTextField);
        jmxServiceUrlBox.add(Box.createHorizontalStrut(RIGHT_ALLIGN));


        // This order of adds fixes the top-to-bottom order of the rows on screen.
        vertBox.add(Box.createVerticalStrut(2));
        vertBox.add(homeDirectoryBox);
        vertBox.add(Box.createVerticalStrut(2));
        vertBox.add(hostNameBox);
        vertBox.add(Box.createVerticalStrut(2));
        vertBox.add(lookupGroupsBox);
        vertBox.add(Box.createVerticalStrut(2));
        vertBox.add(rmiPortBox);
        vertBox.add(Box.createVerticalStrut(2));
        vertBox.add(locatorsBox);
        vertBox.add(Box.createVerticalStrut(2));
        vertBox.add(jmxServiceUrlBox);
        vertBox.add(Box.createVerticalStrut(10));
        setBorder(vertBox, "Network & Environment");
        return vertBox;
    }

    /**
     * Besides its text fields, this builder assigns the evictionBatchSizeLabel and cacheSizeLabel
     * members that refresh toggles. It must have run before refresh, or those calls fail on null.
     */
    private Box createMemoryManagementSection() {
        Box vertBox = new Box(BoxLayout.Y_AXIS);
        //======================================================= Eviction Policy Box
        JLabel evictionPolicyLabel = createLabel("Eviction Policy:");
        _evictionPolicyTextField = createTextField();
        Box evictionPolicyBox = new Box(BoxLayout.X_AXIS);
        evictionPolicyBox.add(Box.createHorizontalStrut(LEFT_ALLIGN));
        evictionPolicyBox.add(evictionPolicyLabel);
        evictionPolicyBox.add(_evictionPolicyTextField);
        evictionPolicyBox.add(Box.createHorizontalStrut(RIGHT_ALLIGN));

        //======================================================= LRU Eviction Batch Size Box
        evictionBatchSizeLabel = createLabel("LRU Eviction Batch Size:");
        _evictionBatchSizeTextField = createTextField();
        Box evictionBatchSizeBox = new Box(BoxLayout.X_AXIS);
        evictionBatchSizeBox.add(Box.createHorizontalStrut(LEFT_ALLIGN));
        evictionBatchSizeBox.add(evictionBatchSizeLabel);
        evictionBatchSizeBox.add(_evictionBatchSizeTextField);
        evictionBatchSizeBox.add(Box.createHorizontalStrut(RIGHT_ALLIGN));

        //======================================================= Cache Size Box
        cacheSizeLabel = createLabel("Cache Size:");
        _cacheSizeTextField = createTextField();
        Box cacheSizeBox = new Box(BoxLayout.X_AXIS);
        cacheSizeBox.add(Box.createHorizontalStrut(LEFT_ALLIGN));
        cacheSizeBox.add(cacheSizeLabel);
        cacheSizeBox.add(_cacheSizeTextField);
        cacheSizeBox.add(Box.createHorizontalStrut(RIGHT_ALLIGN));

        //======================================================= Memory Manager State Box
        JLabel memoryManagerStateLabel = createLabel("Memory Manager State:");
        _memoryManagerStateTextField = createTextField();
        Box memoryManagerStateBox = new Box(BoxLayout.X_AXIS);
        memoryManagerStateBox.add(Box.createHorizontalStrut(LEFT_ALLIGN));
        memoryManagerStateBox.add(memoryManagerStateLabel);
        memoryManagerStateBox.add(_memoryManagerStateTextField);
        memoryManagerStateBox.add(Box.createHorizontalStrut(RIGHT_ALLIGN));

        //======================================================= High Watermark Box
        JLabel highWatermarkLabel = createLabel("High Watermark:");
        _highWatermarkTextField = createTextField();
        Box highWatermarkBox = new Box(BoxLayout.X_AXIS);
        highWatermarkBox.add(Box.createHorizontalStrut(LEFT_ALLIGN));
        highWatermarkBox.add(highWatermarkLabel);
        highWatermarkBox.add(_highWatermarkTextField);
        highWatermarkBox.add(Box.createHorizontalStrut(RIGHT_ALLIGN));

        //======================================================= Low Watermark Box
        JLabel lowWatermarkLabel = createLabel("Low Watermark:");
        _lowWatermarkTextField = createTextField();
        Box lowWatermarkBox = new Box(BoxLayout.X_AXIS);
        lowWatermarkBox.add(Box.createHorizontalStrut(LEFT_ALLIGN));
        lowWatermarkBox.add(lowWatermarkLabel);
        lowWatermarkBox.add(_lowWatermarkTextField);
        lowWatermarkBox.add(Box.createHorizontalStrut(RIGHT_ALLIGN));

        //======================================================= Write Operation Rejection Box
        JLabel writeOperationRejectionLabel = createLabel("Write Operation Rejection:");
        _writeOperationRejectionTextField = createTextField();
        Box writeOperationRejectionBox = new Box(BoxLayout.X_AXIS);
        writeOperationRejectionBox.add(Box.createHorizontalStrut(LEFT_ALLIGN));
        writeOperationRejectionBox.add(writeOperationRejectionLabel);
        writeOperationRejectionBox.add(_writeOperationRejectionTextField);
        writeOperationRejectionBox.add(Box.createHorizontalStrut(RIGHT_ALLIGN));

        //======================================================= Write Operation Inspection Box
        JLabel writeOperationInspectionLabel = createLabel("Write Operation Inspection:");
        _writeOperationInspectionTextField = createTextField();
        Box writeOperationInspectionBox = new Box(BoxLayout.X_AXIS);
        writeOperationInspectionBox.add(Box.createHorizontalStrut(LEFT_ALLIGN));
        writeOperationInspectionBox.add(writeOperationInspectionLabel);
        writeOperationInspectionBox.add(_writeOperationInspectionTextField);
        writeOperationInspectionBox.add(Box.createHorizontalStrut(RIGHT_ALLIGN));

        // Rows appear in the order added here, with the eviction settings above the memory-usage
        // ratios.
        vertBox.add(Box.createVerticalStrut(2));
        vertBox.add(evictionPolicyBox);
        vertBox.add(Box.createVerticalStrut(2));
        vertBox.add(evictionBatchSizeBox);
        vertBox.add(Box.createVerticalStrut(2));
        vertBox.add(cacheSizeBox);
        vertBox.add(Box.createVerticalStrut(2));
        vertBox.add(memoryManagerStateBox);
        vertBox.add(Box.createVerticalStrut(2));
        vertBox.add(highWatermarkBox);
        vertBox.add(Box.createVerticalStrut(2));
        vertBox.add(lowWatermarkBox);
        vertBox.add(Box.createVerticalStrut(2));
        vertBox.add(writeOperationRejectionBox);
        vertBox.add(Box.createVerticalStrut(2));
        vertBox.add(writeOperationInspectionBox);
        vertBox.add(Box.createVerticalStrut(2));
        setBorder(vertBox, "Memory Management");
        return vertBox;
    }

    /**
     * Adds one row for each property entry, in the Properties table's iteration order, which is
     * neither sorted nor insertion order. Empty properties produce a box holding only the bottom
     * strut and the titled border.
     */
    private Box createBlobStoreSection(Properties properties) {
        Box vertBox = new Box(BoxLayout.Y_AXIS);

        // The loop uses a raw Map.Entry, so keys are turned into text through toString rather than
        // cast to String.
        Set<Map.Entry<Object, Object>> entries = properties.entrySet();
        for (Map.Entry entry : entries) {
            String label = entry.getKey().toString();
            Object value = entry.getValue();
            Box blobStoreFieldBox = createBlobStoreFieldBox(label, value);

            vertBox.add(Box.createVerticalStrut(2));
            vertBox.add(blobStoreFieldBox);
        }
        // The 80-pixel bottom strut pads the box below its property rows.
        vertBox.add(Box.createVerticalStrut(80));
        setBorder(vertBox, "Blob Store");

        return vertBox;
    }

    /**
     * The label text is the property key mapped through JSpaceUIUtils plus a colon. Boolean values
     * are shown as Yes or No, so Boolean.TRUE shows "Yes"; every other value is shown through
     * toString.
     */
    private Box createBlobStoreFieldBox(String labelProp, Object value) {
        JLabel blobStoreDevicesLabel = createLabel(JSpaceUIUtils.getBlobStorePropertyLabel(labelProp) + ":");
        JTextField textField = createTextField();
        textField.setText(value instanceof Boolean ? ((Boolean) value ? "Yes" : "No") : value.toString());
        Box blobStoreDevicesBox = new Box(BoxLayout.X_AXIS);
        blobStoreDevicesBox.add(Box.createHorizontalStrut(LEFT_ALLIGN));
        blobStoreDevicesBox.add(blobStoreDevicesLabel);
        blobStoreDevicesBox.add(textField);
        blobStoreDevicesBox.add(Box.createHorizontalStrut(RIGHT_ALLIGN));
        return blobStoreDevicesBox;
    }

    /**
     * Creates and assigns the general fields, including Suspend Type, which refresh fills last in
     * its own try block. The 50-pixel bottom strut pads the box below the rows.
     */
    private Box createGeneralSection() {
        Box vertBox = new Box(BoxLayout.Y_AXIS);
        //======================================================= Space Name Box
        JLabel spaceNameLabel = createLabel("Space Name:");
        _spaceNameTextField = createTextField();
        Box spaceNameBox = new Box(BoxLayout.X_AXIS);
        spaceNameBox.add(Box.createHorizontalStrut(LEFT_ALLIGN));
        spaceNameBox.add(spaceNameLabel);
        spaceNameBox.add(_spaceNameTextField);
        spaceNameBox.add(Box.createHorizontalStrut(RIGHT_ALLIGN));

        //======================================================= Instance Id Box
        JLabel instanceIdLabel = createLabel("Instance Id:");
        _instanceIdTextField = createTextField();
        Box instanceIdBox = new Box(BoxLayout.X_AXIS);
        instanceIdBox.add(Box.createHorizontalStrut(LEFT_ALLIGN));
        instanceIdBox.add(instanceIdLabel);
        instanceIdBox.add(_instanceIdTextField);
        instanceIdBox.add(Box.createHorizontalStrut(RIGHT_ALLIGN));

        //======================================================= Space Schema name Box
        JLabel spaceSchemaNameLabel = createLabel("Space Schema:");
        _spaceSchemaNameTextField = createTextField();
        Box spaceSchemaNameBox = new Box(BoxLayout.X_AXIS);
        spaceSchemaNameBox.add(Box.createHorizontalStrut(LEFT_ALLIGN));
        spaceSchemaNameBox.add(spaceSchemaNameLabel);
        spaceSchemaNameBox.add(_spaceSchemaNameTextField);
        spaceSchemaNameBox.add(Box.createHorizontalStrut(RIGHT_ALLIGN));

        //======================================================= Cluster Schema name Box
        JLabel clusterSchemaNameLabel = createLabel("Cluster Schema:");
        _clusterSchemaNameTextField = createTextField();
        Box clusterSchemaNameBox = new Box(BoxLayout.X_AXIS);
        clusterSchemaNameBox.add(Box.createHorizontalStrut(LEFT_ALLIGN));
        clusterSchemaNameBox.add(clusterSchemaNameLabel);
        clusterSchemaNameBox.add(_clusterSchemaNameTextField);
        clusterSchemaNameBox.add(Box.createHorizontalStrut(RIGHT_ALLIGN));

        //======================================================= Secured Box
        JLabel securedLabel = createLabel("Secured:");
        _securedTextField = createTextField();
        Box securedBox = new Box(BoxLayout.X_AXIS);
        securedBox.add(Box.createHorizontalStrut(LEFT_ALLIGN));
        securedBox.add(securedLabel);
        securedBox.add(_securedTextField);
        securedBox.add(Box.createHorizontalStrut(RIGHT_ALLIGN));

        //======================================================= Suspend Type Box
        JLabel suspendTypeLabel = createLabel("Suspend Type:");
        _suspendTypeTextField = createTextField();
        Box suspendTypeBox = new Box(BoxLayout.X_AXIS);
        suspendTypeBox.add(Box.createHorizontalStrut(LEFT_ALLIGN));
        suspendTypeBox.add(suspendTypeLabel);
        suspendTypeBox.add(_suspendTypeTextField);
        suspendTypeBox.add(Box.createHorizontalStrut(RIGHT_ALLIGN));


        // The row order here is what the user sees, from space name down to suspend type.
        vertBox.add(Box.createVerticalStrut(2));
        vertBox.add(spaceNameBox);
        vertBox.add(Box.createVerticalStrut(2));
        vertBox.add(instanceIdBox);
        vertBox.add(Box.createVerticalStrut(2));
        vertBox.add(spaceSchemaNameBox);
        vertBox.add(Box.createVerticalStrut(2));
        vertBox.add(clusterSchemaNameBox);
        vertBox.add(Box.createVerticalStrut(2));
        vertBox.add(securedBox);
        vertBox.add(Box.createVerticalStrut(2));
        vertBox.add(suspendTypeBox);
        vertBox.add(Box.createVerticalStrut(50));

        setBorder(vertBox, "General");
        return vertBox;
    }

    /**
     * Gives a section an etched border, with a white highlight and a grey shadow, and a title. It
     * is applied to every section box, including each rebuilt blob store box.
     */
    private void setBorder(JComponent component, String borderTitle) {
        component.setBorder(new TitledBorder(BorderFactory.createEtchedBorder(Color.white, new Color(142, 142, 142)), borderTitle));
    }

    /**
     * Fields are made non-editable and given the control background, so they read as static values
     * while their text can still be selected. All fields share the same preferred, maximum and
     * minimum sizes.
     */
    private JTextField createTextField() {
        JTextField textField = new JTextField();
        textField.setPreferredSize(textFieldSize);
        textField.setMaximumSize(maxTextFieldSize);
        textField.setMinimumSize(minTextFieldSize);
        textField.setEditable(false);
        textField.setBackground(SystemColor.control);
        return textField;
    }

    /**
     * Setting the minimum equal to the preferred 150-pixel width keeps labels from shrinking, so
     * the text fields line up in one column across rows. The larger maximum lets long label text
     * widen when there is room.
     */
    private JLabel createLabel(String text) {
        JLabel label = new JLabel(text);
        label.setPreferredSize(labelSize);
        label.setMinimumSize(labelSize);
        label.setMaximumSize(maxLabelSize);
        return label;
    }
}
