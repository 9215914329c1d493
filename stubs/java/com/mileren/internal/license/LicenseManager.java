/* Stand-in for the licence manager (not served by any registry); written from its callers.
 * It holds no licence, so every check refuses. */
package com.mileren.internal.license;

public class LicenseManager {

    private static final LicenseManager INSTANCE = new LicenseManager();

    private LicenseManager() {
    }

    public static LicenseManager getInstance() {
        return INSTANCE;
    }

    /**
     * Always refuses: no licence is held.
     */
    public void validate(String productName, LicenseType requiredType) {
        throw new IllegalStateException("No valid licence was found: " + productName + " needs a " + requiredType
                + " licence, and none is installed.");
    }

    /**
     * Without a licence, the lowest type.
     */
    public LicenseType getLicenseType() {
        return LicenseType.values()[0];
    }
}
