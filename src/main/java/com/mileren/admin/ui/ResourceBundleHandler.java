package com.mileren.admin.ui;

import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

/**
 * This singleton class is a layer between the code that need resources and the
 * resource bundle in which the resources are stored.
 *
 */
public final class ResourceBundleHandler {

    /**
     * Shared by all callers. It is assigned when the single instance is constructed.
     */
    private static ResourceBundle gigaWorldResourceBundle;
    private static ResourceBundleHandler resourceBundleHandler = null;

    // the resources are taken from a separate properties file
    public final static String TERMINOLOGY_GRID_SERVICE_CONTAINER = "terminology.GridServiceContainer";
    public final static String TERMINOLOGY_DEPLOYMENT_DESCRIPTOR = "terminology.DeploymentDescriptor";
    public final static String TERMINOLOGY_GRID_SERVICE_CONTAINERS = "terminology.GridServiceContainers";
    public final static String TERMINOLOGY_GRID_SERVICE_MONITOR = "terminology.GridServiceMonitor";

    public final static String LABEL_GRID_SERVICE_CONTAINERS_IN_USE = "label.GridServiceContainersInUse";
    public final static String LABEL_TOTAL_GRID_SERVICE_CONTAINERS = "label.TotalGridServiceContainers";
    public final static String LABEL_GRID_SERVICE_CONTAINERS_FREE = "label.GridServiceContainersFree";
    public final static String LABEL_DEPLOYMENT_DESCRIPTOR_GRAPH = "label.DeploymentDescriptorGraph";
    public final static String LABEL_NESTED_DEPLOYMENT_DESCRIPTOR = "label.NestedDeploymentDescriptor";

    public final static String TOOLTIP_REFRESH_GRID_SERVICE_CONTAINERS = "tooltip.RefreshGridServiceContainers";
    public final static String TOOLTIP_GRID_SERVICE_CONTAINER_AT = "tooltip.GridServiceContainerAt";
    public final static String TOOLTIP_ZOOM_DEPLOYMENT_DESCRIPTOR_OUT = "tooltip.ZoomDeploymentDescriptorOut";
    public final static String TOOLTIP_ZOOM_DEPLOYMENT_DESCRIPTOR_IN = "tooltip.ZoomDeploymentDescriptorIn";
    public final static String TOOLTIP_REDEPLOY_DEPLOYMENT_DESCRIPTOR = "tooltip.RedeployDeploymentDescriptor";
    public final static String TOOLTIP_UNDEPLOY_DEPLOYMENT_DESCRIPTOR = "tooltip.UndeployDeploymentDescriptor";

    public final static String XML_GRID_SERVICE_CONTAINER_FILTER_CONFIG = "xml.GridServiceContainerFilterConfiguration";

    public final static String MSG_DEPLOYMENT_DESCRIPTOR_MGR = "message.DeploymentDescriptorMgr";
    public final static String MSG_UNKNOWN_DEPLOYMENT_DESCRIPTOR_FOR_SERVICE = "message.UnknownDeploymentDescriptorForService";
    public final static String MSG_UNKNOWN_DEPLOYMENT_DESCRIPTOR = "message.UnknownDeploymentDescriptor";
    public final static String MSG_CREATE_NEW_DEPLOYMENT_DESCRIPTOR_NODE = "message.CreateNewDeploymentDescriptorNode";

    public final static String LABEL_HELP_ABOUT_DIALOG = "dialog.help.labels";
    public final static String IMAGE_HELP_ABOUT_DIALOG = "dialog.help.image";
    public final static String SPACE_SUSPEND_TYPE_QUIESCED = "spaceSuspendTypeQuiesced";
    public final static String SPACE_SUSPEND_TYPE_DEMOTING = "spaceSuspendTypeDemoting";
    public final static String SPACE_SUSPEND_TYPE_DISCONNNECTED = "spaceSuspendTypeDisconnected";
    /**
     * static method that provides access to the only one instance.
     *
     * @return the instance.
     */
    public static ResourceBundleHandler getInstance() {
        // The instance is created on the first call. The constructor loads the bundle, so a
        // missing grid-admin-ui bundle surfaces here as MissingResourceException.
        if (resourceBundleHandler == null) {
            resourceBundleHandler = new ResourceBundleHandler();
        }
        return resourceBundleHandler;
    }

    /**
     * @param resourceName The name of the resouce as defined in this class.
     * @return The list of resources matching the name.
     */
    public String[] getResources(String resourceName) {
        String[] resources = null;
        // For an unknown key, getString throws MissingResourceException rather than returning
        // null.
        String prop = gigaWorldResourceBundle.getString(resourceName);
        // The value is split on commas and each piece is trimmed, so "a, b ,c" gives [a, b, c].
        // StringTokenizer skips empty pieces, so "a,,b" gives two entries and an empty value gives
        // an empty array.
        StringTokenizer st = new StringTokenizer(prop, ",");
        resources = new String[st.countTokens()];
        int i = 0;
        while (st.hasMoreTokens()) {
            resources[i] = st.nextToken().trim();
            i++;
        }
        return resources;
    }

    /**
     * @param resourceName The name of the resource as defined in this class.
     * @return The resources matching the name. If more than one resource is
     *         found the first one is returned. If nothing is found null is
     *         returned.
     */
    public String getResource(String resourceName) {
        // Returns null when the value is empty or only commas. A whitespace-only value gives an
        // empty string, and a missing key throws instead.
        String[] resources = getResources(resourceName);
        if (resources.length > 0)
            return resources[0];
        return null;
    }

    private ResourceBundleHandler() {
        initResourceBundle();
    }

    private void initResourceBundle() {
        try {
            // Looks up grid-admin-ui with the default locale. If it is absent, a note goes to
            // stderr and the exception is rethrown, so construction fails.
            gigaWorldResourceBundle = ResourceBundle.getBundle("grid-admin-ui");
        } catch (MissingResourceException e) {
            System.err.println();
            System.err.println("Can't find the grid-admin-ui.properties file that contains all resource names.");
            throw e;
        }
    }

}
