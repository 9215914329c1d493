/*
 * Shared identifiers, property names and resource paths used across the admin UI.
 */
package com.mileren.admin.ui;

public class Constants {
    /**
     * Component names in dotted package form, such as the logger name used by the splash window.
     */
    public static final String START_COMPONENT = "com.mileren.start";
    public static final String ADMIN_COMPONENT = "com.mileren.admin";
    public static final String COMPONENT = "com.mileren.admin.ui";
    /**
     * Package-private, so only classes in this package can read it.
     */
    static final String INFO = "MileRen Management Center";

    public static final String UT_CPU = "CPU";
    public static final String UT_MEMORY = "Memory";
    public static final String UT_DISC_SPACE = "DiskSpace";

    public static final String UI_PROPS = "adminui.properties";

    public static final String ZOOM_IN = "zoom-in";
    public static final String ZOOM_OUT = "zoom-out";

    public static final String UNDEPLOY = "undeploy";

    public static final String LOG_DIR_PROPERTY = "com.mileren.admin.logDir";

    public static final String GS_IMAGE_NAME = "image/browser/jspacesIcon.png";

}
