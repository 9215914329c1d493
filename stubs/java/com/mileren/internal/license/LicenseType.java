/* Stand-in for the licence types (not served by any registry); written from its callers. */
package com.mileren.internal.license;

/**
 * Licence levels, lowest first.
 */
public enum LicenseType {
    LITE, PREMIUM
}
