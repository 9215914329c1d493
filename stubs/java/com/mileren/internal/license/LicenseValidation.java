/* Stand-in for the licence validation of the management tools (not served by any registry); written from its
 * callers. It holds no licence, so it always reports that none was found. */
package com.mileren.internal.license;

public class LicenseValidation {

    public enum ManagementToolType {
        UI
    }

    public static LicenseInfo handleLicense(ManagementToolType toolType, Encoder encoder) {
        return new LicenseInfo("No valid licence was found.");
    }

    /**
     * No licence, so no licence-specific help URL.
     */
    public static String handlePlatformHelpUrlWithParameter(ManagementToolType toolType) {
        return null;
    }
}
