/* Stand-in for the licence check's result (not served by any registry); written from its callers. */
package com.mileren.internal.license;

public class LicenseInfo {

    private final String _licenseMessage;

    public LicenseInfo(String licenseMessage) {
        _licenseMessage = licenseMessage;
    }

    public String getLicenseMessage() {
        return _licenseMessage;
    }
}
